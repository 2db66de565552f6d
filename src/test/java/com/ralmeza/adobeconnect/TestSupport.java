/*
 * Shared fixture for the adaptor tests: bridge() starts one AudioBridge per JVM on BRIDGE_PORT
 * with twenty extra rooms, settings() points the host settings at it, and adaptor() builds an
 * AdaptorWrapper and runs initAdaptor with a Host. Host implements TelephonyCallback by appending
 * each callback, as its name followed by its arguments, to one list. Its await and find methods
 * scan that list from the index set by mark() for a matching call, waiting on the Host's monitor,
 * which record() notifies. jmx and jmxInvoke reach the adaptor through the platform MBean server.
 * adaptor() unregisters the bean name before each new adaptor is initialised. The property files
 * are opened by paths relative to the working directory, so the tests must run from the project
 * root.
 */
package com.ralmeza.adobeconnect;

import static org.junit.jupiter.api.Assertions.fail;

import com.adobe.connectpro.telephony.adaptor.ConferenceInfo;
import com.adobe.connectpro.telephony.adaptor.FailureCode;
import com.adobe.connectpro.telephony.adaptor.TelephonyCallback;
import com.adobe.connectpro.telephony.adaptor.TelephonyUserInfo;
import com.ralmeza.adobeconnect.na.AdaptorWrapper;

import java.io.FileInputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.function.Predicate;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import stubs.bridge.AudioBridge;

/**
 * The tests' host: starts the bridge stand-in in-process once, creates the adaptor class and calls
 * initAdaptor as the host does, and records every TelephonyCallback call.
 */
class TestSupport
{
	/**
	 * Keys of the telephony profile map that profile() builds.
	 */
	static final String ROOM_FIELD = "x-tel-ralmeza-conference-id", HOST_PIN_FIELD = "x-tel-ralmeza-host-pin",
			CODE_FIELD = "x-tel-ralmeza-participant-code";
	/**
	 * HTTP port of the test bridge; settings() puts the same port in the adaptor's api_server.
	 */
	static final int BRIDGE_PORT = 18090;
	static final MBeanServer MBS = ManagementFactory.getPlatformMBeanServer();
	private static AudioBridge bridge;
	/** Adaptors stay referenced: a collected adaptor's finalize unregisters whichever bean holds the name. */
	private static final List<RalmeZaAdobeConnectAdaptor> started = new ArrayList<RalmeZaAdobeConnectAdaptor>();

	static Properties load(String file) throws Exception
	{
		Properties p = new Properties();
		try (FileInputStream in = new FileInputStream(file))
		{
			p.load(in);
		}
		return p;
	}

	/** The shipped bridge settings, on a test port, with rooms 9000001 to 9000020 (host pin 1111, code 2222). */
	static synchronized AudioBridge bridge() throws Exception
	{
		// Synchronized and lazy, so all tests share one bridge, started once and never stopped.
		if (bridge == null)
		{
			Properties p = load("stubs/audio-bridge/bridge.properties");
			p.setProperty("port", Integer.toString(BRIDGE_PORT));
			p.setProperty("recordings", "target/test-recordings");
			// Dial-outs are answered after one second, which keeps the tests that wait for them
			// short.
			p.setProperty("ring.seconds", "1");
			// Rooms 9000001 to 9000020 are appended to the shipped rooms list, each with dial-out
			// allowed.
			for (int i = 1; i <= 20; i++)
			{
				String room = Integer.toString(9000000 + i);
				p.setProperty("rooms", p.getProperty("rooms") + "," + room);
				p.setProperty("room." + room + ".hostpin", "1111");
				p.setProperty("room." + room + ".code", "2222");
				p.setProperty("room." + room + ".outdial", "true");
			}
			// The bridge's log lines are discarded.
			bridge = new AudioBridge(p, new PrintStream(OutputStream.nullOutputStream()));
			bridge.start();
		}
		return bridge;
	}

