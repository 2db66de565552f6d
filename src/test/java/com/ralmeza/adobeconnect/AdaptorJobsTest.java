/*
 * Drives each adaptor job end to end through the adaptor's public calls and then waits on the
 * shared Host for the callback the adaptor makes in return, reading that callback's arguments from
 * the array host.await returns. One bridge and one adaptor are started once for the class and
 * shared by every test, and most tests use a room number of their own so their sessions and
 * callers stay apart. Some tests act on the bridge side directly (dialIn, talking, dtmf, hangUp)
 * to check how the adaptor reacts. Counters and room control are read and invoked over JMX. The
 * adaptor is destroyed once, after all tests.
 */
package com.ralmeza.adobeconnect;

import static com.ralmeza.adobeconnect.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import com.adobe.connectpro.telephony.adaptor.AdaptorException;
import com.adobe.connectpro.telephony.adaptor.AdaptorField;
import com.adobe.connectpro.telephony.adaptor.AnnouncementOption;
import com.adobe.connectpro.telephony.adaptor.ConferenceInfo;
import com.adobe.connectpro.telephony.adaptor.ConferenceNumber;
import com.adobe.connectpro.telephony.adaptor.ConferenceOption;
import com.adobe.connectpro.telephony.adaptor.FailureCode;
import com.adobe.connectpro.telephony.adaptor.TelephonyAdaptor;
import com.adobe.connectpro.telephony.adaptor.TelephonyUserInfo;
import com.adobe.connectpro.telephony.adaptor.TelephonyUserInfo.UserType;
import com.adobe.connectpro.telephony.adaptor.UserOption;
import com.ralmeza.adobeconnect.conferencestatemanager.ConfStateCheck;
import com.ralmeza.adobeconnect.conferencestatemanager.StateCheckActionTypes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import javax.management.ObjectName;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.bridge.AudioBridge;

/** One test a job, through the adaptor as its host drives it, against the bridge stand-in. */
class AdaptorJobsTest
{
	/**
	 * A single Host collects the callbacks of every test, so waits are narrowed by session, user
	 * id or a predicate rather than by callback name alone.
	 */
	static Host host = new Host();
	static RalmeZaAdobeConnectAdaptor adaptor;
	static AudioBridge bridge;

	/**
	 * The bridge is started before the adaptor because initAdaptor logs in to it, which the first
	 * test checks through the authenticator.
	 */
	@BeforeAll
	static void start() throws Exception
	{
		bridge = bridge();
		adaptor = adaptor(host);
	}

	@AfterAll
	static void stop()
	{
		adaptor.destroyAdaptor();
	}

	/**
	 * Dials out and returns only after the host has been told the user is online, so callers get
	 * an id the adaptor already lists.
	 */
	private static String dial(String session, String number, String name) throws Exception
	{
		String id = adaptor.dialOut(session, number, UserType.PARTICIPANT, name, false);
		host.await("userOnline", session, id);
		return id;
	}

	@Test
	void startLogsInAndRefusesSshWithoutACommand() throws Exception
	{
		assertTrue(adaptor.getBridge().getAuthenticator().isAuthenticated());
		assertTrue(MBS.isRegistered(new ObjectName("com.ralmeza.adobeconnect:type=TelephonyAdaptor")));
		// A separate adaptor and a fresh Host are used so that the refused start, with SSH
		// download on but an empty download command, leaves the shared adaptor and its callbacks
		// untouched.
		AdaptorException e = assertThrows(AdaptorException.class, () -> new RalmeZaAdobeConnectAdaptor()
				.initAdaptor(new Host(), settings("m1.connect.ftp.ssh=true", "m1.connect.sshdownload.cmd="), "test"));
		assertEquals(FailureCode.TELEPHONY_SERVER_DOWN, e.getFailureCode());
	}

	@Test
	void fieldInfoListsTheSixProfileFields() throws Exception
	{
		// Keying the fields by id makes the count of 6 also prove that no two fields share an id.
		Map<String, AdaptorField> fields = new HashMap<String, AdaptorField>();
		for (AdaptorField f : adaptor.getTelephonyFieldInfo())
			fields.put(f.getId(), f);
		assertEquals(6, fields.size());
		assertTrue(fields.get(ROOM_FIELD).isRequired());
		assertTrue(fields.get(HOST_PIN_FIELD).isRequired());
		assertEquals(AdaptorField.InMeetingDisplayLevel.NONE, fields.get(HOST_PIN_FIELD).getInMeetingDisplayLevel());
		assertFalse(fields.get(CODE_FIELD).isRequired());
		assertEquals(AdaptorField.UIType.HIDDEN, fields.get("x-tel-ralmeza-conference-number").getUIType());
		assertEquals(AdaptorField.UIType.URL, fields.get("x-tel-ralmeza-company-url").getUIType());
		assertFalse(fields.get("x-tel-ralmeza-sign-up-text").isUserDefined());
	}

