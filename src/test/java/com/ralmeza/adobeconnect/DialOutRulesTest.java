/*
 * Checks how dialOut rewrites numbers under the plain, E.164-for-US and international-prefix
 * settings, and that the adaptor and CountryCodeUtils find the same country code for each number.
 * It also checks how each dial-out outcome reaches the host, once through bridge events and once
 * by polling. Each test builds its own Host and adaptors and destroys them in finally.
 */
package com.ralmeza.adobeconnect;

import static com.ralmeza.adobeconnect.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import com.adobe.connectpro.telephony.adaptor.AdaptorException;
import com.adobe.connectpro.telephony.adaptor.FailureCode;
import com.adobe.connectpro.telephony.adaptor.TelephonyUserInfo;
import com.adobe.connectpro.telephony.adaptor.TelephonyUserInfo.UserType;
import com.ralmeza.util.CountryCodeUtils;

import org.junit.jupiter.api.Test;

/** Number normalisation and the outcomes of a dial-out, with and without the events loop. */
class DialOutRulesTest
{
	/** The number the adaptor hands to the bridge, as its participant list shows it. */
	private static String dialled(RalmeZaAdobeConnectAdaptor adaptor, String session, String number) throws Exception
	{
		// The number is read from the user list right after dialOut, without waiting for
		// userOnline.
		String id = adaptor.dialOut(session, number, UserType.PARTICIPANT, "N", false);
		for (TelephonyUserInfo u : adaptor.getUserList(session))
			if (u.getId().equals(id))
				return u.getPhoneNumber();
		return fail("dialled participant not listed");
	}

	@Test
	void numbersAreNormalisedByCountryCodeAndSettings() throws Exception
	{
		Host host = new Host();
		RalmeZaAdobeConnectAdaptor plain = adaptor(host);
		RalmeZaAdobeConnectAdaptor e164 = adaptor(host, "useE164ForUS=true");
		RalmeZaAdobeConnectAdaptor prefix = adaptor(host, "m1.connect.international.prefix.for.dialout=true");
		try
		{
			String s = startedSession(plain, host, "9000016");
			// With the plain settings, a plus with country code 1 becomes the bare digits and any
			// other code gets a "00" prefix, with punctuation and spaces dropped. A number with no
			// plus keeps only its digits.
			assertEquals("12125550199", dialled(plain, s, "+12125550199"));
			assertEquals("12125550199", dialled(plain, s, "+1-212-555-0199"));
			assertEquals("00442079460000", dialled(plain, s, "+44 20 7946 0000"));
			assertEquals("0035312345678", dialled(plain, s, "+353 1 234 5678"));
			assertEquals("2125550100", dialled(plain, s, "(212) 555-0100"));

			String u = startedSession(e164, host, "9000017");
			// With useE164ForUS, country code 1 also gets the "00" prefix.
			assertEquals("0012125550199", dialled(e164, u, "+12125550199"));

			String p = startedSession(prefix, host, "9000018");
			// With the prefix setting, a number without a plus is searched for a country code: 44
			// gets "00", 1 stays as it is, and a number starting "011" keeps its digits unchanged.
			assertEquals("00442079460000", dialled(prefix, p, "442079460000"));
			assertEquals("12125550199", dialled(prefix, p, "12125550199"));
			assertEquals("01144207946", dialled(prefix, p, "011 44 207946"));
		}
		finally
		{
			plain.destroyAdaptor();
			e164.destroyAdaptor();
			prefix.destroyAdaptor();
		}
	}