	/** The console host's settings pointing at the test bridge, then the overrides "key=value". */
	static Map<String, String> settings(String... overrides) throws Exception
	{
		// Starts the bridge first, so the address set below already answers.
		bridge();
		Properties p = load("stubs/console-host/host.properties");
		p.setProperty("m1.connect.telephony.api_server", "http://localhost:" + BRIDGE_PORT);
		p.setProperty("m1.connect.message.timeout", "6");
		p.setProperty("m1.connect.ftp.delay", "40");
		Map<String, String> settings = new HashMap<String, String>();
		for (String key : p.stringPropertyNames())
			settings.put(key, p.getProperty(key));
		for (String o : overrides)
		{
			// Splits at the first '=' only, so a value may contain '='; an empty value removes the
			// key, e.g. "m1.connect.ftp.delay=" drops that setting.
			String[] kv = o.split("=", 2);
			if (kv[1].isEmpty())
				settings.remove(kv[0]);
			else
				settings.put(kv[0], kv[1]);
		}
		return settings;
	}

	/** A started adaptor, the one that owns the JMX bean. */
	static RalmeZaAdobeConnectAdaptor adaptor(Host host, String... overrides) throws Exception
	{
		ObjectName name = new ObjectName("com.ralmeza.adobeconnect:type=TelephonyAdaptor");
		// A bean left by an earlier adaptor may hold the name; it is removed so that jmx and
		// jmxInvoke reach the bean of the adaptor made here.
		if (MBS.isRegistered(name))
			MBS.unregisterMBean(name);
		RalmeZaAdobeConnectAdaptor adaptor = new AdaptorWrapper();
		// Added before initAdaptor, so an adaptor whose init throws also stays referenced.
		started.add(adaptor);
		adaptor.initAdaptor(host, settings(overrides), "test");
		return adaptor;
	}

	static Object jmx(String attribute) throws Exception
	{
		return MBS.getAttribute(new ObjectName("com.ralmeza.adobeconnect:type=TelephonyAdaptor"), attribute);
	}

	static Object jmxInvoke(String operation, String... args) throws Exception
	{
		// Every argument is typed as String; with no arguments the signature is empty, as for
		// restartEventsLoop.
		String[] signature = new String[args.length];
		Arrays.fill(signature, String.class.getName());
		return MBS.invoke(new ObjectName("com.ralmeza.adobeconnect:type=TelephonyAdaptor"), operation, args, signature);
	}

	static Map<String, String> profile(String room, String hostPin, String code)
	{
		Map<String, String> profile = new HashMap<String, String>();
		profile.put(ROOM_FIELD, room);
		profile.put(HOST_PIN_FIELD, hostPin);
		// A null code leaves the field out of the map instead of mapping it to null.
		if (code != null)
			profile.put(CODE_FIELD, code);
		return profile;
	}

	/** A session on a test room with its conference started and confirmed. */
	static String startedSession(RalmeZaAdobeConnectAdaptor adaptor, Host host, String room) throws Exception
	{
		// Pin 1111 and code 2222 match those bridge() gives every test room.
		String session = adaptor.initConferenceSession(profile(room, "1111", "2222"));
		adaptor.startConference(session);
		host.await("conferenceStarted", session);
		return session;
	}

	/** Polls until the condition holds, or fails after ms milliseconds. */
	static void eventually(long ms, Check check) throws Exception
	{
		// The condition is tested before each 200 ms sleep, so one that already holds returns at
		// once; the deadline is checked only after a false result, and an exception from the check
		// ends the wait straight away.
		long end = System.currentTimeMillis() + ms;
		while (!check.holds())
		{
			if (System.currentTimeMillis() > end)
				fail("condition not met within " + ms + " ms");
			Thread.sleep(200);
		}
	}

	interface Check
	{
		boolean holds() throws Exception;
	}

	/** Records the callbacks as [name, args...] and answers token checks for the tokens it issued. */
	static class Host implements TelephonyCallback
	{
		/**
		 * Guarded by the Host's monitor; each entry is the callback name followed by its
		 * arguments.
		 */
		final List<Object[]> calls = new ArrayList<Object[]>();
		/**
		 * Start index for find, set by mark; 0 until mark is called.
		 */
		private int from;
		/**
		 * Tokens the test issued, by conference id, that isValidTelephonyToken accepts.
		 */
		final Map<String, String> tokens = new HashMap<String, String>();

		synchronized void record(Object... call)
		{
			calls.add(call);
			// Wakes every waiting await so that it rescans the list.
			notifyAll();
		}