	@Test
	void validationReturnsTheRoomsAccessNumbersAndCompanyUrl() throws Exception
	{
		// Validation writes the company URL into the profile map it is given, which is why the map
		// is kept and read afterwards. With the default settings the first location comes back as
		// a braced key; ProfileRulesTest shows plain text once DIALIN_NUMBERS is empty.
		Map<String, String> profile = profile("1234567", "1111", "2222");
		List<ConferenceNumber> numbers = adaptor.validateTelephonyProfile(profile);
		assertEquals("+18005550100", numbers.get(0).getNumber());
		assertEquals("{RalmeZa_Access_Number_United_States}", numbers.get(0).getLocation());
		assertEquals("+442079460000", numbers.get(1).getNumber());
		assertEquals("United Kingdom", numbers.get(1).getLocation());
		assertEquals("http://localhost/dial-in/1234567", profile.get("x-tel-ralmeza-company-url"));
	}

	@Test
	void sessionsShareARoomAndAStartReportsTheCallersAlreadyThere() throws Exception
	{
		// The caller joins after the first session has started, so the second session's
		// conferenceStarted must report the caller already present: argument 3 is the user list
		// and argument 2 the conference info.
		String first = startedSession(adaptor, host, "9000001");
		String caller = bridge.dialIn("9000001", "Carol", "3125550123", false);
		host.await("userOnline", first);
		String second = adaptor.initConferenceSession(profile("9000001", "1111", "2222"));
		assertNotEquals(first, second);
		adaptor.startConference(second);
		Object[] started = host.await("conferenceStarted", second);
		List<?> users = (List<?>) started[3];
		assertEquals(1, users.size());
		assertEquals("3125550123", ((TelephonyUserInfo) users.get(0)).getPhoneNumber());
		assertEquals("false", ((ConferenceInfo) started[2]).getConferenceOption(ConferenceOption.MUTE));
		bridge.hangUp(caller);
	}

	@Test
	void reconnectGivesANewSessionAndConferenceReconnected() throws Exception
	{
		// A reconnect with no known users yields a usable session and a conferenceReconnected
		// callback without any startConference call.
		String session = adaptor.reconnectConference(profile("9000002", "1111", "2222"), new ArrayList<TelephonyUserInfo>());
		assertNotNull(session);
		host.await("conferenceReconnected", session);
	}

	@Test
	void dialOutListAndHangUp() throws Exception
	{
		String session = startedSession(adaptor, host, "9000003");
		// The leading plus is dropped for a country code of 1, so the listed number is the eleven
		// digits alone.
		String id = adaptor.dialOut(session, "+12125550199", UserType.MODERATOR, "Alice", false);
		TelephonyUserInfo user = (TelephonyUserInfo) host.await("userOnline", session, id)[3];
		assertEquals("12125550199", user.getPhoneNumber());
		assertEquals(UserType.MODERATOR, user.getUserType());
		assertEquals(Collections.singletonList(id), ids(adaptor.getUserList(session)));
		assertEquals("false", adaptor.getConferenceInfo(session).getConferenceOption(ConferenceOption.LOCK));
		// An empty number and an unknown session both give TELEPHONY_INVALID_ARGUMENT, whereas a
		// session that exists but was never started gives TELEPHONY_CONFERENCE_NOT_ACTIVE.
		assertEquals(FailureCode.TELEPHONY_INVALID_ARGUMENT, assertThrows(AdaptorException.class,
				() -> adaptor.dialOut(session, "", UserType.PARTICIPANT, "Nobody", false)).getFailureCode());
		assertEquals(FailureCode.TELEPHONY_INVALID_ARGUMENT, assertThrows(AdaptorException.class,
				() -> adaptor.dialOut("no-such-session", "2125550100", UserType.PARTICIPANT, "Nobody", false)).getFailureCode());
		String notStarted = adaptor.initConferenceSession(profile("9000010", "1111", "2222"));
		assertEquals(FailureCode.TELEPHONY_CONFERENCE_NOT_ACTIVE, assertThrows(AdaptorException.class,
				() -> adaptor.dialOut(notStarted, "2125550100", UserType.PARTICIPANT, "Nobody", false)).getFailureCode());
		// The unstarted session is destroyed here because its room number is used again in
		// aForgottenSessionIsGone.
		adaptor.destroyConferenceSession(notStarted);

		// After hangUp the user list is only checked once userOffline has arrived.
		adaptor.hangUp(session, id);
		host.await("userOffline", session, id);
		assertTrue(adaptor.getUserList(session).isEmpty());
	}

