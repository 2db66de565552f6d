/*
 * Stand-in for the conferencing host, which can't be had here. It does the host's part and no more:
 * loads the adaptor class by name, calls initAdaptor with the host's telephony settings, prints every
 * TelephonyCallback call, and turns each console line into one TelephonyAdaptor call or one JMX call
 * through the platform MBeanServer, printing what comes back.
 */
package stubs.host;

import com.adobe.connectpro.telephony.adaptor.AdaptorException;
import com.adobe.connectpro.telephony.adaptor.AnnouncementOption;
import com.adobe.connectpro.telephony.adaptor.ConferenceInfo;
import com.adobe.connectpro.telephony.adaptor.ConferenceOption;
import com.adobe.connectpro.telephony.adaptor.FailureCode;
import com.adobe.connectpro.telephony.adaptor.TelephonyAdaptor;
import com.adobe.connectpro.telephony.adaptor.TelephonyCallback;
import com.adobe.connectpro.telephony.adaptor.TelephonyUserInfo;
import com.adobe.connectpro.telephony.adaptor.UserOption;
import com.adobe.connectpro.telephony.adaptor.ValidateException;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.lang.management.ManagementFactory;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.management.MBeanAttributeInfo;
import javax.management.MBeanServer;
import javax.management.ObjectName;

/**
 * Unlike a real conferencing host, every TelephonyCallback method here only prints its call and
 * keeps no conference or user state, so nothing the adaptor reports changes what later console
 * commands send; only the token command's list feeds isValidTelephonyToken.
 */
public class ConsoleHost implements TelephonyCallback
{
	/** The adaptor's profile field ids: room number, host pin and participant code. */
	static final String ROOM = "x-tel-ralmeza-conference-id", HOST_PIN = "x-tel-ralmeza-host-pin",
			PARTICIPANT_CODE = "x-tel-ralmeza-participant-code";

	static final String HELP = "commands (\"-\" types an empty value):\n"
			+ "  fields | validate ROOM HOSTPIN [CODE] | session ROOM HOSTPIN [CODE] | start SESSION\n"
			+ "  reconnect ROOM HOSTPIN [CODE] | dial SESSION NUMBER moderator|participant NAME | hangup SESSION USER\n"
			+ "  users SESSION | info SESSION | muteall SESSION | unmuteall SESSION | confoption SESSION MUTE|TALKER_NOTIFY VALUE\n"
			+ "  useroption SESSION USER MUTE|HOLD|MIC_LEVEL VALUE | subconfs SESSION COUNT | move SESSION USER SUBCONF\n"
			+ "  mainroom SESSION | record SESSION NAME | stoprecord SESSION | download FOLDER NAME ROOM [NAME ROOM...]\n"
			+ "  token SESSION | end SESSION | forget SESSION\n"
			+ "  callback | announce SESSION VALUE | customconf SESSION OPTION VALUE | customuser SESSION USER OPTION VALUE\n"
			+ "  roomempty ROOM | userleft ROOM USER | dialinsteps | strings\n"
			+ "  jmx [ATTRIBUTE] | jmx resetStats|restartEventsLoop|restartAdaptor | jmx closeRoom ROOM\n"
			+ "  quit (destroyAdaptor)";

	private final Map<String, List<String>> tokens = new HashMap<String, List<String>>();
	private final Map<String, String> settings;
	private final SecureRandom random = new SecureRandom();

	ConsoleHost(Map<String, String> settings)
	{
		this.settings = settings;
	}

