/*
 * Sends XML commands for an audio conferencing bridge to an HTTP API server and turns the XML
 * replies into beans, exceptions or state changes. configure reads the server address, endpoints,
 * login and key from Properties. start then builds a pooled HttpClient, logs in through
 * BridgeProxyAuthenticationManagerImpl, copies its token into security_token, and starts a
 * BridgeProxyEventPump that subscribes to recording events and per-room audio events. Almost every
 * command method builds an XMLAudioMessage or XMLControlMessage and posts it through
 * sendXML2APIServer to the audio or control endpoint with the shared token; many of them also
 * check the status in the reply. stop ends the pump, logs out and shuts down the connection pool,
 * so the expected call order is configure, start, commands, then stop.
 */
package com.ralmeza.adobeconnect.bridge;

import com.adobe.connectpro.telephony.adaptor.ConferenceOption;
import com.adobe.connectpro.telephony.adaptor.UserOption;
import com.ralmeza.adobeconnect.RalmeZaAdobeConnectAdaptor;
import com.ralmeza.adobeconnect.beans.AccessNumberType;
import com.ralmeza.adobeconnect.beans.Conference;
import com.ralmeza.adobeconnect.beans.ConnectDataType;
import com.ralmeza.adobeconnect.beans.Participant;
import com.ralmeza.api.service.Status;
import com.ralmeza.logging.SimpleLog;
import com.ralmeza.net.messaging.XMLAudioMessage;
import com.ralmeza.net.messaging.XMLControlMessage;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.methods.PostMethod;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Holds one login session and one event pump per start. security_token, the endpoint strings and
 * eventSink are shared by every command method, so configure and start must both run before any
 * command is sent.
 */
public class BridgeProxyImpl implements BridgeProxy {

	/**
	 * Created in start on top of connectionManager and used by every post; it stays null until
	 * start runs.
	 */
	private HttpClient httpClient = null;
	/**
	 * Pooled connection manager behind httpClient; stop shuts it down only after the pump has
	 * stopped and the logout has been sent.
	 */
	MultiThreadedHttpConnectionManager connectionManager = null;

	/**
	 * Application id passed to connectv2 on each login.
	 */
	private String CONNECT_APP_ID = "M1_Connect_Telephony_Adaptor";

	/**
	 * Base address from configure; every endpoint URL is this value plus '/' plus an endpoint
	 * name.
	 */
	private String API_Server = "";

	private int authentication_stage = 0;

	/**
	 * Token appended as ?token= to each post; while it is null, sendXML2APIServer sends the
	 * request with no token.
	 */
	private String security_token;

	/**
	 * Created in start. registerForEvents, startReceivingRoomEvents, stopReceivingRoomEvents and
	 * the methods that reach the state manager through eventSink.connectAdaptor all need start to
	 * have run first.
	 */
	private BridgeProxyEventPump eventSink = null;
	private String Events_Service_Endpoint = "";
	private String Authentication_service_endpoint = "";
	private String Audio_service_endpoint = "";
	/**
	 * Server key from configuration, or a fresh random UUID when the configured value is empty;
	 * passed to connectv2 on login and sent as server_key by sendConfigFileContents.
	 */
	private String Key = "";

	private BridgeProxyAuthenticationManagerImpl authenticator = null;

	/**
	 * configure appends '@' and the local host address to the configured login before it is used
	 * here.
	 */
	private String API_Server_Login = "";
	private String API_Server_Password = "";

	private Logger log = SimpleLog.getLog();

	/**
	 * Adaptor handed to the event pump; its state manager supplies the running conferences that
	 * registerForEvents subscribes to.
	 */
	private RalmeZaAdobeConnectAdaptor listener = null;
	public static final String OPT_TALKER_NOTIFY = "talkerNotify";
	public static final String OPT_MIC_LEVEL = "miclev";
	public static final String OPT_MUTE = "mute";
	public static final String OPT_HOLD = "hold";
	/**
	 * Endpoint name for control commands. The control-message methods use it in place of
	 * Audio_service_endpoint.
	 */
	private static final String Control_service_endpoint = "control";

	public BridgeProxyAuthenticationManagerImpl getAuthenticator() {
		return authenticator;
	}

	/**
	 * Needs configure to have run first, because the URLs and credentials come from it. An
	 * authentication failure is logged and rethrown before any event pump is created.
	 */
	public void start() throws Exception {

		log.info("bridge proxy - start");

		// The client and its pool are built here rather than in the constructor, so each start
		// gets a new pool.
		connectionManager = new MultiThreadedHttpConnectionManager();
		httpClient = new HttpClient(connectionManager);

		// authenticate with API server

		try {
			authenticate();
		} catch (BridgeProxyException e) {
			log.config("authentication failed" + e.getMessage());
			throw e;
		}
		// The token is copied here after the login. A failed login ends the start above.
		// authenticate() refreshes the copy after each successful login, and every later send uses
		// it.
		security_token = getAuthenticator().getToken();		
		

		/* Here we want to initialize an event stream from the telephony server */
		eventSink = new BridgeProxyEventPump(API_Server + "/"
				+ Events_Service_Endpoint, httpClient, this);
		// The adaptor is attached before startPump, and subscriptions are made only after the pump
		// is running.
		eventSink.setConnectAdaptor(listener);
		eventSink.startPump();
		registerForEvents();

	}

	/**
	 * What a new bridge session registers: all recording events, and the audio events of every
	 * room already running (after a re-login or a restart). Further rooms are added one by one in
	 * startReceivingRoomEvents.
	 */
	public void registerForEvents() {
		eventSink.Register("recording:*");
		// Each conference in the state manager is cast to Conference, and its room id is
		// subscribed as the topic audio:<room>.
		for (Object conf : listener.getStateManager().getConferences().values()) {
			startReceivingRoomEvents(((Conference) conf).getRoomId());
		}
	}
	/**
	 * Logs in with the configured server, endpoint, login, password and key, then refreshes
	 * security_token from the authenticator. On failure the assignment is skipped, so the previous
	 * token stays in place, and the exception is rethrown.
	 */
	public void authenticate() throws BridgeProxyException {
		try {
			authenticate_with_api_server(API_Server,
					Authentication_service_endpoint, API_Server_Login,
					API_Server_Password, Key);
			security_token = authenticator.getToken();
		} catch (BridgeProxyException e) {
			log.config("authentication failed" + e.getMessage());
			throw e;
		}

	}
	/**
	 * Uses eventSink and connectionManager, which start creates, so it needs start to have run.
	 * The pump is stopped first, then the configured login is logged out at the authentication
	 * endpoint, and the pool is shut down last.
	 */
	public void stop() throws Exception {
		
		log.info("Bridgeproxy - stop");
		
		eventSink.stopPump();

		authenticator.Disconnect(API_Server + "/"
				+ Authentication_service_endpoint, API_Server_Login);
		
		connectionManager.shutdown();
		
		
	}