	private static List<String> ids(List<TelephonyUserInfo> users)
	{
		List<String> ids = new ArrayList<String>();
		for (TelephonyUserInfo u : users)
			ids.add(u.getId());
		return ids;
	}

	@Test
	void muteAllUnmuteAllAndConferenceOptions() throws Exception
	{
		String session = startedSession(adaptor, host, "9000004");
		adaptor.muteAll(session);
		host.await("conferenceInfoUpdated", session, muted("true"));
		// The mark sits between waits that could match an earlier update; the MUTE=true wait after
		// setConferenceOption would otherwise also fit the update produced by muteAll.
		host.mark();
		adaptor.unmuteAll(session);
		host.await("conferenceInfoUpdated", session, muted("false"));
		host.mark();
		adaptor.setConferenceOption(session, ConferenceOption.MUTE, "true");
		host.await("conferenceInfoUpdated", session, muted("true"));
		assertEquals("true", adaptor.getConferenceInfo(session).getConferenceOption(ConferenceOption.MUTE));
		// The bridge's listing is checked as text to see the room's flags change when talker
		// notify is turned off.
		assertTrue(bridge.list().contains("room 9000004 muted talker-notify"));
		adaptor.setConferenceOption(session, ConferenceOption.TALKER_NOTIFY, "false");
		assertTrue(bridge.list().contains("room 9000004 muted host"));
	}

	/**
	 * Builds a predicate for host.await that matches a ConferenceInfo argument whose MUTE option
	 * equals the given string.
	 */
	private static Predicate<Object> muted(String value)
	{
		return info -> value.equals(((ConferenceInfo) info).getConferenceOption(ConferenceOption.MUTE));
	}

	@Test
	void userOptionsComeBackAsUserInfoUpdates() throws Exception
	{
		String session = startedSession(adaptor, host, "9000005");
		String id = dial(session, "2125550105", "Bob");
		adaptor.setUserOption(session, id, UserOption.MUTE, "true");
		host.awaitUser(session, id, u -> "true".equals(u.getOption(UserOption.MUTE)));
		adaptor.setUserOption(session, id, UserOption.HOLD, "true");
		host.awaitUser(session, id, u -> "true".equals(u.getOption(UserOption.HOLD)));
		host.mark();
		adaptor.setUserOption(session, id, UserOption.MIC_LEVEL, "high");
		// After the mark, any update for this user is enough; the volume itself is then read from
		// the bridge's listing.
		host.awaitUser(session, id, u -> true);
		assertTrue(bridge.list().contains("volume=high"));
		adaptor.setUserOption(session, id, UserOption.MUTE, "false");
		host.awaitUser(session, id, u -> "false".equals(u.getOption(UserOption.MUTE)));
	}

	@Test
	void breakoutRooms() throws Exception
	{
		String session = startedSession(adaptor, host, "9000006");
		// Asking for three breakout rooms yields the ids "1" to "3". Moving everyone back sets the
		// user's subconference id to the session id itself, which is what the last wait checks.
		assertEquals(Arrays.asList("1", "2", "3"), adaptor.getSubConferenceIds(session, 3));
		String id = dial(session, "2125550106", "Cy");
		adaptor.moveUserToSubConference(session, id, "2");
		host.awaitUser(session, id, u -> "2".equals(u.getSubconferenceId()));
		adaptor.moveAllToMainConference(session);
		host.awaitUser(session, id, u -> session.equals(u.getSubconferenceId()));
	}

	@Test
	void recordingStartsAndStops() throws Exception
	{
		String session = startedSession(adaptor, host, "9000007");
		adaptor.startRecording(session, "j13.wav");
		// The recording callback carries the file name and the room number.
		host.await("audioRecordingStarted", session, "j13.wav", "9000007");
		adaptor.stopRecording(session, TelephonyAdaptor.StopRecordingCause.USER_REQUEST);
		host.await("audioRecordingStopped", session);
	}

