/*
 * Tests the adaptor against the in-process AudioBridge shared through TestSupport. The first test
 * ends every bridge session and then invokes restartEventsLoop over JMX. It uses the
 * NbReconnections attribute to check that the adaptor logged in again, and it checks that a
 * dial-out and a dial-in still reach the Host callbacks. Another test checks that destroyAdaptor
 * releases the adaptor's bridge session and ends the threads it started. The last checks that an
 * unreachable server, or an event request without a token, ends in an exception.
 */
package com.ralmeza.adobeconnect;

import static com.ralmeza.adobeconnect.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import com.adobe.connectpro.telephony.adaptor.AdaptorException;
import com.adobe.connectpro.telephony.adaptor.FailureCode;
import com.adobe.connectpro.telephony.adaptor.TelephonyUserInfo.UserType;
import com.adobe.connectpro.telephony.adaptor.ValidateException;
import com.ralmeza.adobeconnect.bridge.BridgeProxyEventCommands;
import com.ralmeza.adobeconnect.bridge.BridgeProxyEventPump;
import com.ralmeza.adobeconnect.bridge.BridgeProxyException;
import com.ralmeza.adobeconnect.bridge.BridgeProxyImpl;
import com.ralmeza.net.messaging.XMLEventMessages;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Predicate;

import org.apache.commons.httpclient.HttpClient;
import org.jdom.Element;
import org.junit.jupiter.api.Test;

import stubs.bridge.AudioBridge;

/**
 * An expired bridge session and restartEventsLoop: a running conference keeps working after a new
 * bridge login, and a failed login or post is a failure; the adaptor's shutdown.
 */
class ReloginTest
{
	/** A dial-out, a caller hanging up: both reported for the running conference. */
	private static void conferenceStillWorks(RalmeZaAdobeConnectAdaptor adaptor, Host host, String session, String room) throws Exception
	{
		// Only callbacks recorded from here on can match, so a userOnline from an earlier call of
		// the same session is not taken for these.
		host.mark();
		String id = adaptor.dialOut(session, "2125550130", UserType.PARTICIPANT, "After", false);
		// dialOut returns before the call is answered: the bridge answers after ring.seconds (one
		// second here), so the userOnline is waited for, up to 10 s.
		host.await("userOnline", session, id);
		// dialIn returns the bridge's own participant id, not the id the adaptor reports, so the
		// adaptor's id is read from the callback below.
		String caller = bridge().dialIn(room, "Caller", "3125550130", false);
		// The predicate skips the dial-out's userOnline; element 2 of a recorded userOnline is the
		// user's id, as Host.userOnline stores it.
		String callerId = (String) host.await("userOnline", session, (Predicate<Object>) u -> !u.equals(id))[2];
		bridge().hangUp(caller);
		host.await("userOffline", session, callerId);
	}

	@Test
	void aRunningConferenceKeepsWorkingAfterTheSessionExpiresAndAfterRestartEventsLoop() throws Exception
	{
		Host host = new Host();
		RalmeZaAdobeConnectAdaptor adaptor = adaptor(host);
		try
		{
			String session = startedSession(adaptor, host, "9000013");
			// Baseline for the two new logins expected below: one after the expiry, one from
			// restartEventsLoop.
			long logins = (Long) jmx("NbReconnections");

			// Clears every session on the bridge, so each request with the adaptor's old token now
			// draws 403 until it logs in again.
			bridge().expire();
			// Polls every 200 ms for up to 20 s until exactly one more login is counted.
			eventually(20000, () -> (Long) jmx("NbReconnections") == logins + 1);
			conferenceStillWorks(adaptor, host, session, "9000013");

			// The JMX invoke returns only when the restart ends, and the validation below must
			// happen while the restart is under way, so the invoke runs on its own thread; a
			// Runnable cannot throw a checked exception, hence the wrap.
			Thread restart = new Thread(() -> {
				try
				{
					jmxInvoke("restartEventsLoop");
				}
				catch (Exception e)
				{
					throw new RuntimeException(e);
				}
			});
			restart.start();
			// Gives the restart time to log out before the profile is validated.
			Thread.sleep(2000);
			// logged out for the restart's ten seconds: the bridge refuses, and the profile is not taken as valid
			ValidateException refused = assertThrows(ValidateException.class,
					() -> adaptor.validateTelephonyProfile(profile("9000013", "1111", "2222")));
			assertEquals(FailureCode.TELEPHONY_SERVER_DOWN, refused.getFailureCode());
			restart.join();
			// After the join the restart has ended and its login is counted: two more than the
			// baseline in all.
			assertEquals(logins + 2, jmx("NbReconnections"));
			conferenceStillWorks(adaptor, host, session, "9000013");
			adaptor.endConference(session);
			host.await("conferenceEnded", session);
		}
		finally
		{
			// Runs even when an assertion fails, so the adaptor's bridge session and threads do
			// not outlive the test on the shared bridge.
			adaptor.destroyAdaptor();
		}
	}