	/**
	 * Creates the authenticator and keeps the adaptor. No network work happens until start is
	 * called.
	 */
	public BridgeProxyImpl(RalmeZaAdobeConnectAdaptor listener) {
		
		authenticator = new BridgeProxyAuthenticationManagerImpl(httpClient);

		this.listener = listener;
	}
	
	/**
	 * Stops the event pump when the object is collected.
	 */
	@Override
	protected void finalize() {
		
		eventSink.stopPump();
		
	}
	
	/**
	 * Builds the login URL as api_server + '/' + endpoint; for example, server srv and endpoint
	 * auth give srv/auth. It then calls connectv2 with the fixed application id. Any exception
	 * from the login is logged and rethrown as a BridgeProxyException with code 1 and the cause's
	 * message appended.
	 */
	public void authenticate_with_api_server(String api_server,
			String endpoint, String Login, String Password, String Key)
			throws BridgeProxyException {

		log.info("authenticate_with_api_server");

		// authenticate with API server
		String URL = api_server + '/' + endpoint;

		try {
			authenticator.connectv2(URL, CONNECT_APP_ID, Login, Password,
					Key);
		} catch (Exception e1) {
			log.log(Level.INFO, "error authenticating", e1);
			throw new BridgeProxyException(1,
					"authentication failed\r\n" + e1.getMessage());
		}

	}

	/**
	 * Each setting is read with an empty-string default, so a missing property becomes "" rather
	 * than null.
	 */
	public void configure(Properties config) throws Exception {

		API_Server = config.getProperty(
				"m1.connect.telephony.api_server", "");

		Events_Service_Endpoint = config.getProperty(
				"m1.connect.telephony.events_service_endpoint", "");

		Authentication_service_endpoint = config.getProperty(
				"m1.connect.telephony.authentication_service_endpoint", "");

		API_Server_Login = config.getProperty(
				"m1.connect.telephony.api_server.login", "");
		
		String hostAddress = "";
		// If the local host lookup fails, the exception is swallowed and hostAddress stays empty.
		try {
			InetAddress addr = InetAddress.getLocalHost();
			hostAddress = addr.getHostAddress();
		} catch (Exception e) {}
		
		API_Server_Login = API_Server_Login + '@' + hostAddress;

		API_Server_Password = config.getProperty(
				"m1.connect.telephony.api_server.password", "");

		Audio_service_endpoint = config.getProperty(
				"m1.connect.telephony.audio_service_endpoint", "");

		Key = config.getProperty("m1.connect.telephony.api_server.key", "");

		// An empty key is replaced by a newly generated one, so in that case the key changes every
		// time configure runs.
		if (Key == null) {
			storeAndGenerateNewKey(config);
		} else if (Key.equals("")) {
			storeAndGenerateNewKey(config);
		}
	}

	/**
	 * Replaces Key with a fresh value from generateNewKey.
	 */
	private void storeAndGenerateNewKey(Properties config)
			throws FileNotFoundException {

		Key = this.generateNewKey();
		
	}

	/**
	 * A random UUID in its standard 36-character text form.
	 */
	private String generateNewKey() {
		return UUID.randomUUID().toString();
	}

	
	/**
	 * Asks the bridge to call the participant's phone number into their room, sending the name,
	 * the initial mute state and the role as the integer user type. Only a negative status in the
	 * reply throws, with the whole reply text as the message.
	 */
	@Override
	public void dialOut(Participant part) throws BridgeProxyException {

		log.info("Bridge proxy - dialOut");
		
		XMLAudioMessage msg = new XMLAudioMessage(BridgeProxyCommands.DIAL_OUT);
		msg.addCommandParameter("room", part.getRoomNumber());
		msg.addCommandParameter("phone_number", part.getPhoneNumber());
		// put in private id, because this is the correlation id we use
		msg.addCommandParameter("private_id", part.getId());
		msg.addCommandParameter("name", part.getUserName());
		msg.addCommandParameter("muted", Boolean.toString(part.isMuted()));
		msg.addCommandParameter("role", Integer.toString(part.getUserType()));
				
		String response = sendXML2APIServer(msg.getRoot(), API_Server + "/"
				+ Audio_service_endpoint, security_token);

		XMLAudioMessage xmlResponse = new XMLAudioMessage(response);
		if (xmlResponse.getResponseStatus() < 0) {
			throw new BridgeProxyException(xmlResponse.getResponseStatus(),
					response);
		}

	}
	/**
	 * Ends the room's conference on the bridge, where a negative reply status throws with the
	 * reply text. The state manager's conference entry is not changed here.
	 */
	@Override
	public void endConference(Conference conference)
			throws BridgeProxyException {

		log.info("Bridge proxy - endConference");
		
		XMLAudioMessage msg = new XMLAudioMessage(BridgeProxyCommands.END_CONFERENCE);
		msg.addCommandParameter("room", conference.getRoomId());
		
		String response = sendXML2APIServer(msg.getRoot(), API_Server + "/"
				+ Audio_service_endpoint, security_token);

		XMLAudioMessage xmlResponse = new XMLAudioMessage(response);
		if (xmlResponse.getResponseStatus() < 0) {
			throw new BridgeProxyException(xmlResponse.getResponseStatus(),
					response);
		}

	}

	/**
	 * Disconnects one call, identified by the bridge-assigned participant id together with the
	 * room. A negative reply status throws.
	 */
	@Override
	public void hangUp(Participant part) throws BridgeProxyException {

		log.info("Bridge proxy - hangUp");
		
		XMLAudioMessage msg = new XMLAudioMessage(BridgeProxyCommands.HANG_UP);
		msg.addCommandParameter("participant_id", part.getBridgeId());
		msg.addCommandParameter("room", part.getRoomNumber());

		String response = sendXML2APIServer(msg.getRoot(), API_Server + "/"
				+ Audio_service_endpoint, security_token);
		

		XMLAudioMessage xmlResponse = new XMLAudioMessage(response);
		if (xmlResponse.getResponseStatus() < 0) {
			throw new BridgeProxyException(xmlResponse.getResponseStatus(),
					response);
		} 

	}