	@Test
	void callersOnTheBridge() throws Exception
	{
		String session = startedSession(adaptor, host, "9000008");
		String bridgeId = bridge.dialIn("9000008", "Dee", "3125550108", false);
		// The bridge's participant id differs from the adaptor's user id; the adaptor's id is read
		// from argument 2 of userOnline.
		String id = (String) host.await("userOnline", session)[2];

		bridge.talking("9000008", Collections.singletonList(bridgeId));
		host.awaitUser(session, id, TelephonyUserInfo::isSpeaking);
		bridge.talking("9000008", Collections.<String>emptyList());
		host.awaitUser(session, id, u -> !u.isSpeaking());

		synchronized (host)
		{
			host.tokens.put(session, "*123456#");
		}
		// The adaptor wraps the DTMF digits as "*...#" and asks the host whether that token is
		// valid. An unknown token is only asked about, while the one stored in tokens ends up on
		// the user.
		bridge.dtmf(bridgeId, "999999");
		host.await("isValidTelephonyToken", session, "*999999#");
		bridge.dtmf(bridgeId, "123456");
		host.awaitUser(session, id, u -> "*123456#".equals(u.getTelephonyToken()));

		bridge.hangUp(bridgeId);
		host.await("userOffline", session, id);
	}

	@Test
	void endingTheConferenceEndsItForEverySessionOfTheRoom() throws Exception
	{
		String first = startedSession(adaptor, host, "9000009");
		String second = adaptor.initConferenceSession(profile("9000009", "1111", "2222"));
		// the second session's dial-out and recording are checked under the conference, not left pending
		dial(second, "2125550109", "Gil");
		assertEquals(0, adaptor.getConfStateChecks().getList().length);
		adaptor.startRecording(second, "j16.wav");
		// The recording started from the second session is reported to the first session.
		host.await("audioRecordingStarted", first, "j16.wav", "9000009");
		adaptor.endConference(first);
		host.await("conferenceEnded", first);
		host.await("conferenceEnded", second);
		// Ending the conference from one session ends it for both, and the room disappears from
		// the bridge's listing.
		assertFalse(bridge.list().contains("room 9000009"));
	}

	@Test
	void aForgottenSessionIsGone() throws Exception
	{
		String session = adaptor.initConferenceSession(profile("9000010", "1111", "2222"));
		adaptor.destroyConferenceSession(session);
		// A destroyed session is refused with the same code as an id that never existed.
		assertEquals(FailureCode.TELEPHONY_INVALID_ARGUMENT, assertThrows(AdaptorException.class,
				() -> adaptor.dialOut(session, "2125550110", UserType.PARTICIPANT, "Ed", false)).getFailureCode());
	}

	@Test
	void countersRoomsAndOperationsOverJmx() throws Exception
	{
		// Stats are reset first because the counters read over JMX also count work done by the
		// other tests.
		jmxInvoke("resetStats");
		assertEquals(0L, jmx("NbConfsStarted"));
		String session = startedSession(adaptor, host, "9000011");
		dial(session, "2125550111", "Flo");
		assertEquals(1L, jmx("NbConfsStarted"));
		// The dial-out counter grows just after the callback, so it is polled rather than asserted
		// at once.
		eventually(2000, () -> jmx("NbSuccessfulDialouts").equals(1L));
		assertEquals(0L, jmx("NbFailedDialouts"));
		assertTrue(Arrays.asList((String[]) jmx("RunningRooms")).contains("9000011"));

		// Calling onTimeout with a START_CONFERENCE check has the same effect as a start that
		// never completed: the host gets startConferenceFailed with TELEPHONY_UNKNOWN_ERROR, and
		// the failure counter reaches 1.
		adaptor.onTimeout(new ConfStateCheck(session, StateCheckActionTypes.START_CONFERENCE, "9000011"));
		host.await("startConferenceFailed", session, FailureCode.TELEPHONY_UNKNOWN_ERROR);
		assertEquals(1L, jmx("NbConfsFailedtoStart"));

		// closeRoom ends the conference for its session and removes the room from RunningRooms.
		// After restartAdaptor, resetStats brings the counters back to zero.
		jmxInvoke("closeRoom", "9000011");
		host.await("conferenceEnded", session);
		assertFalse(Arrays.asList((String[]) jmx("RunningRooms")).contains("9000011"));
		jmxInvoke("restartAdaptor");
		jmxInvoke("resetStats");
		assertEquals(0L, jmx("NbSuccessfulDialouts"));
	}

	@Test
	void callsThatOnlyLogOrReturnNothing() throws Exception
	{
		// These calls must neither throw nor call back, even for a session id "s" that does not
		// exist.
		assertNull(adaptor.adaptorCallback(new HashMap<String, String[]>()));
		adaptor.setAnnouncementOption("s", AnnouncementOption.ENTRY, "on");
		adaptor.setCustomConferenceOption("s", ConferenceOption.LOCK, "true");
		adaptor.setCustomConferenceOption("s", "option", "value");
		adaptor.setCustomUserOption("s", "u", "option", "value");
		adaptor.onConnectRoomEmpty("room");
		adaptor.onConnectUserLeft("room", "user");
		assertNull(adaptor.getDialInSteps());
		assertNull(adaptor.getLocalizationStrings());
	}
}
