/*
 * Stand-in for the audio bridge, which can't be had here. It answers the adaptor's XML/HTTP protocol
 * (../shared/BRIDGE-PROTOCOL.md) from state it keeps: sessions, event registrations and queues, rooms,
 * conferences, calls and recordings. The phone side (callers dialling in, hanging up, talking, keying
 * digits) is played by its public methods, which BridgeConsole reads from stdin. Recordings are files of
 * silence served over FTP (Apache FtpServer) and SFTP (Apache MINA SSHD). Not a real bridge: no audio.
 */
package stubs.bridge;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class AudioBridge
{
	/** A room as the bridge's settings define it, with its conference when one runs. */
	static class Room
	{
		String number, hostPin, code, language, dialInUrl, hostId = "";
		boolean outDial, running, muted, talkerNotify, subconferences;
		List<String[]> accessNumbers = new ArrayList<String[]>();
		Recording recording;
	}

	/** A caller on the bridge: dialled in, or dialled out by the adaptor. */
	static class Call
	{
		String bridgeId, privateId = "", name, number, room, state, location = "0", volume = "medium";
		boolean host, muted, hold, talking;
	}

	static class Recording
	{
		String name, room;
		long start, stop;
	}

	/** A login: its event registrations and the events queued for it. */
	static class Session
	{
		Set<String> sources = new LinkedHashSet<String>();
		List<String> events = new ArrayList<String>();
	}

	private final Properties settings;
	private final PrintStream out;
	private final Map<String, Room> rooms = new LinkedHashMap<String, Room>();
	private final Map<String, Call> calls = new LinkedHashMap<String, Call>();
	private final Map<String, Recording> recordings = new LinkedHashMap<String, Recording>();
	private final Map<String, Session> sessions = new LinkedHashMap<String, Session>();
	private final File recordingFolder;
	private int nextBridgeId = 1;
	private HttpServer http;
	private FtpServer ftp;
	private SshServer sftp;
	private ScheduledExecutorService timer;

	public AudioBridge(Properties settings, PrintStream out)
	{
		this.settings = settings;
		this.out = out;
		this.recordingFolder = new File(settings.getProperty("recordings", "recordings")).getAbsoluteFile();
		for (String number : settings.getProperty("rooms", "").split("[ ,]+"))
		{
			if (number.isEmpty())
				continue;
			Room r = new Room();
			r.number = number;
			r.hostPin = room(number, "hostpin");
			r.code = room(number, "code");
			r.language = room(number, "language");
			r.dialInUrl = room(number, "dialinurl");
			r.outDial = "true".equalsIgnoreCase(room(number, "outdial"));
			for (int i = 1; settings.getProperty("room." + number + ".access." + i) != null; i++)
				r.accessNumbers.add(room(number, "access." + i).split("\\|"));
			rooms.put(number, r);
		}
	}

	private String room(String number, String key)
	{
		return settings.getProperty("room." + number + "." + key, "").trim();
	}

	private int port(String key, int fallback)
	{
		return Integer.parseInt(settings.getProperty(key, Integer.toString(fallback)).trim());
	}

	public void start() throws Exception
	{
		recordingFolder.mkdirs();
		timer = Executors.newSingleThreadScheduledExecutor();
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port("port", 8090)), 0);
		http.createContext("/", this::handle);
		http.setExecutor(Executors.newFixedThreadPool(4));
		http.start();

		FtpServerFactory ftpFactory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setPort(port("ftp.port", 21));
		ftpFactory.addListener("default", listener.createListener());
		BaseUser user = new BaseUser();
		user.setName(settings.getProperty("ftp.user"));
		user.setPassword(settings.getProperty("ftp.password"));
		user.setHomeDirectory(recordingFolder.getPath());
		ftpFactory.setUserManager(new PropertiesUserManagerFactory().createUserManager());
		ftpFactory.getUserManager().save(user);
		ftp = ftpFactory.createServer();
		ftp.start();

		sftp = SshServer.setUpDefaultServer();
		sftp.setPort(port("sftp.port", 22));
		// kept across runs, so an SSH client that stored the host key once keeps trusting it
		sftp.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(
				Paths.get(System.getProperty("java.io.tmpdir"), "audio-bridge-hostkey.ser")));
		sftp.setPasswordAuthenticator((login, password, session) ->
				login.equals(settings.getProperty("ftp.user")) && password.equals(settings.getProperty("ftp.password")));
		sftp.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
		sftp.setFileSystemFactory(new VirtualFileSystemFactory(recordingFolder.toPath()));
		sftp.start();
		out.println("audio bridge on http://localhost:" + http.getAddress().getPort() + ", recordings in "
				+ recordingFolder + " over FTP port " + port("ftp.port", 21) + " and SFTP port " + port("sftp.port", 22));
	}

	public void stop() throws IOException
	{
		http.stop(0);
		ftp.stop();
		sftp.stop();
		timer.shutdownNow();
	}

	// ---- HTTP: one POST of one XML document per call ----

	private void handle(HttpExchange exchange) throws IOException
	{
		int httpStatus = 200;
		String reply;
		try
		{
			Element root = parse(exchange.getRequestBody());
			Element command = firstChild(firstChild(root));
			String token = null;
			String query = exchange.getRequestURI().getQuery();
			if (query != null && query.startsWith("token="))
				token = query.substring(6);
			synchronized (this)
			{
				Session session = token == null ? null : sessions.get(token);
				if (session == null && !command.getTagName().equals("authenticate"))
				{
					httpStatus = 403;
					reply = "";
				}
				else
				{
					reply = "<" + root.getTagName() + ">" + command(command, session, token) + "</" + root.getTagName() + ">";
				}
			}
		}
		catch (Exception e)
		{
			httpStatus = 400;
			reply = String.valueOf(e);
		}
		byte[] body = reply.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/xml; charset=UTF-8");
		exchange.sendResponseHeaders(httpStatus, body.length == 0 ? -1 : body.length);
		OutputStream os = exchange.getResponseBody();
		os.write(body);
		os.close();
	}

	private static Element parse(InputStream in) throws Exception
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		return factory.newDocumentBuilder().parse(in).getDocumentElement();
	}

	private static Element firstChild(Element parent)
	{
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element)
				return (Element) n;
		throw new IllegalArgumentException("no element under " + parent.getTagName());
	}

	private static String childText(Element parent, String name)
	{
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && ((Element) n).getTagName().equals(name))
				return n.getTextContent().trim();
		return "";
	}

	static String esc(String s)
	{
		return String.valueOf(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String response(int status, String content)
	{
		return "<api_response status=\"" + status + "\">" + content + "</api_response>";
	}

	/** Answers one command; the caller holds the lock. */
	private String command(Element c, Session session, String token)
	{
		String name = c.getTagName();
		Room room = rooms.get(c.getAttribute("room"));
		boolean running = room != null && room.running;
		switch (name)
		{
		case "authenticate":
			String login = childText(c, "user");
			login = login.contains("@") ? login.substring(0, login.indexOf('@')) : login;
			if (!login.equals(settings.getProperty("login")) || !childText(c, "password").equals(settings.getProperty("password")))
				return response(-1, "");
			String newToken = UUID.randomUUID().toString();
			sessions.put(newToken, new Session());
			return response(0, "<authenticated>" + newToken + "</authenticated>");
		case "logout":
			return response(0, "");
		case "release_token":
			sessions.remove(token);
			return response(0, "");
		case "register_for_events":
			session.sources.add(c.getAttribute("source"));
			return response(0, "");
		case "unregister_for_events":
			session.sources.remove(c.getAttribute("source"));
			return response(0, "");
		case "get_events":
			StringBuilder events = new StringBuilder("<events>");
			for (String e : session.events)
				events.append(e);
			session.events.clear();
			return response(0, events.append("</events>").toString());
		case "start_conference":
			if (room == null)
				return response(16, "");
			if (!room.hostPin.equals(c.getAttribute("host_pin")))
				return response(18, "");
			room.running = true;
			return response(0, "");
		case "validate_room_info":
			return validate(room, c);
		case "get_access_numbers":
			if (room == null)
				return response(-1, "");
			StringBuilder numbers = new StringBuilder("<access_numbers>");
			for (String[] a : room.accessNumbers)
				numbers.append("<access_number number=\"").append(esc(a[0])).append("\" location=\"").append(esc(a[1]))
						.append("\" type=\"").append(esc(a[2])).append("\" language=\"").append(esc(a[3])).append("\"/>");
			return response(0, numbers.append("</access_numbers>").toString());
		case "get_dialin_numbers_url":
			return room == null ? response(-1, "") : response(0, "<dial_in_numbers_url url=\"" + esc(room.dialInUrl) + "\"/>");
		case "get_conference_state":
			if (room == null)
				return response(-1, "");
			return response(0, "<conference_state room=\"" + room.number + "\"><host_id>" + esc(room.hostId) + "</host_id><outdial_enabled>"
					+ room.outDial + "</outdial_enabled><language>" + esc(room.language) + "</language><is_recording>"
					+ (room.recording != null) + "</is_recording><is_muted>" + room.muted + "</is_muted><is_private>false</is_private><security_code>"
					+ esc(room.code) + "</security_code></conference_state>");
		case "get_participant_list":
			if (!running)
				return response(-1, "");
			StringBuilder list = new StringBuilder("<participant_list>");
			for (Call p : connected(room))
				list.append("<participant participant_id=\"").append(p.bridgeId).append("\"><call_state>connected</call_state><dial_in_number>")
						.append(esc(p.number)).append("</dial_in_number><muted>").append(p.muted).append("</muted><holding>").append(p.hold)
						.append("</holding><name>").append(esc(p.name)).append("</name><is_host>").append(p.host)
						.append("</is_host><private_id>").append(esc(p.privateId)).append("</private_id></participant>");
			return response(0, list.append("</participant_list>").toString());
		case "enable_active_speaker":
		case "disable_active_speaker":
			if (!running)
				return response(-1, "");
			room.talkerNotify = name.startsWith("enable");
			return response(0, "");
		case "get_active_speakers":
			if (!running)
				return response(-1, "");
			event(room.number, "speaker_list", talkers(room));
			return response(0, "");
		case "dial_out":
			return dialOut(room, c);
		case "get_dial_out_status":
			if (room == null)
				return response(-1, "");
			StringBuilder status = new StringBuilder("<dialout_status room=\"" + room.number + "\">");
			for (Node n = c.getFirstChild(); n != null; n = n.getNextSibling())
				if (n instanceof Element)
					for (Call p : calls.values())
						if (p.room.equals(room.number) && p.privateId.equals(((Element) n).getAttribute("private_id")))
							status.append("<dialout private_id=\"").append(esc(p.privateId)).append("\" status=\"").append(p.state)
									.append("\" participant_id=\"").append(p.bridgeId).append("\" role=\"").append(p.host ? "HOST" : "PARTICIPANT")
									.append("\" muted=\"").append(p.muted).append("\"/>");
			return response(0, status.append("</dialout_status>").toString());
		case "start_subconference_mode":
		case "end_subconference_mode":
			if (!running)
				return response(-1, "");
			room.subconferences = name.startsWith("start");
			if (!room.subconferences)
				for (Call p : connected(room))
					if (!p.location.equals("0"))
						move(p, "0");
			return response(0, "");
		case "mute_all":
		case "un_mute_all":
			if (!running)
				return response(-1, "");
			room.muted = name.equals("mute_all");
			for (Call p : connected(room))
				p.muted = room.muted;
			event(room.number, room.muted ? "OnMuteAll" : "OnUnMuteAll", "");
			return response(0, "");
		case "start_recording":
			if (!running || room.recording != null)
				return response(-1, "");
			Recording r = new Recording();
			r.name = new File(c.getAttribute("name")).getName();
			r.room = room.number;
			r.start = System.currentTimeMillis();
			room.recording = r;
			recordings.put(r.name, r);
			return response(0, "");
		case "stop_recording":
			if (!running || room.recording == null)
				return response(-1, "");
			stopRecording(room);
			event(room.number, "OnStopRecording", "");
			return response(0, "");
		case "get_recording_status":
			Recording rec = recordings.get(c.getAttribute("recording_id"));
			if (rec == null || !rec.room.equals(c.getAttribute("room")))
				return response(0, "<recording_status><status>error</status></recording_status>");
			if (rec.stop == 0)
				return response(0, "<recording_status><status>active</status></recording_status>");
			return response(0, "<recording_status><status>completed</status><mp3_url>" + esc(url(rec)) + "</mp3_url></recording_status>");
		case "end_conference":
			if (!running)
				return response(-1, "");
			if (room.recording != null)
				stopRecording(room);
			for (Call p : new ArrayList<Call>(calls.values()))
				if (p.room.equals(room.number))
					calls.remove(p.bridgeId);
			room.running = room.muted = room.talkerNotify = room.subconferences = false;
			room.hostId = "";
			event(room.number, "OnEndConference", "");
			return response(0, "");
		default:
			return participantCommand(name, room, c);
		}
	}

	/** The commands on one caller of a running room. */
	private String participantCommand(String name, Room room, Element c)
	{
		Call p = calls.get(c.getAttribute("participant_id"));
		if (name.equals("set_participant_internal_info"))
			p = calls.get(c.getAttribute("audio_id"));
		if (room == null || !room.running || p == null || !p.room.equals(room.number) || !p.state.equals("CONNECTED"))
			return response(-1, "");
		switch (name)
		{
		case "hang_up":
			hangUp(p.bridgeId);
			return response(0, "");
		case "mute":
		case "un_mute":
			p.muted = name.equals("mute");
			event(room.number, p.muted ? "OnMute" : "OnUnmute", str("participant_id", p.bridgeId));
			return response(0, "");
		case "hold":
		case "un_hold":
			p.hold = name.equals("hold");
			event(room.number, p.hold ? "OnHold" : "OnUnhold", str("participant_id", p.bridgeId));
			return response(0, "");
		case "set_volume":
			p.volume = c.getAttribute("level");
			event(room.number, "OnParticipantOption", str("participant_id", p.bridgeId) + num("option", 3) + num("value", 1));
			return response(0, "");
		case "set_participant_internal_info":
			p.privateId = c.getAttribute("participant_id");
			return response(0, "");
		case "move_participant_to_subconference":
			String location = c.getAttribute("subconference");
			if (!location.equals("0") && !room.subconferences)
				return response(-1, "");
			move(p, location);
			return response(0, "");
		default:
			return response(-1, "<unknown_command>" + esc(name) + "</unknown_command>");
		}
	}

	private String validate(Room room, Element c)
	{
		StringBuilder failures = new StringBuilder();
		if (room == null)
			failures.append("<invalid_room/>");
		else
		{
			if (!room.hostPin.equals(c.getAttribute("host_pin")))
				failures.append("<invalid_host_pin/>");
			String code = c.getAttribute("security_code");
			if (!code.isEmpty() && !code.equals(room.code))
				failures.append("<invalid_security_code/>");
		}
		if (failures.length() == 0)
			return response(0, "");
		return response(-1, "<validation_failure>" + failures + "</validation_failure>");
	}

	private String dialOut(Room room, Element c)
	{
		if (room == null || !room.running)
			return response(-1, "");
		if (!room.outDial)
			return response(-2, "");
		final Call p = newCall(room, c.getAttribute("name"), c.getAttribute("phone_number"), c.getAttribute("role").equals("1"));
		p.privateId = c.getAttribute("private_id");
		p.muted = "true".equals(c.getAttribute("muted"));
		p.state = "RINGING";
		timer.schedule(() -> answer(p), port("ring.seconds", 2), TimeUnit.SECONDS);
		return response(0, "");
	}

	/** The end of the ring: the outcome listed for the number, else answered. */
	private synchronized void answer(Call p)
	{
		if (!p.state.equals("RINGING") || !calls.containsKey(p.bridgeId))
			return;
		int status = 0;
		for (String[] outcome : new String[][] { { "busy", "3" }, { "unreachable", "4" }, { "blocked", "12" }, { "noanswer", "8" } })
			for (String number : settings.getProperty("dialout." + outcome[0], "").split("[ ,]+"))
				if (!number.isEmpty() && p.number.endsWith(number))
					status = Integer.parseInt(outcome[1]);
		if (status == 8)
		{
			out.println("dial-out to " + p.number + " rings with no answer");
			return;
		}
		String params = str("private_id", p.privateId) + str("participant_id", p.bridgeId) + str("name", p.name) + str("phone_number", p.number)
				+ bool("muted", p.muted) + bool("holding", false) + str("role", p.host ? "host" : "participant");
		if (status == 0)
		{
			p.state = "CONNECTED";
			if (p.host)
				rooms.get(p.room).hostId = p.bridgeId;
			event(p.room, "OnDialOut", params + bool("connected", true) + str("call_state", "connected"));
		}
		else
		{
			p.state = outcome(status);
			event(p.room, "OnDialOut", params + bool("connected", false) + num("status", status));
		}
		out.println("dial-out to " + p.number + ": " + p.state + ", participant " + p.bridgeId);
	}

	private static String outcome(int status)
	{
		return status == 3 ? "BUSY" : status == 4 ? "UNREACHABLE" : "BLOCKED";
	}

	private Call newCall(Room room, String name, String number, boolean host)
	{
		Call p = new Call();
		p.bridgeId = Integer.toString(nextBridgeId++);
		p.room = room.number;
		p.name = name;
		p.number = number;
		p.host = host;
		calls.put(p.bridgeId, p);
		return p;
	}

	private List<Call> connected(Room room)
	{
		List<Call> list = new ArrayList<Call>();
		for (Call p : calls.values())
			if (p.room.equals(room.number) && p.state.equals("CONNECTED"))
				list.add(p);
		return list;
	}

	private void move(Call p, String location)
	{
		p.location = location;
		event(p.room, "OnParticipantLocationChanged", str("participant_id", p.bridgeId) + str("location", location));
	}

	private String talkers(Room room)
	{
		StringBuilder params = new StringBuilder();
		for (Call p : connected(room))
			if (p.talking)
				params.append(str("participant_id", p.bridgeId));
		return params.toString();
	}

	private void stopRecording(Room room)
	{
		Recording r = room.recording;
		r.stop = System.currentTimeMillis();
		room.recording = null;
		writeSilence(new File(recordingFolder, r.name), r.stop - r.start);
		for (Session s : sessions.values())
			if (s.sources.contains("recording:*"))
				s.events.add(eventXml(room.number, "recording_available", str("mp3_url", url(r)) + str("recording_id", r.name)));
		out.println("recording " + r.name + " written, " + (r.stop - r.start) + " ms");
	}

	private String url(Recording r)
	{
		return "ftp://" + settings.getProperty("ftp.user") + ":" + settings.getProperty("ftp.password") + "@"
				+ settings.getProperty("ftp.host", "localhost") + "/" + r.name;
	}

	/** A WAV file of silence, 8 kHz, 8 bit, mono, as long as the recording lasted. */
	static void writeSilence(File file, long millis)
	{
		int samples = (int) (millis * 8);
		byte[] wav = new byte[44 + samples];
		String[] tags = { "RIFF", "WAVE", "fmt ", "data" };
		int[] at = { 0, 8, 12, 36 };
		for (int t = 0; t < tags.length; t++)
			for (int i = 0; i < 4; i++)
				wav[at[t] + i] = (byte) tags[t].charAt(i);
		int[][] fields = { { 4, 36 + samples, 4 }, { 16, 16, 4 }, { 20, 1, 2 }, { 22, 1, 2 }, { 24, 8000, 4 }, { 28, 8000, 4 },
				{ 32, 1, 2 }, { 34, 8, 2 }, { 40, samples, 4 } };
		for (int[] f : fields)
			for (int i = 0; i < f[2]; i++)
				wav[f[0] + i] = (byte) (f[1] >> (8 * i));
		for (int i = 44; i < wav.length; i++)
			wav[i] = (byte) 0x80;
		try (FileOutputStream fos = new FileOutputStream(file))
		{
			fos.write(wav);
		}
		catch (IOException e)
		{
			throw new IllegalStateException(e);
		}
	}

	// ---- events ----

	private static String str(String name, String value)
	{
		return "<string_param name=\"" + name + "\">" + esc(value) + "</string_param>";
	}

	private static String num(String name, int value)
	{
		return "<int_param name=\"" + name + "\">" + value + "</int_param>";
	}

	private static String bool(String name, boolean value)
	{
		return "<bool_param name=\"" + name + "\">" + value + "</bool_param>";
	}

	private static String eventXml(String room, String type, String params)
	{
		if (!params.contains("name=\"status\""))
			params = num("status", 0) + params;
		return "<event source_id=\"" + esc(room) + "\"><type>" + type + "</type><parameters>" + params + "</parameters></event>";
	}

	/** Queues an event of a room for every session registered for the room's audio events. */
	private void event(String room, String type, String params)
	{
		String xml = eventXml(room, type, params);
		int n = 0;
		for (Session s : sessions.values())
			if (s.sources.contains("audio:" + room))
			{
				s.events.add(xml);
				n++;
			}
		out.println("event " + type + " in room " + room + " for " + n + " session(s)");
	}

	// ---- the phone side ----

	/** A caller dials in to a running room; returns the caller's bridge id. */
	public synchronized String dialIn(String roomNumber, String name, String number, boolean host)
	{
		Room room = rooms.get(roomNumber);
		if (room == null || !room.running)
			throw new IllegalArgumentException("no conference runs in room " + roomNumber);
		Call p = newCall(room, name, number, host);
		p.state = "CONNECTED";
		if (host)
			room.hostId = p.bridgeId;
		event(room.number, "OnInboundCall", str("participant_id", p.bridgeId) + str("name", name) + str("phone_number", number)
				+ bool("muted", false) + bool("holding", false) + bool("connected", true) + str("role", host ? "host" : "participant"));
		return p.bridgeId;
	}

	public synchronized void hangUp(String bridgeId)
	{
		Call p = caller(bridgeId);
		calls.remove(bridgeId);
		p.state = "ENDED";
		event(p.room, "OnHangUp", str("participant_id", p.bridgeId));
	}

	/** These callers of the room talk now, and no one else. */
	public synchronized void talking(String roomNumber, List<String> bridgeIds)
	{
		Room room = rooms.get(roomNumber);
		if (room == null || !room.running)
			throw new IllegalArgumentException("no conference runs in room " + roomNumber);
		for (Call p : connected(room))
			p.talking = bridgeIds.contains(p.bridgeId);
		if (room.talkerNotify)
			event(room.number, "OnActiveSpeaker", talkers(room));
		else
			out.println("talker notification is off in room " + roomNumber);
	}

	public synchronized void dtmf(String bridgeId, String digits)
	{
		Call p = caller(bridgeId);
		event(p.room, "AudioSync", str("participant_id", p.bridgeId) + str("digits", digits));
	}

	public synchronized void makeHost(String bridgeId)
	{
		Call p = caller(bridgeId);
		p.host = true;
		rooms.get(p.room).hostId = p.bridgeId;
		event(p.room, "OnHostChanged", str("participant_id", p.bridgeId));
	}

	/** Ends every session, as the bridge does when sessions time out. */
	public synchronized int expire()
	{
		int n = sessions.size();
		sessions.clear();
		return n;
	}

	private Call caller(String bridgeId)
	{
		Call p = calls.get(bridgeId);
		if (p == null || !p.state.equals("CONNECTED"))
			throw new IllegalArgumentException("no caller " + bridgeId + " on the bridge");
		return p;
	}

	public synchronized String list()
	{
		StringBuilder sb = new StringBuilder();
		for (Room room : rooms.values())
		{
			if (!room.running)
				continue;
			sb.append("room ").append(room.number).append(room.muted ? " muted" : "").append(room.recording != null ? " recording " + room.recording.name : "")
					.append(room.talkerNotify ? " talker-notify" : "").append(" host ").append(room.hostId).append('\n');
			for (Call p : calls.values())
				if (p.room.equals(room.number))
					sb.append("  ").append(p.bridgeId).append(' ').append(p.name).append(' ').append(p.number).append(' ').append(p.state)
							.append(p.host ? " host" : "").append(p.muted ? " muted" : "").append(p.hold ? " hold" : "")
							.append(p.talking ? " talking" : "").append(" room=").append(p.location).append(" volume=").append(p.volume)
							.append(" private=").append(p.privateId).append('\n');
		}
		return sb.append(sessions.size()).append(" session(s)").toString();
	}
}
