package com.ralmeza.adobeconnect;

import static com.ralmeza.adobeconnect.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import com.adobe.connectpro.telephony.adaptor.TelephonyUserInfo.UserType;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Predicate;

import org.junit.jupiter.api.Test;

import stubs.bridge.AudioBridge;

/** J19 and J18's restartEventsLoop: a running conference keeps working after a new bridge login; J17's shutdown. */
class ReloginTest
{
	/** A dial-out, a caller hanging up: both reported for the running conference. */
	private static void conferenceStillWorks(RalmeZaAdobeConnectAdaptor adaptor, Host host, String session, String room) throws Exception
	{
		host.mark();
		String id = adaptor.dialOut(session, "2125550130", UserType.PARTICIPANT, "After", false);
		host.await("userOnline", session, id);
		String caller = bridge().dialIn(room, "Caller", "3125550130", false);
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
			long logins = (Long) jmx("NbReconnections");

			bridge().expire();
			eventually(20000, () -> (Long) jmx("NbReconnections") == logins + 1);
			conferenceStillWorks(adaptor, host, session, "9000013");

			jmxInvoke("restartEventsLoop");
			assertEquals(logins + 2, jmx("NbReconnections"));
			conferenceStillWorks(adaptor, host, session, "9000013");
			adaptor.endConference(session);
			host.await("conferenceEnded", session);
		}
		finally
		{
			adaptor.destroyAdaptor();
		}
	}

	private static int sessions(AudioBridge bridge)
	{
		String list = bridge.list();
		return Integer.parseInt(list.substring(list.lastIndexOf('\n') + 1).split(" ")[0]);
	}

	/** The adaptor's own threads: sweeper, state updater and the event pump's timers. */
	private static Set<Thread> adaptorThreads()
	{
		Set<Thread> threads = new HashSet<Thread>();
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getName().startsWith("M1-") || t.getName().startsWith("Timer-"))
				threads.add(t);
		return threads;
	}

	@Test
	void destroyAdaptorLogsOutAndStopsItsThreads() throws Exception
	{
		int before = sessions(bridge());
		Set<Thread> others = adaptorThreads();
		RalmeZaAdobeConnectAdaptor adaptor = adaptor(new Host());
		Set<Thread> mine = adaptorThreads();
		mine.removeAll(others);
		assertEquals(before + 1, sessions(bridge()));
		assertEquals(4, mine.size());
		adaptor.destroyAdaptor();
		assertEquals(before, sessions(bridge()));
		eventually(5000, () -> {
			for (Thread t : mine)
				if (t.isAlive())
					return false;
			return true;
		});
	}
}
