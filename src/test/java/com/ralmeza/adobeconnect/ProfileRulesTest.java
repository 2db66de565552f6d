/*
 * Exercises one adaptor whose DIALIN_NUMBERS setting is empty. Bad profiles fail validation with
 * TELEPHONY_INVALID_FIELDS and the list of offending field ids, while a bad start fails with
 * TELEPHONY_INVALID_CREDENTIALS. A room number written with a dash is accepted as its digits.
 */
package com.ralmeza.adobeconnect;

import static com.ralmeza.adobeconnect.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import com.adobe.connectpro.telephony.adaptor.AdaptorException;
import com.adobe.connectpro.telephony.adaptor.ConferenceNumber;
import com.adobe.connectpro.telephony.adaptor.FailureCode;
import com.adobe.connectpro.telephony.adaptor.TelephonyUserInfo.UserType;
import com.adobe.connectpro.telephony.adaptor.ValidateException;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** What validateTelephonyProfile and startConference accept and refuse. */
class ProfileRulesTest
{
	static Host host = new Host();
	static RalmeZaAdobeConnectAdaptor adaptor;

	@BeforeAll
	static void start() throws Exception
	{
		adaptor = adaptor(host, "DIALIN_NUMBERS=");
	}

	@AfterAll
	static void stop()
	{
		adaptor.destroyAdaptor();
	}

	private static List<String> invalidFields(String room, String hostPin, String code)
	{
		// Returns the field ids named by the ValidateException, after checking its failure code.
		ValidateException e = assertThrows(ValidateException.class,
				() -> adaptor.validateTelephonyProfile(profile(room, hostPin, code)));
		assertEquals(FailureCode.TELEPHONY_INVALID_FIELDS, e.getFailureCode());
		return e.getInvalidFields();
	}

	@Test
	void lettersInAnyFieldAreRefusedBeforeTheBridgeIsAsked()
	{
		// Letters are refused in every field at once, listed in the order room, host pin, code.
		assertEquals(Arrays.asList(ROOM_FIELD, HOST_PIN_FIELD, CODE_FIELD), invalidFields("12345x7", "11a1", "2b22"));
	}

	@Test
	void emptyOrWrongHostPinWrongCodeAndUnknownRoom()
	{
		// An empty or wrong host pin, a wrong code and an unknown room each name only their own
		// field.
		assertEquals(Arrays.asList(HOST_PIN_FIELD), invalidFields("1234567", "", "2222"));
		assertEquals(Arrays.asList(HOST_PIN_FIELD), invalidFields("1234567", "9999", "2222"));
		assertEquals(Arrays.asList(CODE_FIELD), invalidFields("1234567", "1111", "9999"));
		assertEquals(Arrays.asList(ROOM_FIELD), invalidFields("1000000", "1111", "2222"));
	}

	@Test
	void withoutDialInKeysLocationsComeBackAsText() throws Exception
	{
		// A null code is accepted, and with DIALIN_NUMBERS empty the location comes back as plain
		// text rather than a braced key.
		List<ConferenceNumber> numbers = adaptor.validateTelephonyProfile(profile("1234567", "1111", null));
		assertEquals("+18005550100", numbers.get(0).getNumber());
		assertEquals("United States", numbers.get(0).getLocation());
	}

	@Test
	void aDashedRoomNumberValidatesStartsAndDialsOutAsItsDigits() throws Exception
	{
		Map<String, String> profile = profile("123-4567", "1111", "2222");
		adaptor.validateTelephonyProfile(profile);
		// The dash is dropped, so the company URL ends with the seven digits, and the room both
		// starts and takes a dial-out.
		assertEquals("http://localhost/dial-in/1234567", profile.get("x-tel-ralmeza-company-url"));
		String session = startedSession(adaptor, host, "123-4567");
		String id = adaptor.dialOut(session, "3125550170", UserType.PARTICIPANT, "Jo", false);
		host.await("userOnline", session, id);
	}

	@Test
	void startWithWrongHostPinOrUnknownRoomIsRefused() throws Exception
	{
		// At start, a wrong host pin and an unknown room, the ROOM_NOT_FOUND and BAD_HOST_PIN
		// statuses, both give the same TELEPHONY_INVALID_CREDENTIALS, unlike validation, which
		// names the field.
		String wrongPin = adaptor.initConferenceSession(profile("9000012", "9999", null));
		assertEquals(FailureCode.TELEPHONY_INVALID_CREDENTIALS,
				assertThrows(AdaptorException.class, () -> adaptor.startConference(wrongPin)).getFailureCode());
		String unknownRoom = adaptor.initConferenceSession(profile("1000000", "1111", null));
		assertEquals(FailureCode.TELEPHONY_INVALID_CREDENTIALS,
				assertThrows(AdaptorException.class, () -> adaptor.startConference(unknownRoom)).getFailureCode());
	}
}