	/**
	 * Maps TALKER_NOTIFY and MUTE to room-wide commands, comparing options by toString. The value
	 * must be exactly "true", case-sensitive, to enable or mute; any other value disables or
	 * unmutes. Any other option is logged and nothing is sent. The reply is not checked, so only a
	 * failed post or a non-200 HTTP status throws.
	 */
	public void setOption(Conference conf, ConferenceOption option, String value)
			throws BridgeProxyException {

		log.info("Bridge proxy - setOption conf");
		
		XMLAudioMessage msg = null;

		if (option.toString().equals(ConferenceOption.TALKER_NOTIFY.toString())) {

			if (value.equals("true")) {
				msg = new XMLAudioMessage(BridgeProxyCommands.ENABLE_TALKER_NOTIFY);
			} else {
				msg = new XMLAudioMessage(BridgeProxyCommands.DISABLE_TALKER_NOTIFY);
			}
			msg.addCommandParameter("room", conf.getRoomId());

		} else if (option.toString().equals(ConferenceOption.MUTE.toString())) {
			if (value.equals("true")) {
				msg = new XMLAudioMessage(BridgeProxyCommands.MUTE_ALL);
				msg.addCommandParameter("room", conf.getRoomId());
			} else {
				msg = new XMLAudioMessage(BridgeProxyCommands.UN_MUTE_ALL);
				msg.addCommandParameter("room", conf.getRoomId());
			}
		} else {
			log.info("setOption - conference option " + option.toString()
					+ " not handled, ignoring ");
			return;
		}

		sendXML2APIServer(msg.getRoot(), API_Server + "/"
				+ Audio_service_endpoint, security_token);
	}

	/**
	 * Builds one command for MUTE, HOLD or MIC_LEVEL, matching option names and values without
	 * regard to case, then adds the room and the bridge participant id and posts it. Replies are
	 * not checked. An unrecognised option is logged and nothing is sent.
	 */
	public void setOption(Participant part, UserOption option, String value)
			throws BridgeProxyException {

		List<XMLAudioMessage> messages = new LinkedList<XMLAudioMessage>();

		log.info("Bridge proxy - setOption part");
		
		if (option.name().equalsIgnoreCase(UserOption.MUTE.toString())) {

			if (value.equalsIgnoreCase("true")) {
				messages.add(new XMLAudioMessage(BridgeProxyCommands.MUTE_PARTICIPANT));
			} else {
				messages.add(new XMLAudioMessage(BridgeProxyCommands.UN_MUTE_PARTICIPANT));
			}

		} else if (option.name().equalsIgnoreCase(UserOption.HOLD.toString())) {

			if (value.equalsIgnoreCase("true")) {
				messages.add(new XMLAudioMessage(BridgeProxyCommands.HOLD_PARTICIPANT));
			} else {
				messages.add(new XMLAudioMessage(BridgeProxyCommands.UN_HOLD_PARTICIPANT));
			}

		} else if (option.toString().equalsIgnoreCase(
				UserOption.MIC_LEVEL.toString())) {

			// high and low are passed through unchanged and normal is sent as medium. Any other
			// value sends SET_VOLUME with no level parameter.
			XMLAudioMessage msg = new XMLAudioMessage(BridgeProxyCommands.SET_VOLUME);

			if (value.equalsIgnoreCase("high")) {
				msg.addCommandParameter("level", "high");
			} else if (value.equalsIgnoreCase("low")) {
				msg.addCommandParameter("level", "low");
			} else if (value.equalsIgnoreCase("normal")) {
				msg.addCommandParameter("level", "medium");
			}

			messages.add(msg);

		} else {
			
			log.info("Bridge proxy - setOption part - un recognized option " + option.toString());
			return;
			
		}

		// Every branch that reaches this point has added exactly one message, so this loop posts a
		// single command.
		for(XMLAudioMessage msg : messages)
		{
			// add the required params for the command to work
			msg.addCommandParameter("room", part.getRoomNumber());
			msg.addCommandParameter("participant_id", part.getBridgeId());
			sendXML2APIServer(msg.getRoot(), API_Server + "/"
					+ Audio_service_endpoint, security_token);
		}

	}

	/**
	 * Only a reply with SUCCESS status marks the Conference active and adds it to the state
	 * manager. Any other status throws with that status code and an empty message, and the
	 * conference is not recorded.
	 */
	@Override
	public Conference startConference(String roomId,
			String hostPin, String connectId) throws BridgeProxyException {

		log.info("Bridge proxy - startConference");
		
		// The room's audio topic is subscribed before the start command is sent, so the pump is
		// already listening when the bridge starts the room.
		startReceivingRoomEvents(roomId);

		XMLAudioMessage msg = new XMLAudioMessage(BridgeProxyCommands.START_CONFERENCE);
		msg.addCommandParameter("room", roomId);
		msg.addCommandParameter("host_pin", hostPin);

		Conference conf = new Conference(roomId, hostPin);
		conf.setConnectId(connectId);
		
		String result = sendXML2APIServer(msg.getRoot(), API_Server + "/"
				+ Audio_service_endpoint, security_token);

		XMLAudioMessage resMes = new XMLAudioMessage(result);
		int status = resMes.getResponseStatus();
		if (status != Status.SUCCESS.intValue()) {
			log.info("start conference failed. Bridge returned " + status);
			throw new BridgeProxyException(status, "");
		} 
		
		conf.setActive(true);
		// The state manager is reached through the event pump's adaptor, which is another reason
		// this method needs start to have run.
		eventSink.connectAdaptor.getStateManager().addConference(conf);

		return conf;

	}
	