		/** The first call of that name whose first arguments equal these, waiting up to 10 s (or 90 s for downloads). */
		synchronized Object[] await(String name, Object... args) throws InterruptedException
		{
			long end = System.currentTimeMillis() + (name.startsWith("audioDownload") ? 90000 : 10000);
			while (true)
			{
				Object[] c = find(name, args);
				if (c != null)
					return c;
				long left = end - System.currentTimeMillis();
				if (left <= 0)
					fail("no callback " + name + Arrays.toString(args) + " in " + describe());
				// wait releases the monitor so record can add calls, and the loop rescans after
				// every wakeup; left is always positive here, so wait never gets 0, which would
				// mean waiting with no timeout.
				wait(left);
			}
		}

		/** Later awaits see only the calls from here on. */
		synchronized void mark()
		{
			from = calls.size();
		}

		/** An argument that is a Predicate tests the call's argument; any other must equal it. */
		@SuppressWarnings("unchecked")
		synchronized Object[] find(String name, Object... args)
		{
			for (Object[] c : calls.subList(from, calls.size()))
			{
				// The call must carry more arguments than are given so that c[i + 1] exists;
				// arguments match by position after the name, e.g. await("userOnline", s, id)
				// matches [userOnline, s, id, user].
				boolean match = c[0].equals(name) && c.length > args.length;
				for (int i = 0; match && i < args.length; i++)
					match = args[i] instanceof Predicate ? ((Predicate<Object>) args[i]).test(c[i + 1]) : args[i].equals(c[i + 1]);
				if (match)
					return c;
			}
			return null;
		}

		/** A userInfoUpdated of a session, either form, that reports this user as the check accepts. */
		void awaitUser(String session, String userId, Predicate<TelephonyUserInfo> check) throws Exception
		{
			await("userInfoUpdated", session, (Predicate<Object>) users -> {
				// Both userInfoUpdated overloads record under the same name; a single user is
				// wrapped in a one-element list so that both forms are searched alike.
				for (Object u : users instanceof List ? (List<?>) users : Arrays.asList(users))
					if (((TelephonyUserInfo) u).getId().equals(userId) && check.test((TelephonyUserInfo) u))
						return true;
				return false;
			});
		}

		synchronized String describe()
		{
			StringBuilder sb = new StringBuilder();
			// Lists every call, including those before mark, for the failure message.
			for (Object[] c : calls)
				sb.append("\n  ").append(Arrays.toString(c));
			return sb.toString();
		}

		public void conferenceStarted(String confId, ConferenceInfo info, List<TelephonyUserInfo> users) { record("conferenceStarted", confId, info, users); }
		public void conferenceReconnected(String confId, ConferenceInfo info, List<TelephonyUserInfo> users) { record("conferenceReconnected", confId, info, users); }
		public void startConferenceFailed(String confId, FailureCode code) { record("startConferenceFailed", confId, code); }
		public void reconnectFailed(String confId, FailureCode code) { record("reconnectFailed", confId, code); }
		public void conferenceEnded(String confId) { record("conferenceEnded", confId); }
		public void conferenceInfoUpdated(String confId, ConferenceInfo info) { record("conferenceInfoUpdated", confId, info); }
		/**
		 * The id is stored on its own as element 2, so awaits can match on it without a predicate.
		 */
		public void userOnline(String confId, TelephonyUserInfo user) { record("userOnline", confId, user.getId(), user); }
		public void userOffline(String confId, String userId) { record("userOffline", confId, userId); }
		public void userInfoUpdated(String confId, TelephonyUserInfo user) { record("userInfoUpdated", confId, user); }
		public void userInfoUpdated(String confId, List<TelephonyUserInfo> users) { record("userInfoUpdated", confId, users); }
		public void dialOutFailed(String confId, String userId, FailureCode code) { record("dialOutFailed", confId, userId, code); }
		public void audioRecordingStarted(String confId, String fileName, String room) { record("audioRecordingStarted", confId, fileName, room); }
		public void audioRecordingStopped(String confId) { record("audioRecordingStopped", confId); }
		public void audioDownloadComplete(String id, boolean success) { record("audioDownloadComplete", id, success); }

		public synchronized boolean isValidTelephonyToken(String confId, String token)
		{
			record("isValidTelephonyToken", confId, token);
			// True only for the token issued for that conference; a conference with no issued
			// token gives false.
			return token.equals(tokens.get(confId));
		}
	}
}