	private static int sessions(AudioBridge bridge)
	{
		// The last line of list() is "<n> session(s)"; with no running room there is no newline,
		// lastIndexOf gives -1, and the whole text is parsed, so "3 session(s)" gives 3.
		String list = bridge.list();
		return Integer.parseInt(list.substring(list.lastIndexOf('\n') + 1).split(" ")[0]);
	}

	/** The adaptor's own threads: sweeper, state updater and the event pump's timers. */
	private static Set<Thread> adaptorThreads()
	{
		Set<Thread> threads = new HashSet<Thread>();
		// getAllStackTraces covers only live threads; the prefixes also match such threads of
		// other adaptors, which callers remove by a set difference.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getName().startsWith("M1-") || t.getName().startsWith("Timer-"))
				threads.add(t);
		return threads;
	}

	@Test
	void destroyAdaptorLogsOutAndStopsItsThreads() throws Exception
	{
		// The bridge is shared by all tests, so the counts are compared with this baseline.
		int before = sessions(bridge());
		Set<Thread> others = adaptorThreads();
		RalmeZaAdobeConnectAdaptor adaptor = adaptor(new Host());
		Set<Thread> mine = adaptorThreads();
		// Threads that existed before are subtracted, leaving only those started during this
		// adaptor's initAdaptor.
		mine.removeAll(others);
		// initAdaptor logs in once, adding one session.
		assertEquals(before + 1, sessions(bridge()));
		assertEquals(4, mine.size());
		adaptor.destroyAdaptor();
		// The bridge drops a session on release_token (logout alone keeps it), so the count is
		// back to the baseline only if destroyAdaptor released its token.
		assertEquals(before, sessions(bridge()));
		// Threads may still be ending when destroyAdaptor returns, so their end is polled for up
		// to 5 s.
		eventually(5000, () -> {
			for (Thread t : mine)
				if (t.isAlive())
					return false;
			return true;
		});
	}

	@Test
	void aFailedLoginOrPostIsAFailure() throws Exception
	{
		// Nothing is expected to answer on port 1, so the login in initAdaptor fails and must be
		// reported as TELEPHONY_SERVER_DOWN.
		AdaptorException down = assertThrows(AdaptorException.class,
				() -> adaptor(new Host(), "m1.connect.telephony.api_server=http://localhost:1"));
		assertEquals(FailureCode.TELEPHONY_SERVER_DOWN, down.getFailureCode());

		// no token yet: the event request still goes to the event service, which refuses it
		BridgeProxyEventPump pump = new BridgeProxyEventPump("http://localhost:" + BRIDGE_PORT + "/m1_api_events",
				new HttpClient(), new BridgeProxyImpl(null));
		pump.stopPump();
		// The bridge gives 403 only when the body parsed, holds a command two levels down and has
		// no session for the token; a body it cannot parse gives 400 instead.
		assertEquals(403, assertThrows(BridgeProxyException.class, () -> pump.sendXML2APIServer(new XMLEventMessages(BridgeProxyEventCommands.GET_EVENTS, "").getRoot())).getReason());

		RalmeZaAdobeConnectAdaptor adaptor = adaptor(new Host());
		try
		{
			// A post to an address where nothing answers must raise BridgeProxyException rather
			// than return.
			assertThrows(BridgeProxyException.class, () -> adaptor.getBridge().sendXML2APIServer(new Element("m1_api_audio"),
					"http://localhost:1/m1_api_audio", null));
		}
		finally
		{
			adaptor.destroyAdaptor();
		}
	}
}