	/**
	 * Starts a named recording for the room; a negative reply status throws with the reply text.
	 */
	@Override
	public void startRecording(Conference conf, String recordingName)
			throws BridgeProxyException {
		
		log.info("Bridge proxy - startRecording");

		XMLAudioMessage msg = new XMLAudioMessage(BridgeProxyCommands.START_RECORDING);
		msg.addCommandParameter("room", conf.getRoomId());
		msg.addCommandParameter("name", recordingName );

		String response = sendXML2APIServer(msg.getRoot(), API_Server + "/"
				+ Audio_service_endpoint, security_token);
		

		XMLAudioMessage xmlResponse = new XMLAudioMessage(response);
		if (xmlResponse.getResponseStatus() < 0) {
			throw new BridgeProxyException(xmlResponse.getResponseStatus(),
					response);
		} 

	}
	/**
	 * Stops the room's recording; a negative reply status throws with the reply text.
	 */
	@Override
	public void stopRecording(Conference conf) throws BridgeProxyException {
		
		log.info("Bridge proxy - stopRecording");

		XMLAudioMessage msg = new XMLAudioMessage(BridgeProxyCommands.STOP_RECORDING);
		msg.addCommandParameter("room", conf.getRoomId());

		String response = sendXML2APIServer(msg.getRoot(), API_Server + "/"
				+ Audio_service_endpoint, security_token);

		XMLAudioMessage xmlResponse = new XMLAudioMessage(response);
		if (xmlResponse.getResponseStatus() < 0) {
			throw new BridgeProxyException(xmlResponse.getResponseStatus(),
					response);
		} 

	}
	

	/**
	 * Null arguments are sent as empty strings. A non-zero status becomes
	 * BridgeInfoValidationException, with one reason code per flagged field: TOLL_FREE for the room,
	 * DIRECT_DIAL for the DID, HOST_PIN and ENTRY_CODE. Several reasons can be added together.
	 */
	@Override
	public void validateRoomInfo(String roomNo, String did, String hostPin,
			String entryCode) throws InterruptedException, BridgeProxyException, BridgeInfoValidationException {

		log.info("Bridge proxy - validateRoomInfo");
		
		try {

			// Nulls are replaced with empty strings so that each parameter is sent with a value.
			if (roomNo == null) {
				roomNo = "";
			}

			if (did == null) {
				did = "";
			}

			if (hostPin == null) {
				hostPin = "";
			}

			if (entryCode == null) {
				entryCode = "";
			}

			XMLAudioMessage msg = new XMLAudioMessage(BridgeProxyCommands.VALIDATE_ROOM_INFO);
			msg.addCommandParameter("room", roomNo);
			msg.addCommandParameter("did_number", did);
			msg.addCommandParameter("host_pin", hostPin);
			msg.addCommandParameter("security_code", entryCode);

			String response = sendXML2APIServer(msg.getRoot(), API_Server + "/"
					+ Audio_service_endpoint, security_token);
			XMLAudioMessage validationResponse = new XMLAudioMessage(response);
			log.info(response);
			// Any status other than SUCCESS builds a single exception with one reason for each
			// field the reply flags. If the reply flags no field, the exception carries no
			// reasons.
			if (validationResponse.getResponseStatus() != Status.SUCCESS.intValue()) {
				BridgeInfoValidationException err = new BridgeInfoValidationException(
						"Invalid data for room specified.");
				if (validationResponse.hasInvalidRoomNumber()) {
					err.addReason(BridgeInfoValidationException.TOLL_FREE);
					log.info("invalid room number");
				}
				if (validationResponse.hasInvalidHostPin()) {
					err.addReason(BridgeInfoValidationException.HOST_PIN);
					log.info("invalid pin");
				}
				if (validationResponse.hasInvalidDIDNumber()) {
					log.info("invalid DID");
					err.addReason(BridgeInfoValidationException.DIRECT_DIAL);
				}
				if (validationResponse.hasInvalidEntryPin()) {
					log.info("invalid entry code");
					err.addReason(BridgeInfoValidationException.ENTRY_CODE);
				}
				throw err;
			}
			log.info("info supplied was correct");
		}
		catch (BridgeInfoValidationException e)
		{
			// Rethrown unchanged so that the generic handler below does not wrap it.
			throw e;
		} 
		catch (Exception e) {
			// Every other failure, including a BridgeProxyException from the post, becomes a
			// BridgeProxyException with code -1 and the original exception as its cause.
			log.log(Level.INFO, "recieved an exception", e);
			throw new BridgeProxyException(-1, "room validation failed", e);
		}

	}

	/**
	 * Subscribes the pump to the topic audio:<room>; for example, room 1234 gives audio:1234.
	 */
	public void startReceivingRoomEvents(String room) {

		eventSink.Register("audio:" + room);

	}

	/**
	 * Registers the id for control commands on the control endpoint. A non-SUCCESS status and a
	 * failed post both surface as BridgeProxyException, which is caught here and only logged as a
	 * warning.
	 */
	public void registerForControlEvents(String id) throws BridgeProxyException {
		XMLControlMessage msg = new XMLControlMessage(BridgeProxyCommands.REGISTER_FOR_CONTROL_COMMANDS);
		msg.addCommandParameter("id", id);
		try {
			String response = sendXML2APIServer(msg.getRoot(), API_Server + "/"
					+ BridgeProxyImpl.Control_service_endpoint, security_token);
			XMLControlMessage return_msg = new XMLControlMessage(response);
			int status = return_msg.getResponseStatus();
			if (status != Status.SUCCESS.intValue()) {
				throw new BridgeProxyException(status, "");
			} 
		} catch (BridgeProxyException e) {
			log.warning("registerForControlEvents - tried to register for control commands but an exception occured");
		}

	}

	public void unRegisterForControlevents() {

	}
	
	/**
	 * Removes the audio:<room> subscription that startReceivingRoomEvents added.
	 */
	public void stopReceivingRoomEvents(String room) {
		
		eventSink.Unregister("audio:" + room);

	}