	@Test
	void countryCodesOfOneTwoAndThreeDigits()
	{
		RalmeZaAdobeConnectAdaptor adaptor = new RalmeZaAdobeConnectAdaptor();
		// Each pair is a number and the code expected from it, covering codes of one, two and
		// three digits; the last three numbers yield an empty code.
		String[][] cases = { { "12125550199", "1" }, { "74951234567", "7" }, { "442079460000", "44" }, { "4212345678", "421" },
				{ "27123456", "27" }, { "2131234", "213" }, { "35312345", "353" }, { "3312345", "33" }, { "5012345", "501" },
				{ "6712345", "671" }, { "8612345", "86" }, { "8812345", "881" }, { "9712345", "971" }, { "9112345", "91" },
				{ "1-555", "" }, { "42", "" }, { "#1", "" } };
		for (String[] c : cases)
		{
			assertEquals(c[1], adaptor.findCCodeInPatt(c[0].toCharArray()), c[0]);
			assertEquals(c[1], CountryCodeUtils.findCCodeInPatt(c[0].toCharArray()), c[0]);
		}
	}

	/** Busy, unreachable, blocked and unanswered calls, one answered, in a room of this adaptor. */
	private static void outcomes(String room, String... overrides) throws Exception
	{
		// Each of the first four numbers fails in its own way, mapped as follows: busy to
		// TELEPHONY_INVALID_ARGUMENT, unreachable and unanswered to
		// TELEPHONY_USER_ANS_NO_RESPONSE, and blocked to
		// TELEPHONY_DIAL_OUT_DESTINATION_DISALLOWED. The fifth number is answered and must get no
		// failure.
		Host host = new Host();
		RalmeZaAdobeConnectAdaptor adaptor = adaptor(host, overrides);
		try
		{
			String s = startedSession(adaptor, host, room);
			String busy = adaptor.dialOut(s, "5550001", UserType.PARTICIPANT, "Busy", false);
			String unreachable = adaptor.dialOut(s, "5550002", UserType.PARTICIPANT, "Unreachable", false);
			String blocked = adaptor.dialOut(s, "5550003", UserType.PARTICIPANT, "Blocked", false);
			String noAnswer = adaptor.dialOut(s, "5550004", UserType.PARTICIPANT, "Silent", false);
			String answered = adaptor.dialOut(s, "2125550120", UserType.PARTICIPANT, "Answers", false);
			host.await("userOnline", s, answered);
			host.await("dialOutFailed", s, busy, FailureCode.TELEPHONY_INVALID_ARGUMENT);
			host.await("dialOutFailed", s, unreachable, FailureCode.TELEPHONY_USER_ANS_NO_RESPONSE);
			host.await("dialOutFailed", s, blocked, FailureCode.TELEPHONY_DIAL_OUT_DESTINATION_DISALLOWED);
			host.await("dialOutFailed", s, noAnswer, FailureCode.TELEPHONY_USER_ANS_NO_RESPONSE);
			assertNull(host.find("dialOutFailed", s, answered));
			// the counters grow just after the callbacks
			eventually(2000, () -> jmx("NbSuccessfulDialouts").equals(1L) && jmx("NbFailedDialouts").equals(4L));

			// In room 7654321, set up with host pin 3333 and no code, dialOut is refused at once
			// with TELEPHONY_DIAL_OUT_DISALLOWED.
			String other = adaptor.initConferenceSession(profile("7654321", "3333", null));
			adaptor.startConference(other);
			host.await("conferenceStarted", other);
			assertEquals(FailureCode.TELEPHONY_DIAL_OUT_DISALLOWED, assertThrows(AdaptorException.class,
					() -> adaptor.dialOut(other, "2125550121", UserType.PARTICIPANT, "Nope", false)).getFailureCode());
			adaptor.endConference(other);
			host.await("conferenceEnded", other);
		}
		finally
		{
			adaptor.destroyAdaptor();
		}
	}

	@Test
	void outcomesReportedByBridgeEvents() throws Exception
	{
		outcomes("9000019");
	}

	@Test
	void outcomesLearnedByPollingWithoutTheEventsLoop() throws Exception
	{
		// With the events loop off, the same outcomes and counts must still be reached by polling
		// the bridge.
		outcomes("9000020", "m1.connect.events-loop-for-dialout=false");
	}
}