	public static void main(String[] args) throws Exception
	{
		Properties p = new Properties();
		try (FileInputStream in = new FileInputStream(args.length > 0 ? args[0] : "stubs/console-host/host.properties"))
		{
			p.load(in);
		}
		Map<String, String> settings = new HashMap<String, String>();
		for (String key : p.stringPropertyNames())
			settings.put(key, p.getProperty(key));
		String className = args.length > 1 ? args[1] : "com.ralmeza.adobeconnect.na.AdaptorWrapper";
		ConsoleHost host = new ConsoleHost(settings);
		TelephonyAdaptor adaptor = (TelephonyAdaptor) Class.forName(className).getDeclaredConstructor().newInstance();
		try
		{
			adaptor.initAdaptor(host, settings, "console-host");
		}
		catch (AdaptorException e)
		{
			System.out.println("initAdaptor failed: " + e.getFailureCode());
			System.exit(1);
		}
		System.out.println(className + " started\n" + HELP);
		BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = console.readLine()) != null)
		{
			String[] w = line.trim().split("\\s+");
			for (int i = 0; i < w.length; i++)
				w[i] = w[i].equals("-") ? "" : w[i];
			if (w[0].equals("quit"))
				break;
			try
			{
				Object result = host.run(adaptor, w);
				if (result != null)
					System.out.println("=> " + result);
			}
			catch (ValidateException e)
			{
				System.out.println("ValidateException " + e.getFailureCode() + " fields " + e.getInvalidFields());
			}
			catch (AdaptorException e)
			{
				System.out.println("AdaptorException " + e.getFailureCode());
			}
			catch (ArrayIndexOutOfBoundsException e)
			{
				System.out.println(HELP);
			}
			catch (Exception e)
			{
				System.out.println("error: " + e);
			}
		}
		adaptor.destroyAdaptor();
		System.out.println("destroyAdaptor returned");
		System.exit(0);
	}

	private static Map<String, String> profile(String[] w)
	{
		Map<String, String> profile = new HashMap<String, String>();
		profile.put(ROOM, w[1]);
		profile.put(HOST_PIN, w[2]);
		if (w.length > 3)
			profile.put(PARTICIPANT_CODE, w[3]);
		return profile;
	}

	/** One console command: one adaptor or JMX call; returns what to print. */
	Object run(TelephonyAdaptor a, String[] w) throws Exception
	{
		switch (w[0])
		{
		case "fields":
			return a.getTelephonyFieldInfo();
		case "validate":
			Map<String, String> profile = profile(w);
			List<?> numbers = a.validateTelephonyProfile(profile);
			return numbers + " profile " + profile;
		case "session":
			return a.initConferenceSession(profile(w));
		case "start":
			a.startConference(w[1]);
			return "startConference returned";
		case "reconnect":
			return a.reconnectConference(profile(w), new ArrayList<TelephonyUserInfo>());
		case "dial":
			String name = String.join(" ", Arrays.asList(w).subList(4, w.length));
			return a.dialOut(w[1], w[2], TelephonyUserInfo.UserType.valueOf(w[3].toUpperCase()), name, false);
		case "hangup":
			a.hangUp(w[1], w[2]);
			return "hangUp returned";
		case "users":
			return a.getUserList(w[1]);
		case "info":
			return a.getConferenceInfo(w[1]);
		case "muteall":
			a.muteAll(w[1]);
			return "muteAll returned";
		case "unmuteall":
			a.unmuteAll(w[1]);
			return "unmuteAll returned";
		case "confoption":
			a.setConferenceOption(w[1], ConferenceOption.valueOf(w[2]), w[3]);
			return "setConferenceOption returned";
		case "useroption":
			a.setUserOption(w[1], w[2], UserOption.valueOf(w[3]), w[4]);
			return "setUserOption returned";
		case "subconfs":
			return a.getSubConferenceIds(w[1], Integer.parseInt(w[2]));
		case "move":
			a.moveUserToSubConference(w[1], w[2], w[3]);
			return "moveUserToSubConference returned";
		case "mainroom":
			a.moveAllToMainConference(w[1]);
			return "moveAllToMainConference returned";
		case "record":
			a.startRecording(w[1], w[2]);
			return "startRecording returned";
		case "stoprecord":
			a.stopRecording(w[1], TelephonyAdaptor.StopRecordingCause.USER_REQUEST);
			return "stopRecording returned";
		case "download":
			List<String> names = new ArrayList<String>(), rooms = new ArrayList<String>();
			for (int i = 2; i + 1 < w.length; i += 2)
			{
				names.add(w[i]);
				rooms.add(w[i + 1]);
			}
			return "download id " + a.addPendingAudioDownload(names.toArray(new String[0]), rooms.toArray(new String[0]), w[1]);
		case "token":
			String digits = String.format("%06d", random.nextInt(1000000));
			String token = settings.getOrDefault("RALMEZA_DTMF_PREFIX_TOKEN", "") + digits
					+ settings.getOrDefault("RALMEZA_DTMF_POSTFIX_TOKEN", "");
			synchronized (tokens)
			{
				tokens.computeIfAbsent(w[1], k -> new ArrayList<String>()).add(token);
			}
			return "token " + token + " for " + w[1] + ": key " + digits + " on the phone";
		case "end":
			a.endConference(w[1]);
			return "endConference returned";
		case "forget":
			a.destroyConferenceSession(w[1]);
			return "destroyConferenceSession returned";
		case "callback":
			return "adaptorCallback returned " + a.adaptorCallback(new HashMap<String, String[]>());
		case "announce":
			a.setAnnouncementOption(w[1], AnnouncementOption.ENTRY, w[2]);
			return "setAnnouncementOption returned";
		case "customconf":
			a.setCustomConferenceOption(w[1], w[2], w[3]);
			return "setCustomConferenceOption returned";
		case "customuser":
			a.setCustomUserOption(w[1], w[2], w[3], w[4]);
			return "setCustomUserOption returned";
		case "roomempty":
			a.onConnectRoomEmpty(w[1]);
			return "onConnectRoomEmpty returned";
		case "userleft":
			a.onConnectUserLeft(w[1], w[2]);
			return "onConnectUserLeft returned";
		case "dialinsteps":
			return "getDialInSteps returned " + a.getDialInSteps();
		case "strings":
			return "getLocalizationStrings returned " + a.getLocalizationStrings();
		case "jmx":
			return jmx(w);
		case "":
			return null;
		default:
			return HELP;
		}
	}

	/** As an operator's JMX client: attributes and operations of the adaptor's bean. */
	private static Object jmx(String[] w) throws Exception
	{
		MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
		ObjectName bean = new ObjectName("com.ralmeza.adobeconnect:type=TelephonyAdaptor");
		if (w.length == 1)
		{
			StringBuilder sb = new StringBuilder();
			for (MBeanAttributeInfo info : mbs.getMBeanInfo(bean).getAttributes())
				sb.append("\n  ").append(info.getName()).append(" = ").append(value(mbs.getAttribute(bean, info.getName())));
			return sb;
		}
		if (w[1].equals("closeRoom"))
		{
			mbs.invoke(bean, "closeRoom", new Object[] { w[2] }, new String[] { String.class.getName() });
			return "closeRoom returned";
		}
		if (Character.isUpperCase(w[1].charAt(0)))
			return w[1] + " = " + value(mbs.getAttribute(bean, w[1]));
		mbs.invoke(bean, w[1], new Object[0], new String[0]);
		return w[1] + " returned";
	}

	private static Object value(Object v)
	{
		return v instanceof Object[] ? Arrays.toString((Object[]) v) : v;
	}

	private static void print(String call)
	{
		System.out.println("callback " + call);
	}

	public void conferenceStarted(String confId, ConferenceInfo info, List<TelephonyUserInfo> users)
	{
		print("conferenceStarted(" + confId + ", " + info + ", " + users + ")");
	}

	public void conferenceReconnected(String confId, ConferenceInfo info, List<TelephonyUserInfo> users)
	{
		print("conferenceReconnected(" + confId + ", " + info + ", " + users + ")");
	}

	public void startConferenceFailed(String confId, FailureCode code)
	{
		print("startConferenceFailed(" + confId + ", " + code + ")");
	}

	public void reconnectFailed(String confId, FailureCode code)
	{
		print("reconnectFailed(" + confId + ", " + code + ")");
	}

	public void conferenceEnded(String confId)
	{
		print("conferenceEnded(" + confId + ")");
	}

	public void conferenceInfoUpdated(String confId, ConferenceInfo info)
	{
		print("conferenceInfoUpdated(" + confId + ", " + info + ")");
	}

	public void userOnline(String confId, TelephonyUserInfo user)
	{
		print("userOnline(" + confId + ", " + user + ")");
	}

	public void userOffline(String confId, String telephonyUserId)
	{
		print("userOffline(" + confId + ", " + telephonyUserId + ")");
	}

	public void userInfoUpdated(String confId, TelephonyUserInfo user)
	{
		print("userInfoUpdated(" + confId + ", " + user + ")");
	}

	public void userInfoUpdated(String confId, List<TelephonyUserInfo> users)
	{
		print("userInfoUpdated(" + confId + ", " + users + ")");
	}

	public void dialOutFailed(String confId, String telephonyUserId, FailureCode code)
	{
		print("dialOutFailed(" + confId + ", " + telephonyUserId + ", " + code + ")");
	}

	public void audioRecordingStarted(String confId, String fileName, String room)
	{
		print("audioRecordingStarted(" + confId + ", " + fileName + ", " + room + ")");
	}

	public void audioRecordingStopped(String confId)
	{
		print("audioRecordingStopped(" + confId + ")");
	}

	public void audioDownloadComplete(String id, boolean success)
	{
		print("audioDownloadComplete(" + id + ", " + success + ")");
	}

	public boolean isValidTelephonyToken(String confId, String token)
	{
		boolean valid;
		synchronized (tokens)
		{
			valid = tokens.containsKey(confId) && tokens.get(confId).contains(token);
		}
		print("isValidTelephonyToken(" + confId + ", " + token + ") answered " + valid);
		return valid;
	}
}