	/**
	 * Posts the element as pretty-printed UTF-8 XML, with a matching Content-type header. A
	 * non-null token is added as the query parameter "?token=...", and a null token sends none. A
	 * status other than 200 throws BridgeProxyException carrying that HTTP status as its code; a
	 * post that gets no answer throws it with code -1.
	 */
	public String sendXML2APIServer(Element root, String strURL,
			String security_token) throws BridgeProxyException {

		// the token is kept out of the log
		String logURL = strURL;

		if (security_token != null) {
			strURL = strURL + "?token=" + security_token;
		}

		PostMethod post = new PostMethod(strURL);

		String response = "";
		try {
			log.info("posting xml to " + logURL);
			XMLOutputter op = new XMLOutputter();
			Format fmt = Format.getPrettyFormat();
			fmt.setEncoding("UTF-8");
			op.setFormat(fmt);
			String content = op.outputString(root);
			log.config("posting content " + content);
			post.setRequestBody(content);
			post.setRequestHeader("Content-type",
					"application/xml; charset=UTF-8");
		} catch (Exception e) {

			// A serialisation failure is only printed. The post below still runs with whatever
			// body and header were set before the failure.
			e.printStackTrace();

		}

		try {
			// Runs on the pooled client that start created.
			int result = httpClient.executeMethod(post);
			if (result != 200) {

				throw new BridgeProxyException(result,
						"XML post to API server failed");

			}
		} catch (HttpException e) {
			e.printStackTrace();
			throw new BridgeProxyException(-1, "XML post to API server failed", e);
		} catch (IOException e) {
			e.printStackTrace();
			throw new BridgeProxyException(-1, "XML post to API server failed", e);
		} finally {
			try {
				// The body is read even after a non-200 status, but the exception thrown above
				// still propagates, so callers only get a body back when the status is 200.
				response = post.getResponseBodyAsString();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Hands the connection back to the multithreaded manager; without this call the pool
			// would run out of connections.
			post.releaseConnection();
		}

		return response;

	}

	/**
	 * Ends subconference mode for the room; a negative reply status throws with the reply text.
	 */
	@Override
	public void end_subconferences(Conference conf) throws BridgeProxyException {
		
		log.info("Bridge proxy - end_subconferences");
		
		XMLAudioMessage msg = new XMLAudioMessage(BridgeProxyCommands.END_SUBCONFERENCE_MODE);
		msg.addCommandParameter("room", conf.getRoomId());

		String response = sendXML2APIServer(msg.getRoot(), API_Server + "/"
				+ Audio_service_endpoint, security_token);
		

		XMLAudioMessage xmlResponse = new XMLAudioMessage(response);
		if (xmlResponse.getResponseStatus() < 0) {
			throw new BridgeProxyException(xmlResponse.getResponseStatus(),
					response);
		}

	}

	/**
	 * Moves one participant, identified by bridge id, into a subconference of the room. A negative
	 * reply status throws.
	 */
	@Override
	public void move_participant_to_location(Conference conf, String location,
			Participant part) throws BridgeProxyException {
		
		log.info("Bridge proxy - move_participant_to_location");

		XMLAudioMessage msg = new XMLAudioMessage(BridgeProxyCommands.MOVE_PARTICIPANT_TO_SUBCONF);
		msg.addCommandParameter("room", conf.getRoomId());

		// main is sent as the bridge's subconference 0; any other location string is sent as
		// given, so 2 stays 2.
		if (location.equals("main")) {
			location = "0";
		}

		msg.addCommandParameter("subconference", location);
		msg.addCommandParameter("participant_id", part.getBridgeId());

		String response = sendXML2APIServer(msg.getRoot(), API_Server + "/"
				+ Audio_service_endpoint, security_token);

		XMLAudioMessage xmlResponse = new XMLAudioMessage(response);
		if (xmlResponse.getResponseStatus() < 0) {
			throw new BridgeProxyException(xmlResponse.getResponseStatus(),
					response);
		}

	}

	/**
	 * Switches the room into subconference mode, always requesting mode admin. A negative reply
	 * status throws.
	 */
	@Override
	public void start_sub_conferences(Conference conf, String mode)
			throws BridgeProxyException {

		log.info("Bridge proxy - start_sub_conferences");
		
		XMLAudioMessage msg = new XMLAudioMessage(BridgeProxyCommands.START_SUB_CONFERENCES);
		msg.addCommandParameter("room", conf.getRoomId());
		msg.addCommandParameter("mode", "admin");

		String response = sendXML2APIServer(msg.getRoot(), API_Server + "/"
				+ Audio_service_endpoint, security_token);

		XMLAudioMessage xmlResponse = new XMLAudioMessage(response);
		if (xmlResponse.getResponseStatus() < 0) {
			throw new BridgeProxyException(xmlResponse.getResponseStatus(),
					response);
		}

	}

	/**
	 * Only entries whose call_state is "connected" are returned. A host gets the moderator type and
	 * everyone else the participant type. A non-zero status throws, and every exception is logged
	 * and then rethrown.
	 */
	@Override
	public List<Participant> getParticipantList(String roomNo) throws Exception {
		
		log.info("Bridge proxy - getParticipantList");
		
		ArrayList al = new ArrayList<Participant>();

		try {

			// A null room is sent as an empty string.
			if (roomNo == null) {
				roomNo = "";
			}

			XMLAudioMessage msg = new XMLAudioMessage(BridgeProxyCommands.GET_PARTICIPANT_LIST);
			msg.addCommandParameter("room", roomNo);

			String response = sendXML2APIServer(msg.getRoot(), API_Server + "/"
					+ Audio_service_endpoint, security_token);
			XMLAudioMessage participantListResponse = new XMLAudioMessage(
					response);
			log.info(response);
			if (participantListResponse.getResponseStatus() != Status.SUCCESS.intValue()) {
				throw new BridgeProxyException(participantListResponse
						.getResponseStatus(), response);
			}
			List l = participantListResponse.getParticipantList();
			// The room's Conference, looked up with the same room string that was sent, is
			// attached to each participant.
			Conference conf = eventSink.connectAdaptor.getStateManager()
					.getConferenceByRoomNumber(roomNo);
			for (int i = 0; i < l.size(); i++) {
				Element el = (Element) l.get(i);

				
				String call_state = el.getChildText("call_state");
				if (call_state.equals("connected")) {
					String pId = el.getAttributeValue("participant_id");
					String pNumber = el.getChildText("dial_in_number");
					String muted = el.getChildText("muted");
					String onHold = el.getChildText("holding");
					String name = el.getChildText("name");
					String isHost = el.getChildText("is_host");
					String telephonyId = "" ;
					// When private_id is absent, getChildText returns null, and the participant id
					// below is left unset.
					try {
						telephonyId = el.getChildText("private_id");
					}
					catch( Exception e) {
						
					}
					Participant p = new Participant();
					p.setBridgeId(pId);
					
					// Each flag is true only for the text "true", in any case; every other text
					// counts as false.
					if (onHold.equalsIgnoreCase("true")) {
						p.setHold(true);
					} else {
						p.setHold(false);
					}
					if (muted.equalsIgnoreCase("true")) {
						p.setMuted(true);
					} else {
						p.setMuted(false);
					}
					p.setUserName(name);
					p.setPhoneNumber(pNumber);
					p.setConfId(conf);
					p.setRoomNumber(roomNo);
					if (isHost.equalsIgnoreCase("true")) {
						p.setUserType(ConnectDataType.Participant.MODERATOR_TYPE);
					} else {
						p.setUserType(ConnectDataType.Participant.PARTICIPANT_TYPE);
					}
					
					p.setConnected(true);
					
					// Only a non-empty private_id replaces the Participant's id. This matches the
					// private_id that dialOut sends from getId, which lets the two be correlated.
					if (telephonyId != null && !telephonyId.isEmpty() && !telephonyId.equalsIgnoreCase("")) {
						p.setId(telephonyId);
					}

					
					al.add(p);
				}
				
			}
			return al;
		} catch (Exception e) {
			log.log(Level.INFO, "recieved an exception", e);
			throw e;
		}

	}

	/**
	 * Wraps the element in a new Document, writes it to bytes in the default compact format, and
	 * logs its text form.
	 */
	private byte[] docToByteArray(Element elem) throws IOException {

		Document doc = new Document(elem);
		ByteArrayOutputStream os = new ByteArrayOutputStream();

		XMLOutputter op = new XMLOutputter();
		op.output(doc, os);

		log.info(op.outputString(elem));

		return os.toByteArray();

	}

	/**
	 * Sends a DTMF command string to one participant. The reply is only logged, and a failed post
	 * is passed straight to the caller.
	 */
	private void sendDTMFCommand(String roomId, String pId, String cmd)
			throws BridgeProxyException {

		XMLAudioMessage msg = new XMLAudioMessage(BridgeProxyCommands.SEND_DTMF_COMMAND);
		msg.addCommandParameter("room", roomId);
		msg.addCommandParameter("participant_id", pId);
		msg.addCommandParameter("command", cmd);

		try {
			String response = sendXML2APIServer(msg.getRoot(), API_Server + "/"
					+ Audio_service_endpoint, security_token);

			log.info(response);
			// we do not parse what comes back here.
		} catch (BridgeProxyException e) {
			throw e;
		}
	}

	private void closeRoomViaControlChannel(String string) {

	}

	/**
	 * Sends the command only while the authenticator reports a live login. Otherwise it logs a
	 * warning and returns normally without throwing. The reply is not checked.
	 */
	@Override
	public void decreaseVolume(String roomNo, String participantId)
			throws BridgeProxyException {

		log.info("Bridge proxy - decreaseVolume");
		if (this.getAuthenticator().isAuthenticated()) {
			XMLAudioMessage msg = new XMLAudioMessage(BridgeProxyCommands.DECREASE_VOLUME);
			msg.addCommandParameter("room", roomNo);
			msg.addCommandParameter("participant_id", participantId);
			sendXML2APIServer(msg.getRoot(), API_Server + "/"
					+ Audio_service_endpoint, security_token);
		} else {
			log
					.warning("Bridge proxy - decreaseVolume - not sending message because we are not authenticated with the backend server");
		}

	}

	/**
	 * Uses the same login guard and behaviour as decreaseVolume, but sends the increase command.
	 */
	@Override
	public void increaseVolume(String roomNo, String participantId)
			throws BridgeProxyException {

		log.info("Bridge proxy - increaseVolume");
		if (this.getAuthenticator().isAuthenticated()) {
			XMLAudioMessage msg = new XMLAudioMessage(BridgeProxyCommands.INCREASE_VOLUME);
			msg.addCommandParameter("room", roomNo);
			msg.addCommandParameter("participant_id", participantId);
			sendXML2APIServer(msg.getRoot(), API_Server + "/"
					+ Audio_service_endpoint, security_token);
		} else {
			log
					.warning("Bridge proxy - increaseVolume - not sending message because we are not authenticated with the backend server");
		}

	}

	/**
	 * Moves each participant to subconference 0 through move_participant_to_location. A failure
	 * for one participant is logged with its id, and the loop goes on with the rest, so this
	 * method throws nothing.
	 */
	public void moveAllToMainConf(Conference conf, Participant[] participants) {

		for (int i = 0; i < participants.length; i++) {
			try {
				this.move_participant_to_location(conf, "main", participants[i]);
			} catch (BridgeProxyException e) {
				log.config("could not move participant "
						+ participants[i].getId()
						+ " back to the main conference. " + e.getMessage());
			}

		}

	}

	/**
	 * Queries a recording's status and maps it without regard to case. completed returns the mp3
	 * URL from the reply, active throws RecordingInProgressException, error and cancelled throw
	 * RecordingNotFoundException with the ref, and any other text throws a plain Exception. A
	 * reply with no status also throws a plain Exception.
	 */
	public String getRecordingFTPURL(String room, String ref)
			throws RecordingNotFoundException, RecordingInProgressException,
			Exception {
		
		
		
		log.info("Bridge proxy - getRecordingFTPURL, room = " + room + "ref=" + ref);
		
		XMLAudioMessage msg = new XMLAudioMessage(BridgeProxyCommands.GET_RECORDING_STATUS);
		msg.addCommandParameter("room", room);
		msg.addCommandParameter("recording_id", ref);
		String response = sendXML2APIServer(msg.getRoot(),
				API_Server + "/" + Audio_service_endpoint, security_token);
		msg = new XMLAudioMessage(response);
		String status = msg.getRecordingStatusFromRecordingStatusResponse();
		if (status != null) {
			if (status.equalsIgnoreCase("completed")) {
				return msg.getMp3URLFromRecordingStatusResponse();
			} else if (status.equalsIgnoreCase("active")) {
				throw new RecordingInProgressException();
			} else if (status.equalsIgnoreCase("error")) {
				throw new RecordingNotFoundException(ref);
			} else if (status.equalsIgnoreCase("cancelled")) {
				throw new RecordingNotFoundException(ref);
			} else {
				throw new Exception("unknown status ");
			}

		} else {
			throw new Exception(
					"no status parameter in recording_status response");
		}

	}

	/**
	 * Returns the raw reply text for the id from the control endpoint. A failed post is rethrown
	 * as a plain Exception carrying only the message, so the status code is dropped.
	 */
	public String getControlMessages(String id) throws Exception {

		XMLControlMessage msg = new XMLControlMessage(BridgeProxyCommands.GET_CONTROL_COMMANDS);
		msg.addCommandParameter("id", id);
		try {
			String response = sendXML2APIServer(msg.getRoot(), API_Server + "/"
					+ BridgeProxyImpl.Control_service_endpoint, security_token);
			log.info("getControlMessages returned " + response);
			return response;
		} catch (BridgeProxyException e) {
			throw new Exception(e.getMessage());
		}
	}

	/**
	 * Mutes the whole room. The reply is only logged, and failures lose their status code when
	 * rethrown as a plain Exception.
	 */
	public void muteAll(String room) throws Exception {

		XMLAudioMessage msg = new XMLAudioMessage(BridgeProxyCommands.MUTE_ALL);
		msg.addCommandParameter("room", room);
		try {
			String response = sendXML2APIServer(msg.getRoot(), API_Server + "/"
					+ Audio_service_endpoint, security_token);
			log.info("mute all returned " + response);

		} catch (BridgeProxyException e) {
			throw new Exception(e.getMessage());
		}

	}

	/**
	 * Pushes the server key and the three configuration texts to the control endpoint in one
	 * command; the reply is only logged.
	 */
	public void sendConfigFileContents(String configContents,
			String telephonySettingsContents,
			String telephonyCapabilitiesContents) throws Exception {

		XMLControlMessage msg = new XMLControlMessage(BridgeProxyCommands.PUT_CONFIG_FILE_CONTENTS);
		msg.addCommandParameter("server_key", this.Key);
		msg.addCommandParameter("telephony_settings",
				telephonySettingsContents);
		msg.addCommandParameter("telephony_capabilities",
				telephonyCapabilitiesContents);
		msg.addCommandParameter("m1_config", configContents);
		try {
			String response = sendXML2APIServer(msg.getRoot(), API_Server + "/"
					+ BridgeProxyImpl.Control_service_endpoint, security_token);
			log.info("getControlMessages returned " + response);

		} catch (BridgeProxyException e) {
			throw new Exception(e.getMessage());
		}

	}

	public String getKey() {
		return Key;
	}


	/**
	 * Reads the number, location, type and language attributes of each access-number element into
	 * an AccessNumberType, keeping the order of the reply. The reply status is not checked here.
	 */
	public List<AccessNumberType> getAccessNumbers(String roomNumber) throws Exception {
		List accessNumbers = new ArrayList<AccessNumberType>();
		XMLAudioMessage msg = new XMLAudioMessage(BridgeProxyCommands.GET_ACCESS_NUMBERS);
		msg.addCommandParameter("room", roomNumber);
		try {
			String response = sendXML2APIServer(msg.getRoot(), API_Server + "/"
					+ Audio_service_endpoint, security_token);
			log.info("getControlMessages returned " + response);
			XMLAudioMessage accessNumberListResponse = new XMLAudioMessage(
					response);
			List l = accessNumberListResponse.getAccessNumberList();
			
			for (int i = 0; i < l.size(); i++) {
				Element el = (Element) l.get(i);
				String accessNumber = el.getAttributeValue("number"); 
				String location = el.getAttributeValue("location");
				String type = el.getAttributeValue("type");
				String language = el.getAttributeValue("language");
				AccessNumberType an = new AccessNumberType(location,
						type, accessNumber, language);
				
				accessNumbers.add(an);
				
			}

			return accessNumbers;

		} catch (BridgeProxyException e) {
			throw new Exception(e.getMessage());
		}
	}


	/**
	 * Asks for the conference state and returns its out-dial flag when the status is SUCCESS. Any
	 * other status throws a BridgeProxyException with that code and an empty message.
	 */
	public boolean determineIfDialoutAllowedForRoom(String room)
			throws Exception {

		XMLAudioMessage msg = new XMLAudioMessage(BridgeProxyCommands.GET_CONFERENCE_STATE);
		msg.addCommandParameter("room", room);

		String response = sendXML2APIServer(msg.getRoot(), API_Server + "/"
				+ Audio_service_endpoint, security_token);
		log.info("get conference state returned " + response);
		XMLAudioMessage confState = new XMLAudioMessage(response);

		if (confState.getResponseStatus() == Status.SUCCESS.intValue()) {
			return confState.isOutDialEnabledOnConferenceState();
		}

		throw new BridgeProxyException(confState.getResponseStatus(), "");
	}

	/**
	 * Queries the bridge for all requested dial-outs in one command, then matches each requested
	 * private id against the dialout elements in the reply. A CONNECTED entry for a participant
	 * known to the state manager updates its bridge id, mute flag and connected flag, makes it the
	 * conference's audio host when its role is HOST, and maps it to connected. Any other status
	 * maps it to ringing. Ids missing from the reply are left out of the map, and a non-SUCCESS
	 * status gives an empty map.
	 */
	@SuppressWarnings("unchecked")
	public Map<Participant, String> getDialoutStatus(Conference conf,
			String[] privateIds) throws BridgeProxyException {
		
		

		Map dialOutsStatusForRoom = new HashMap<Participant, String>();

		boolean participantStatusInResponse = false;
		String room = conf.getRoomId();

		XMLAudioMessage msg = new XMLAudioMessage(BridgeProxyCommands.GET_DIAL_OUT_STATUS);
		msg.addCommandParameter("room", room);

		// Adds one dialout element carrying a private_id attribute per requested id; for example,
		// ids a and b add two elements.
		for (String pId : privateIds) {
			msg.addElementAttribute("dialout", "private_id", pId);
		}

		String response = sendXML2APIServer(msg.getRoot(), API_Server + "/"
				+ Audio_service_endpoint, security_token);
		log.info("getDialoutStatus returned" + response);
		XMLAudioMessage dialoutStatus = new XMLAudioMessage(response);

		if (dialoutStatus.getResponseStatus() == Status.SUCCESS.intValue()) {

			Element dialoutStatusElement = dialoutStatus.getRoot().getChild(
					"api_response").getChild("dialout_status");
			
			// The reply must name the same room; otherwise no entries are read and the map stays
			// empty.
			if (dialoutStatusElement.getAttribute("room").getValue().equals(room)) {

				List<Element> dialouts = dialoutStatusElement.getChildren();
				for (String privateId : privateIds) {

					participantStatusInResponse = false;
					Participant p = eventSink.connectAdaptor.getStateManager()
							.getParticipant(privateId);

					for (Element e : dialouts) {

						if (e.getAttributeValue("private_id")
								.equals(privateId)) {
							participantStatusInResponse = true;

							// For ids a and b, where the reply shows a as CONNECTED and b with any
							// other status, the map holds a's participant mapped to connected and
							// b's participant mapped to ringing.
							if (e.getAttributeValue("status").equals(
									"CONNECTED")) {

								if (p != null) {
									p.setBridgeId(e
											.getAttributeValue("participant_id"));
									
									if (e.getAttributeValue("role").equals("HOST")) {
										conf.setAudioHostId(p.getBridgeId());
									}
									
									try {
										// Only the text "true", in any case, sets muted; a missing
										// attribute gives false.
										Boolean muted = Boolean
												.parseBoolean(e
														.getAttributeValue("muted"));
										p.setMuted(muted);
									} catch (Exception e1) {

									}
									p.setConnected(true);

									dialOutsStatusForRoom.put(p,
											"connected");
								}
								
							} else {
								dialOutsStatusForRoom.put(p,
										"ringing");
							}
						}
					}

				}

			}

		}
		

		return dialOutsStatusForRoom;

	}

	/**
	 * Refreshes mute and hold on the given Participant in place from
	 * api_response/participant_state in the reply, and returns the same object. On any status
	 * other than SUCCESS, the participant is returned unchanged.
	 */
	public Participant updateParticipantStatus(Participant part)
			throws Exception {

		XMLAudioMessage msg = new XMLAudioMessage(BridgeProxyCommands.GET_PARTICIPANT_STATUS);
		msg.addCommandParameter("room", part.getRoomNumber());
		msg.addCommandParameter("participant_id", part.getBridgeId());

		String response = sendXML2APIServer(msg.getRoot(), API_Server + "/"
				+ Audio_service_endpoint, security_token);
		log.info("get participant state returned " + response);
		XMLAudioMessage pState = new XMLAudioMessage(response);
		if (pState != null && pState.getResponseStatus() == Status.SUCCESS.intValue()) {
			// parseBoolean gives true only for the text "true", in any case.
			Boolean muted = Boolean.parseBoolean(pState.getRoot().getChild(
					"api_response").getChild("participant_state").getChild(
					"muted").getText());
			part.setMuted(muted);
			Boolean hold = Boolean.parseBoolean(pState.getRoot().getChild(
					"api_response").getChild("participant_state").getChild(
					"holding").getText());

			part.setHold(hold);
			return part;
		}
		log
				.info("not updating participant state because response from server was invalid");
		return part;
	}

	/**
	 * Tells the bridge which id belongs to a bridge participant: audio_id carries the bridge id
	 * and participant_id carries the Participant's own id. Failures are only logged and printed.
	 */
	public void setPrivateId(Participant part, String room) {

		XMLAudioMessage msg = new XMLAudioMessage(BridgeProxyCommands.SET_PRIVATE_ID);
		msg.addCommandParameter("audio_id", part.getBridgeId());
		msg.addCommandParameter("participant_id", part.getId());
		msg.addCommandParameter("room", room);
		try {
			String response = sendXML2APIServer(msg.getRoot(), API_Server + "/"
					+ Audio_service_endpoint, security_token);
			log.info("get participant state returned " + response);
		
		} catch (BridgeProxyException e) {
			log.info("setPrivateId threw an exception");
			e.printStackTrace();
		}

	}

	/**
	 * Counterpart of muteAll for the same room. The reply is only logged, and failures become
	 * plain Exceptions.
	 */
	public void unMuteAll(String roomId) throws Exception {
		XMLAudioMessage msg = new XMLAudioMessage(BridgeProxyCommands.UN_MUTE_ALL);
		msg.addCommandParameter("room", roomId);
		try {
			String response = sendXML2APIServer(msg.getRoot(), API_Server + "/"
					+ Audio_service_endpoint, security_token);
			log.info("mute all returned " + response);

		} catch (BridgeProxyException e) {
			throw new Exception(e.getMessage());
		}
		
	}

	@Override
	public void setOption(Conference conf, String option, String value)
			throws BridgeProxyException {
		
	}

	@Override
	public void setOption(Participant part, String option, String value)
			throws BridgeProxyException {
		
		
	}

	/**
	 * Builds a Conference from the conference-state reply through toConference. The reply status
	 * is not checked here, and a failed post becomes a plain Exception.
	 */
	public Conference getConferenceState(String roomNumber) throws Exception {
		
		XMLAudioMessage msg = new XMLAudioMessage(BridgeProxyCommands.GET_CONFERENCE_STATE);
		msg.addCommandParameter("room", roomNumber);
		try {
			String response = sendXML2APIServer(msg.getRoot(), API_Server + "/"
					+ Audio_service_endpoint, security_token);
			XMLAudioMessage cState = new XMLAudioMessage(response);
					
			log.info("GET_CONFERENCE_STATE all returned " + response);
			return cState.toConference();

		} catch (BridgeProxyException e) {
			throw new Exception(e.getMessage());
		}
		
		
	}

	/**
	 * Asks the bridge to refresh the room's speaker list; the reply is only logged.
	 */
	public void refreshSpeakerList(String roomId) throws Exception {
		
		XMLAudioMessage msg = new XMLAudioMessage(BridgeProxyCommands.REFRESH_SPEAKER_LIST);
		msg.addCommandParameter("room", roomId);
		try {
			String response = sendXML2APIServer(msg.getRoot(), API_Server + "/"
					+ Audio_service_endpoint, security_token);
			
					
			log.info("refresh_speaker_list returned " + response);

		} catch (BridgeProxyException e) {
			throw new Exception(e.getMessage());
		}
		
	}

	/**
	 * Returns the dial-in numbers URL read from the reply. A failed post becomes a plain Exception
	 * carrying only the message.
	 */
	public String getDialInNumberURL(String roomNumber) throws Exception {
		
		XMLAudioMessage msg = new XMLAudioMessage(BridgeProxyCommands.GET_DIAL_IN_NUMBERS_URL);
		msg.addCommandParameter("room", roomNumber);
		try {
			String response = sendXML2APIServer(msg.getRoot(), API_Server + "/"
					+ Audio_service_endpoint, security_token);
			
			XMLAudioMessage dialInNumberRequestResponse = new XMLAudioMessage(response);		
			log.info("GET_DIAL_IN_NUMBERS_URL returned " + response);
			return dialInNumberRequestResponse.getDialInNumberURL();

		} catch (BridgeProxyException e) {
			throw new Exception(e.getMessage());
		}
		
	}

	

}
