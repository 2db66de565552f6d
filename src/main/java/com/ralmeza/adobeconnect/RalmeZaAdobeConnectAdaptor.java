package com.ralmeza.adobeconnect;

import com.adobe.connectpro.telephony.adaptor.AdaptorException;
import com.adobe.connectpro.telephony.adaptor.AdaptorField;
import com.adobe.connectpro.telephony.adaptor.AnnouncementOption;
import com.adobe.connectpro.telephony.adaptor.ConferenceInfo;
import com.adobe.connectpro.telephony.adaptor.ConferenceNumber;
import com.adobe.connectpro.telephony.adaptor.ConferenceOption;
import com.adobe.connectpro.telephony.adaptor.DialInStep;
import com.adobe.connectpro.telephony.adaptor.FailureCode;
import com.adobe.connectpro.telephony.adaptor.TelephonyAdaptor;
import com.adobe.connectpro.telephony.adaptor.TelephonyCallback;
import com.adobe.connectpro.telephony.adaptor.TelephonyUserInfo;
import com.adobe.connectpro.telephony.adaptor.UserOption;
import com.adobe.connectpro.telephony.adaptor.ValidateException;
import com.ralmeza.adobeconnect.beans.AccessNumberType;
import com.ralmeza.adobeconnect.beans.BridgeStatusCodes;
import com.ralmeza.adobeconnect.beans.Conference;
import com.ralmeza.adobeconnect.beans.ConnectDataType;
import com.ralmeza.adobeconnect.beans.Participant;
import com.ralmeza.adobeconnect.bridge.BridgeInfoValidationException;
import com.ralmeza.adobeconnect.bridge.BridgeProxyCommands;
import com.ralmeza.adobeconnect.bridge.BridgeProxyEvents;
import com.ralmeza.adobeconnect.bridge.BridgeProxyException;
import com.ralmeza.adobeconnect.bridge.BridgeProxyImpl;
import com.ralmeza.adobeconnect.conferencestatemanager.ConfStateCheck;
import com.ralmeza.adobeconnect.conferencestatemanager.ConfStateCheckTimeout;
import com.ralmeza.adobeconnect.conferencestatemanager.ConfStateChecks;
import com.ralmeza.adobeconnect.conferencestatemanager.ConfStateUpdater;
import com.ralmeza.adobeconnect.conferencestatemanager.ConferenceStateManagerImpl;
import com.ralmeza.adobeconnect.conferencestatemanager.StateCheckActionTypes;
import com.ralmeza.adobeconnect.management.TelephonyAdaptorMXBean;
import com.ralmeza.api.service.Status;
import com.ralmeza.logging.SimpleLog;
import com.ralmeza.net.messaging.SentMessage;
import com.ralmeza.net.messaging.SentMessageSweeper;
import com.ralmeza.net.messaging.SentMessageSweeperCallback;
import com.ralmeza.net.messaging.SentMessageTimeout;
import com.ralmeza.net.messaging.SentMessages;
import com.ralmeza.util.download.DownloadListener;
import com.ralmeza.util.download.FileDownloader;

import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.management.InstanceAlreadyExistsException;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanRegistrationException;
import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.NotCompliantMBeanException;
import javax.management.ObjectName;

import org.owasp.esapi.ESAPI;

/**
 * This is the adaptor class that is instantiated by Adobe Connect.
 * It implements the Connect TelephonyAdaptor interface and the 
 * TelephonyAdaptorMXBean interface.
 * <p>
 * The methods defined in the TelephonyAdaptor interface are all implemented
 * in this class.  These methods provide the communication link to Adobe Connect
 * for endConference, dialOut, etc.
 * <p>
 * The TelephonyAdaptorMXBean interface allows some control and monitoring of the
 * adaptor via JMX.  Examples of this are restartAdaptor and getNbConfsStarted.
 * <p>
 * Events coming from the bridge arrive through the BridgeProxyEvents callbacks
 * (onStartConference, onDialOut, onHangUp, etc.).
 * <p>
 * Conference and participant state is kept in the ConferenceStateManager.
 */

public class RalmeZaAdobeConnectAdaptor  implements TelephonyAdaptor, DownloadListener, BridgeProxyEvents, 
SentMessageTimeout, SentMessageSweeperCallback, ConfStateCheckTimeout, TelephonyAdaptorMXBean 
{
	private static final String MEETING_ONE_HOST_PIN = "x-tel-ralmeza-host-pin";
	private static final String PARTICIPANT_CODE = "x-tel-ralmeza-participant-code";
	public static final String CONF_ID = "x-tel-ralmeza-conference-id";
	private static final String CONF_NUM = "x-tel-ralmeza-conference-number" ;

	public static final String OPT_TALKER_NOTIFY = "talkerNotify";
	public static final String OPT_MIC_LEVEL = "miclev";
	public static final String OPT_MUTE = "mute";
	public static final String OPT_HOLD = "hold";
	private static final String INTERNATIONAL_DIALING_CODE = "00";
	
	private ConferenceStateManagerImpl stateManager = null;
	private Logger log = null;
	private TelephonyCallback connectCallback;
	private BridgeProxyImpl bridge;
	private boolean debug ;
	SentMessageSweeper timeoutManager;
	Runnable confStateChecker;
	ConfStateChecks confStateChecks = new ConfStateChecks();
	private MBeanServer mbs;
	private ObjectName mBeanName;
	private int ftpDownloadDelay;
	private String audioConverterCmd;
	private int messageTimeout;
	private boolean ssh;
	private String sshDownloadCommand;
	private boolean tokenMergeEnabled = true;
	private Object preFixDTMFToken;
	private Object postDTMFToken;
	
	private Long nbConfsStarted;
	private Long failedDialouts;
	private Long successfulDialouts; 
	private Long failedDownloads;
	private Long successfulDownloads;
	private Long confsFailedtoStart;
	private boolean addInternationalDialingPrefixToNumber;
	public String adaptorId;
	private boolean useEventsLoopForDialout = true;
	private Map<String,Map<String,String>> confIdsToProfileMap;
	private ConcurrentHashMap<String,ConnectID2BridgeID> connectIDs2BridgeIds;
	private boolean useE164forUs = false;
	private List<String> dialIns = new LinkedList<String>();
	
	public RalmeZaAdobeConnectAdaptor()
	{
		SimpleLog.InitLogging();
		log = SimpleLog.getLog();
		
		bridge = null;
		debug = false;
		timeoutManager = null;
		confStateChecker = null;
		
		mbs = null;
		mBeanName = null;
		
		ftpDownloadDelay = 0;
		audioConverterCmd = null;
		
		nbConfsStarted = 0L; 
		failedDialouts = 0L;
		successfulDialouts = 0L; 
		failedDownloads = 0L;
		successfulDownloads = 0L;
		confsFailedtoStart = 0L;
		confIdsToProfileMap = null;
	}
	
	public ConfStateChecks getConfStateChecks()
	{
		return confStateChecks;
	}
	
	/**whether or not the audio DTMF should be merged
	 * with host pin and participant code 
	 * @return the tokenMergeEnabled
	 */
	public boolean isTokenMergeOn() {
		return tokenMergeEnabled;
	}
	
	/**
	 * get the currently set conference state manager
	 * @return the conference state manager
	 */
	public ConferenceStateManagerImpl getStateManager() {
		return stateManager;
	}

	/**
	 * @param sm the conference state manager
	 */
	public void setStateManager(ConferenceStateManagerImpl sm) {
		this.stateManager = sm;
	}

	/** This is the entry point to the application.
	 * @param configMap - A map containing the configuration name value pairs.
	 * @throws Exception - If required parameters are missing or invalid, or
	 * the bridge connection cannot be started.
	 */

	private void startUp(Map configMap) throws Exception
	{
		log.info("startUp");
		try
		{
			//the configuration is passed on as properties
			Properties config = new Properties();
			try
			{
				config.putAll(configMap);
			}
			catch (Exception e)
			{
			}
			configure( config );
			try
			{
				this.preFixDTMFToken = configMap.get("RALMEZA_DTMF_PREFIX_TOKEN");
				this.postDTMFToken = configMap.get("RALMEZA_DTMF_POSTFIX_TOKEN");
			}
			catch (Exception e)
			{
			}
			
			//parse access numbers keys
			try
			{
				log.fine("parsing dial in number keys");
				String dialInNumbers = (String) configMap.get("DIALIN_NUMBERS");
				String[] accessNumbers = dialInNumbers.split(" ");
				if (accessNumbers.length==0)
				{
					log.fine("no access numbers present in telephony settings," +
							" access numbers will all be in English");
				}
				for (String s : accessNumbers)
				{
					log.fine("adding " + s + " as an access number key");
					this.dialIns.add(s);
				}
			}
			catch (Exception e)
			{
			}
			
			timeoutManager = new SentMessageSweeper(this, 30);
			timeoutManager.setDelay(messageTimeout);
			
			SentMessages.setTimeOutHandler(this);
			timeoutManager.start();
			
			stateManager = new ConferenceStateManagerImpl();
			
			bridge = new BridgeProxyImpl(this);
			
			bridge.configure(config);
			bridge.start();
			
			//now start checking the conference states
			confStateChecker = new ConfStateUpdater(this.bridge, messageTimeout, this);
			((Thread)confStateChecker).start();
		
			//make the adaptor reachable over JMX
			try
			{
				register();
			}
			catch (Exception e)
			{
				log.log(Level.WARNING, "JMX registration failed", e);
			}
			
			log.info("### Initialization complete.");
		}
		catch (Exception e)
		{
			log.log (Level.INFO ,"### Initialization failed.", e);
			throw e;
		}
   }
	
	/**
	 * Reads the config parameters for this class from the config properties object.
	 * 
	 * 
	 * @param config - A Properties List loaded with name value pairs from the properties file
	 * @throws Exception - If a required parameter is missing or invalid.
	 */

	void configure(Properties config) throws Exception
	{
		try
		{
			this.sshDownloadCommand = config.getProperty("m1.connect.sshdownload.cmd");
		}
		catch (Exception e)
		{
			
			this.sshDownloadCommand = null;
			log.log(Level.CONFIG, "m1.connect.sshdownload.cmd not present in config file" );
		}
		
	
		try
		{
			log.info("configure, m1.connect.message.timeout = " + config.getProperty("m1.connect.message.timeout"));
			this.messageTimeout = Integer.parseInt(config.getProperty("m1.connect.message.timeout"));
		}
		catch (Exception e)
		{
			this.messageTimeout = 60;
		}
		
		String loglevel = config.getProperty("m1.connect.loglevel", "warn");
		if (loglevel.equalsIgnoreCase("debug"))
		{
			this.debug = true;
		}
		
		String boolstr = config.getProperty("m1.connect.ftp.ssh", "true");
		ssh = "TRUE".equalsIgnoreCase(boolstr);
		
		if (ssh)
		{
			if (sshDownloadCommand==null)
			{
				log.log(Level.WARNING, "ssh set to true, but ssh download command is missing");
				throw new Exception("ssh set to true, but ssh download command is missing");
			}
		}
		
		String intstr = config.getProperty("m1.connect.ftp.delay", "0");
		try {
			 ftpDownloadDelay = Integer.parseInt(intstr);
			 if (ftpDownloadDelay < 0)
			 {
				 ftpDownloadDelay = 0;
			 }
		 } catch (Exception e) {
			 log.log(Level.INFO, "Invalid value for FTP delay, setting to 3600", e);
			 ftpDownloadDelay = 3600;		
			 }
		

		boolstr = config.getProperty("m1.connect.events-loop-for-dialout", "true");
		useEventsLoopForDialout = ("TRUE".equalsIgnoreCase(boolstr));
		log.info("useEventsLoopForDialout = " + useEventsLoopForDialout);
		
		boolstr = config.getProperty("m1.connect.international.prefix.for.dialout", "false");
		addInternationalDialingPrefixToNumber =("TRUE".equalsIgnoreCase(boolstr));
		
		log.info("addInternationalDialingPrefixToNumber = " + addInternationalDialingPrefixToNumber);
		
		boolstr = config.getProperty("useE164ForUS", "false");
		useE164forUs = ("TRUE".equalsIgnoreCase(boolstr));
	}
	

	@Override
	protected void finalize()
	{
		this.shutdown();
		try
		{
			unregister();
		}
		catch (InstanceNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (MBeanRegistrationException e)
		{
			e.printStackTrace();
		}
	}
		
	/**
	 * Stops the bridge connection, the sent message sweeper and the
	 * conference state checks.
	 */

	private void shutdown()
	{
		log.info("shutting down adaptor");
		if (bridge != null)
		{
			try {
				bridge.stop();
			} catch (Exception e) {
				log.log(Level.INFO, "shutdown exception", e);
			}
		}
		timeoutManager.stopRunning();
		((ConfStateUpdater)confStateChecker).stopChecks();
		
	}
	
	/**
	 * Ends a conference.
	 * <br>Parameters:<br>
	 * confId the conferenceId that "Connect" thinks is ending
	 * endOnBridge Whether or not we should ask the bridge to actually end the conference
	 * @throws Exception 
	 */
	public void doEndConference(String confId, boolean endOnBridge) throws Exception
	{
		log.log(Level.INFO,"entering endConference\n" + confId);
		
		String audioRoom = this.findAudioRoomForSessionID(confId);
		Conference conference = this.stateManager.getConferenceByRoomNumber(audioRoom);
		
		if (conference == null)
		{
			throw new AdaptorException(FailureCode.TELEPHONY_CONFERENCE_NOT_ACTIVE);
		}
		
		SentMessages.removePendingMessagesForRoom(conference.getConnectId());
		SentMessages.removeSentMessage(BridgeProxyCommands.END_CONFERENCE, conference.getRoomId(), log);
		
		try
		{
			if (endOnBridge)
			{
				bridge.endConference(conference);
			}
		}
		catch (BridgeProxyException bre)
		{
			if (bre.getReason() == 1)
			{
				//the conference has already been ended on the bridge
			}
			else
			{
				throw new AdaptorException(FailureCode.TELEPHONY_INTERNAL_ERROR);
			}
		}
	}
	
	
	public void onStartConference(int status, String confId, String roomNumber, boolean isReconnect)
	{
		log.info("onStartConference status=" + Integer.toString(status) + "\n" + confId);
		
		Conference conf = stateManager.getConferenceByConnectId(confId);
		try
		{
			
			if (conf.isActive())
			{
				synchronized(this)
				{
					nbConfsStarted++;
				}
				
				// Request participant info
				log.info("asking for participant list in " + conf.getRoomId());
				List<Participant> plist = this.bridge.getParticipantList(conf.getRoomId());
				
				List<TelephonyUserInfo> userList = new ArrayList<TelephonyUserInfo>();
				
				// create the user list and the local participants list
				for (int i=0; i<plist.size(); i++)
				{
					Participant p = plist.get(i);
					
					//if the private id is not set, then we have to set it ourselves
					if ((p.getId().isEmpty()) || (p.getId().equalsIgnoreCase("null")))
					{
						p.setId(p.createId());
						this.bridge.setPrivateId(p, conf.getRoomId());
					}
					p.setSynchedWithAudio(true);
					
					userList.add( p.toTelephonyUserInfo());
					log.info(p.toString());
					stateManager.addParticipant(p);
				}
				
				this.bridge.setOption(conf, ConferenceOption.TALKER_NOTIFY, "true");
				ConferenceInfo confInfo = new ConferenceInfo(confId);
				Conference confState = this.bridge.getConferenceState(roomNumber);
				
				confInfo.setConferenceOption(ConferenceOption.TALKER_NOTIFY, "true");
				confInfo.setConferenceOption(ConferenceOption.MUSIC_ON_HOLD, "true");
				confInfo.setConferenceOption(ConferenceOption.MUTE,Boolean.toString(confState.isMuted()));
				confInfo.setConferenceOption(ConferenceOption.LOCK,Boolean.toString(confState.isLocked()));
				confInfo.setConferenceOption(ConferenceOption.MUSIC,"true");
				
				if (!isReconnect)
				{
					connectCallback.conferenceStarted(confId, confInfo, userList);
				}
				else
				{
					connectCallback.conferenceReconnected(confId, confInfo, userList);
				}
				this.bridge.refreshSpeakerList(conf.getRoomId());
			}
			else
			{
				connectCallback.startConferenceFailed(confId, FailureCode.TELEPHONY_UNKNOWN_ERROR);
			}
			}
			catch (Exception e)
			{
				log.log( Level.INFO, "onStartConferenceEvent", e);
				connectCallback.startConferenceFailed(confId, FailureCode.TELEPHONY_UNKNOWN_ERROR);
			}
	}
	
	public void onEndConference(int status, Conference conf)
	{
		log.info("conference ending :" + conf.toString()) ;
		try {
			this.stateManager.removeConference(conf);
			for (String sessionId : this.connectIDs2BridgeIds.get(conf.getRoomId()).getConnectIDs())
			{
				connectCallback.conferenceEnded(sessionId);
			}
		} catch (Exception e) {
			log.log(Level.INFO, "onEndConferenceEvent",e);
		} 
		finally
		{
			bridge.stopReceivingRoomEvents(conf.getRoomId());
		}
		


	}


	public void onDialOut(int status, Participant part)
	{
		log.info("onDialOut : status " + Integer.toString(status)+ " ," + part.toString());
		Conference c = this.stateManager.getConferenceByConnectId(part.getConfId());
		
		//remove the sent message from the sent message sweeper
		SentMessages.removeSentMessage(BridgeProxyCommands.DIAL_OUT, part.getId(), log);
		this.confStateChecks.removePendingActions(StateCheckActionTypes.DIAL_OUT, c.getConnectId(), part.getId());
		
		log.info("Bridge generated phone number is: " + part.getPhoneNumber());
		
		TelephonyUserInfo tui = part.toTelephonyUserInfo();
		log.info("TelephoneUserInfo phone number is: " + tui.getPhoneNumber());
		
		try 
		{
			// Global status code.
			log.info("OnDialout status code is " + status);
			log.info("onDialOutEvent.\n" + part.toString());
			
			// Check status and if the participant is not connected, remove that participant from the participant list.
			if ((status == BridgeStatusCodes.SSUCCESS) && (part.isConnected()))
			{	
				stateManager.addParticipant(part);
							
				part.setSynchedWithAudio(true);
				for (String sessionId : this.connectIDs2BridgeIds.get(part.getRoomNumber()).getConnectIDs())
				{
					this.connectCallback.userOnline(sessionId, tui);
				}
				
				synchronized (this)
				{
					this.successfulDialouts++;
				}
			}
			else
			{
				stateManager.removeParticipant(part);
				
				if (status == BridgeStatusCodes.SOUTBOUND_UNREACHABLE)
				{
					log.warning("dialout failed. Reason is FailureCode.TELEPHONY_USER_LINE_BUSY ");
					for (String sessionId : this.connectIDs2BridgeIds.get(part.getRoomNumber()).getConnectIDs())
					{
						this.connectCallback.dialOutFailed(sessionId, part.getId(), FailureCode.TELEPHONY_USER_ANS_NO_RESPONSE );
					}
				}
				else if (status == BridgeStatusCodes.SOUTBOUND_NO_ANSWER)
				{
					log.warning("dialout failed. Reason is FailureCode.TELEPHONY_USER_ANS_NO_RESPONSE ");
					for (String sessionId : this.connectIDs2BridgeIds.get(part.getRoomNumber()).getConnectIDs())
					{
						this.connectCallback.dialOutFailed(sessionId, part.getId(), FailureCode.TELEPHONY_USER_ANS_NO_RESPONSE );
					}
				}
				else if (status == BridgeStatusCodes.SOUTBOUND_BUSY)
				{
					log.warning("dialout failed. Reason is FailureCode.TELEPHONY_INVALID_ARGUMENT ");
					for (String sessionId : this.connectIDs2BridgeIds.get(part.getRoomNumber()).getConnectIDs())
					{
						this.connectCallback.dialOutFailed(sessionId, part.getId(), FailureCode.TELEPHONY_INVALID_ARGUMENT );
					}
				}
				else if (status == BridgeStatusCodes.EDESTINATION_BLOCKED)
				{
					log.warning("dialout failed. Reason is FailureCode.TELEPHONY_DIAL_OUT_DESTINATION_DISALLOWED ");
					for (String sessionId : this.connectIDs2BridgeIds.get(part.getRoomNumber()).getConnectIDs())
					{
						this.connectCallback.dialOutFailed(sessionId, part.getId(), FailureCode.TELEPHONY_DIAL_OUT_DESTINATION_DISALLOWED);
					}
					
				}
				else
				{
					log.warning("dialout failed. Reason is unknown ");
					for (String sessionId : this.connectIDs2BridgeIds.get(part.getRoomNumber()).getConnectIDs())
					{
						this.connectCallback.dialOutFailed(sessionId, part.getId(), FailureCode.TELEPHONY_UNKNOWN_ERROR);
					}							
				}
				synchronized (this)
				{
					this.failedDialouts++;
				}
				
			}
			
		} catch (Exception e) {
			log.log(Level.INFO,"onDialout Exception", e);
		}
	}

	/**
	 * Called when a participant has hung up.
	 * 
	 * @param status - the status reported by the bridge
	 * @param part - the participant that hung up
	 */
	
	public void onHangUp(int status, Participant part)
	{
		log.info("onHangUp: status " + Integer.toString(status)+ " ," + part.toString());
		
		if (status == 0)
		{
			String audioRoom = part.getRoomNumber();
			for (String sessionId : this.connectIDs2BridgeIds.get(audioRoom).getConnectIDs())
			{
				this.connectCallback.userOffline(sessionId,  part.getId());
			}
			stateManager.removeParticipant(part);
		}
	}

	@Override
	public void onInboundCall(int status, Participant part)
	{
		log.info("onInboundCall: status " + Integer.toString(status) + " ," + part.toString());
		if (part.isConnected())
		{
			String audioRoom = part.getRoomNumber();
			for (String sessionId : this.connectIDs2BridgeIds.get(audioRoom).getConnectIDs())
			{
				this.connectCallback.userOnline(sessionId, part.toTelephonyUserInfo());
			}
			part.setSynchedWithAudio(true);
			this.bridge.setPrivateId(part, part.getRoomNumber());
		}
	}

	public void onStartRecording(int status, Conference conf, String ref)
	{
		log.info("onStartRecording: status " + Integer.toString(status) + " ," + conf.toString());
		if (status!=0)
		{
			//recording did not start, nothing to report
		}
		else
		{
			conf.setRecording(true);
			connectCallback.audioRecordingStarted(conf.getConnectId(), ref, conf.getRoomId());
		}
	}
	
	public void OnTimedOut(SentMessage sentMessage) {
		log.info("OnTimedOut: " + Integer.toString(sentMessage.getType()));
		
		if (sentMessage.getType() == BridgeProxyCommands.END_CONFERENCE)
		{
			//we wont do anything with this at the moment.
			ProcessTimedOutEndConference(sentMessage);
		}
		
		else if (sentMessage.getType() == BridgeProxyCommands.STOP_RECORDING)
		{
			ProcessTimedOutStopRecording(sentMessage);			
		}

	}
	
	private void ProcessTimedOutConfStart(ConfStateCheck c, boolean isReconnect)
	{
		log.info("ProcessTimedOutConfStart " + c.getRoom());
		
		synchronized(this)
		{
			confsFailedtoStart++;
		}
		
		Conference conf = this.stateManager.getConferenceByConnectId(c.getRoom());
		
		if (conf!=null)
		{
			conf.setActive(false);
		}
		
		if (isReconnect)
		{
			connectCallback.reconnectFailed(c.getRoom(), FailureCode.TELEPHONY_UNKNOWN_ERROR);
		}
		else
		{
			connectCallback.startConferenceFailed(c.getRoom(), FailureCode.TELEPHONY_UNKNOWN_ERROR);
		}		
	}
	
	private void ProcessTimedOutEndConference(SentMessage sentMessage)
	{
		log.log(Level.CONFIG, "ProcessTimedOutEndConference " + sentMessage.getOwnerId());
	}
	
	private void ProcessTimedOutStartRecording(ConfStateCheck c)
	{
		
	}
	
	private void ProcessTimedOutStopRecording(SentMessage sentMessage)
	{
	}

	public void onRecordingAvailable(String fileName, String fileRef)
	{
	}
	
	public void onStopRecording(int status, Conference conf)
	{
		log.log(Level.CONFIG, "recording stopped for conference " + conf.getTelephonyId());
		conf.setRecording(false);
		connectCallback.audioRecordingStopped(conf.getConnectId());
	}

	
	public void onConferenceOption(final int status, Conference conf)
	{
		log.info("onConferenceOption " + status + " "  + Conference.toConferenceInfo(conf));
		
	}

	public void onParticipantOption(int status, Participant part, final String options)
	{
		log.info("onParticipantOption : Status " +Integer.toString(status) + ", " + part.toString());

		try
		{
			if( part != null )
			{
				for (String sessionId : this.connectIDs2BridgeIds.get(part.getRoomNumber()).getConnectIDs())
				{
					connectCallback.userInfoUpdated(sessionId,part.toTelephonyUserInfo());
				}
			}
		}
		catch( Exception e )
		{
			log.log (Level.CONFIG, "Exception while dispatching message ", e);
		}
	}
	
	public void OnParticipantLocationChange(Participant part, Conference conf, String location)
	{
		log.info("OnParticipantLocationChange : " + part.toString() + " " + conf.toString());
		if (location.equals("main") || location.equals("0") || location.equalsIgnoreCase("MainMeeting"))
		{
			part.setLocation(conf.getConnectId());
		}
		else
		{
			part.setLocation(location);
		}
		
		for (String sessionId : this.connectIDs2BridgeIds.get(conf.getRoomId()).getConnectIDs())
		{
		
			connectCallback.userInfoUpdated(sessionId, part.toTelephonyUserInfo());
		}
	}
	
	@Override
	public void onActiveSpeaker(String room, String[] parts) {
		Conference conf = this.stateManager.getConferenceByRoomNumber(room);
		
		List<TelephonyUserInfo> speakerUpdate = new ArrayList<TelephonyUserInfo>();
		

		List<String> previousSpeakers= new ArrayList<String>();
		
		if( conf != null )
		{
			previousSpeakers = this.stateManager.getSpeakersInConf(conf.getConnectId());
			for( String speakingParticipant : parts )
			{
				Participant p = this.stateManager.getParticipantByBridgeId(speakingParticipant);
				if (p!=null)
				{
					log.info("ActiveSpeaker: notification for: " + p.getRoomNumber() + "," + p.getUserName() + "," + p.getId());
					p.setSpeaking(true);
					speakerUpdate.add(p.toTelephonyUserInfo());
				}
			}
			
			//previous speakers who are no longer speaking
			for (String pId : previousSpeakers)
			{
				Participant p = this.stateManager.getParticipant(pId);
				boolean bFound = false;
				if (p!=null)
				{
					for (String pSpeakerId : parts)
					{
						if (p.getBridgeId().equals(pSpeakerId))
						{
							bFound = true;
							break;
						}
					}
					
					if (!bFound)
					{
						log.info("ActiveSpeaker: no longer speaking: " + p.getRoomNumber() + "," + p.getUserName() + "," + p.getId());
						p.setSpeaking(false);
						speakerUpdate.add(p.toTelephonyUserInfo());
					}
				}
			}
		}
		
		
		
		for (String sessionId : this.connectIDs2BridgeIds.get(room).getConnectIDs())
		{
			connectCallback.userInfoUpdated(sessionId, speakerUpdate);
		}
	}

	/** 
	 * Periodic tick, only logged.
	 */
	
	public void tick()
	{
		log.info ("tick");
		
	}	
	
	public void OnMuteAll(String room_id)
	{
		log.info("OnMuteAll : " + room_id);
		Conference c = this.stateManager.getConferenceByRoomNumber(room_id);
		if (c!=null)
		{
			c.setMuted(true);
			for (String sessionId : this.connectIDs2BridgeIds.get(room_id).getConnectIDs())
			{
				connectCallback.conferenceInfoUpdated(sessionId, Conference.toConferenceInfo(c));
			}
		}
	}
	
	public void OnUnMuteAll(String room_id)
	{
		log.info("OnUnMuteAll : " + room_id);
		Conference c = this.stateManager.getConferenceByRoomNumber(room_id);
		if (c!=null)
		{
			c.setMuted(false);
			for (String sessionId : this.connectIDs2BridgeIds.get(room_id).getConnectIDs())
			{
				connectCallback.conferenceInfoUpdated(sessionId, Conference.toConferenceInfo(c));
			}
		}
		
	}
	
	/**
	 * Called when a DTMF token has been received from a participant on the bridge.
	 * The token, with the configured prefix and postfix, is validated with Connect
	 * and, if valid, the participant is marked as synched with audio.
	 */

	@Override
	public void onAudioSynch(Participant part, Conference conf, String token) 
	{
		log.info("onAudioSynch, participant: " + part.getId() + ", room: " + conf.getRoomId() + ", token: " + token);
		
		if (tokenMergeEnabled)
		{
			if (part == null || conf == null || token==null)
			{
				log.log(Level.INFO,"invalid argument receieved in onAudioSynch");
			}
			
			//the complete token = prefix + token + postfix
			String completeToken = "";
			
			if (this.preFixDTMFToken!=null)
			{
				completeToken += this.preFixDTMFToken;
			}
			
			completeToken += token;
			
			if (this.postDTMFToken!=null)
			{
				completeToken += this.postDTMFToken;
			}
			
			
			if (this.connectCallback.isValidTelephonyToken(conf.getConnectId(),completeToken))
			{
				log.info("connect framework has validated token " + completeToken + " as valid");
				part.setSynchedWithAudio(true);
				this.onParticipantOption(0, part, OPT_MUTE);
				this.onParticipantOption(0, part, OPT_HOLD);
				part.setToken(completeToken);
				log.info("complete token is: " + completeToken);
				log.info(part.getToken());
				for (String sessionId : this.connectIDs2BridgeIds.get(part.getRoomNumber()).getConnectIDs())
				{
					this.connectCallback.userInfoUpdated(sessionId, part.toTelephonyUserInfo());
				}
			}
			else
			{
				log.info("connect framework has not validated token " + completeToken + " as a valid token");
			}
		}
	}

	@Override
	public void onTimeout(ConfStateCheck c) 
	{
		confStateChecks.removeCheck(c);
		if (c.getActionType().intValue() == StateCheckActionTypes.START_CONFERENCE)
		{
			ProcessTimedOutConfStart(c, false);
		}
		else if (c.getActionType().intValue() == StateCheckActionTypes.RECORDING_IN_PROGRESS)
		{
			ProcessTimedOutStartRecording(c);		
		}
		else if (c.getActionType().intValue() == StateCheckActionTypes.DIAL_OUT)
		{
			ProcessTimedOutDialout(c);
		}
		else if (c.getActionType().intValue() == StateCheckActionTypes.RECONNECTION)
		{
			ProcessTimedOutConfStart(c,true);
		}
		
	}
	
	private void ProcessTimedOutDialout(ConfStateCheck c)
	{
		//this means that the participant has not been added within the timeout interval
		log.log(Level.CONFIG, "ProcessTimedOutDialout " + c.getRoom() + " " + c.getAdditionalData());
		Participant sentMessagePart = this.stateManager.getParticipant((String)(c.getAdditionalData()));
		this.onDialOut(BridgeStatusCodes.SOUTBOUND_NO_ANSWER, sentMessagePart);
	}
	
	@Override
	public void closeRoom(String room) 
	{
		log.info("closeRoom");
		
		try
		{
			this.onEndConference(0,this.stateManager.getConferenceByRoomNumber(room));
		}
		catch( Exception e)
		{
			//it doesn't exist, nothing to be done
		}
		
		
	}

	@Override
	public List<String> getRunningRooms() 
	{
		List<String> roomList = new ArrayList<String>();
		
		// the conferences are keyed by connect id; the room is what closeRoom takes
		for (Object conf : this.stateManager.getConferences().values())
		{
			roomList.add(((Conference) conf).getRoomId());
		}
		return roomList;
	}

	@Override
	public void restartEventsLoop() {

		log.info("shutting down communications with the bridge");
		try
		{
			bridge.stop();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		//wait 10 seconds before restarting
		log.info("waiting 10 seconds");
		try
		{
			Thread.sleep(10000);
		}
		catch (InterruptedException e)
		{
			//we dont care
		}
		
		log.info("restarting communcations with the bridge");
		
		try
		{
			bridge.start();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
	}
	
	public MBeanServer register() throws 	MalformedObjectNameException, NullPointerException, 
											InstanceAlreadyExistsException, 
											MBeanRegistrationException, 
											NotCompliantMBeanException
	{
		mbs = ManagementFactory.getPlatformMBeanServer();
	    mBeanName = new ObjectName("com.ralmeza.adobeconnect:type=TelephonyAdaptor");

	    // Register this adaptor with the JMX platform server.
	    mbs.registerMBean(this, mBeanName);
	    return mbs;
	}
	
	public void unregister() throws InstanceNotFoundException, MBeanRegistrationException
	{
		if (mbs!=null)
		{
			mbs.unregisterMBean(mBeanName);
			mbs = null;
		}
	}
	
	@Override
	public long getNbConfsStarted() {
		synchronized(this)
		{
			return nbConfsStarted;
		}
	}
	
	@Override
	public long getNbFailedDialouts()
	{
		synchronized(this)
		{
			return failedDialouts;
		}

	}
	@Override
	public long getNbReconnections() {
		return bridge.getAuthenticator().getReconnections();
	}
	@Override
	public long getNbSuccessfulDialouts() {
		synchronized(this)
		{
			return successfulDialouts;
		}
		
	}
	@Override
	public long getNbFailedDownloads() {
		
		synchronized(this)
		{
			return failedDownloads;
		}
	}
	@Override
	public long getNbSuccessfulAudioDownloads() {

		synchronized(this)
		{
			return successfulDownloads;
		}

	}
	@Override
	public long getNbConfsFailedtoStart() {
		synchronized(this)
		{
			return confsFailedtoStart;
		}

	}
	
	public boolean isUsingEventsLoopForDialout()
	{
		return useEventsLoopForDialout;
	}
	
	@Override
	public void resetStats() {
		
		synchronized(this)
		{
			this.successfulDialouts = 0L;
		}
		
		synchronized(this)
		{
			this.failedDownloads = 0L;
		}
		
		synchronized(this)
		{
			this.successfulDownloads  = 0L;
		}
		
		synchronized(this)
		{
			this.confsFailedtoStart = 0L;
		}
		
		synchronized(this)
		{
			 this.nbConfsStarted  = 0L;
		}
		
		synchronized(this)
		{
			this.failedDialouts = 0L;
		}
		
		bridge.getAuthenticator().resetConnectionStats();
	}

	@Override
	public String adaptorCallback(Map<String, String[]> params) {
		// NO-OP
		return null;
	}

	@Override
	public String addPendingAudioDownload(String[] downloadUrls,
			String[] headers, String audioFilePath) throws AdaptorException {

		String id = UUID.randomUUID().toString();
		log.info("entering addPendingAudioDownload");
		
		try
		{
			
			//validate
			for ( String url : downloadUrls)
			{
				try
				{
				if (!ESAPI.validator().isValidInput("URLContext", url, "FileName", 255 , false))
				{
					log.info("XXXXX:addPendingAudioDownload  Calling addPendingAudioDownload with invalid filename=" + url);
				}
				}
				catch (Exception e)
				{
					log.info("XXXX:addPendingAudioDownload  Calling addPendingAudioDownload with invalid filename=" + url);
				}
			}
			
			if (debug)
			{
				StringBuffer sb = new StringBuffer();
				sb.append("DownloadUrls = {");
				for (int i=0;i<downloadUrls.length;i++)
				{
					if (i>0)
					{
						sb.append(", ");
					}
					sb.append(downloadUrls[i]);
				}
				sb.append("}\n");
				sb.append("headers = {");
				for (int i=0;i<headers.length;i++)
				{
					if (i>0)
					{
						sb.append(", ");
					}
					sb.append(headers[i]);
				}
				sb.append("}\n");
				log.info("addPendingAudioDownload.\naudioFilePath=" + audioFilePath + "\n" +
			sb.toString());
			}
			
			for( int i = 0; i < downloadUrls.length; i++)
			{
				String localFile = downloadUrls[i];
				log.info("localfile = "+ localFile + " i = " + i);
				String room = headers[i];
	            if (room==null)
	            {
	            	log.info("room number not in map for file ref " + localFile + ". This file wont be downloaded.");
	            }
	            else
	            {
	            	//do the actual downloads here
	            	FileDownloader fileDownLoader = new FileDownloader(ftpDownloadDelay, 
	            			localFile, 
	            			audioFilePath,
	            			this,
	            			id,
	            			this.audioConverterCmd,
	            			this.sshDownloadCommand,
	            			this.ssh,
	            			this.bridge,
	            			room
	            			);
	            	fileDownLoader.start();
	            }
			}
		}
		catch (Exception e )
		{
			//report the failed download to connect
			log.info("addPendingAudioDownload " + e.getMessage());
			try
			{
				log.info("calling audioDownloadComplete " + id + " false");
				connectCallback.audioDownloadComplete(id, false);
			}
			catch (Exception e1)
			{
				log.log(Level.INFO, "addPendingAudioDownload", e);
			}
		}
		return id;
	}

	@Override
	public void destroyAdaptor() {
		
		this.shutdown();

	}

	@Override
	public void destroyConferenceSession(String confId) {
		//called when connect wants to "forget" about an old conference
		
		String audioRoom = this.findAudioRoomForSessionID(confId);
		if (audioRoom!=null)
		{
			log.info("destroyConferenceSession - confId is " + confId + " audio room is " + audioRoom);
			this.connectIDs2BridgeIds.get(audioRoom).removeConnectID(confId);
			synchronized(this.confIdsToProfileMap)
			{
				//the profile is kept by audio room, for the room's other sessions
				if (this.connectIDs2BridgeIds.get(audioRoom).isEmpty())
				{
					this.confIdsToProfileMap.remove(audioRoom);
				}
			}
			//do we still have sessions for the room?
			if (this.connectIDs2BridgeIds.get(audioRoom).isEmpty())
			{
				//there are no correspondences to the room, remove it
				log.info("no more cached entries to audio room " + audioRoom + " emptying cache");
				this.connectIDs2BridgeIds.remove(audioRoom);
			}
		}
		else
		{
			log.info("destroyConferenceSession - no audio room for confId " + confId);
		}

	}
	/**
	 * Description:
	 * Connect calls this method to dial out to a participant.
	 * Parameters:
	confId
	The conference Id
	String phone number
	The phone number to dial.
	userType
	The Connect user type
	String userName
	The participant name

	Returns:
	String
	The unique string that identifies the participant.

	Throws:
	AdaptorException
	If the method fails, an exception is thrown which passes in the error code.
	 */
	@Override
	public String dialOut(String confId, String phoneNumber, TelephonyUserInfo.UserType userType, String userName, boolean isVideo) throws AdaptorException {
		
		log.info("dialOut : ");
			
		if (confId==null || confId.length()==0)
		{
			log.log(Level.INFO,"dialout failed, bad confId = " + (confId==null?"null":confId));
			throw new AdaptorException(FailureCode.TELEPHONY_INVALID_ARGUMENT);
		}
		if (userName==null)
		{
			log.log(Level.INFO,"dialout failed, bad username argument = " + (userName==null?"null":confId));
			throw new AdaptorException(FailureCode.TELEPHONY_INVALID_ARGUMENT);
		}
		if (phoneNumber==null || phoneNumber.length()==0)
		{
			log.log(Level.INFO,"dialout failed, bad phoneNumber = " + (phoneNumber==null?"phoneNumber":phoneNumber));
			throw new AdaptorException(FailureCode.TELEPHONY_INVALID_ARGUMENT);
		}
		
		//sanitize
		phoneNumber = phoneNumber.trim();
		
		if (phoneNumber.charAt(0) == '+')
		{
			//international attempt
			String cc = this.findCCodeInPatt(phoneNumber.substring(1).replaceAll("[^0-9]", "").toCharArray());
			log.info("cc = " + cc);
			if (cc!=null)
			{
				if (cc.equals("1") && this.useE164forUs==false)
				{
					phoneNumber = phoneNumber.substring(1);
				}
				else
				{
					phoneNumber = RalmeZaAdobeConnectAdaptor.INTERNATIONAL_DIALING_CODE + phoneNumber.substring(1);
				}
				
			}
			else
			{
				phoneNumber = RalmeZaAdobeConnectAdaptor.INTERNATIONAL_DIALING_CODE + phoneNumber.substring(1);
			}
		}
		
		//chop off the non numeric parts
		phoneNumber = phoneNumber.replaceAll("[^0-9]", "");
		
		if (addInternationalDialingPrefixToNumber)
		{
			if ((phoneNumber.startsWith("00")==false) && 
					(phoneNumber.startsWith("011") == false) && (phoneNumber.startsWith("1")==false))
			{
				phoneNumber = "00" + phoneNumber;
			}
		}
		
		String audioRoom = this.findAudioRoomForSessionID(confId);
		Conference conf = null;
		if (audioRoom!=null)
		{
			conf = this.stateManager.getConferenceByRoomNumber(audioRoom);
		}
		else
		{
			log.log(Level.INFO,"dialout failed, unknown conference, confId = " + (confId==null?"null":confId));
			throw new AdaptorException(FailureCode.TELEPHONY_INVALID_ARGUMENT);
		}
		if (conf == null)
		{
			throw new AdaptorException(FailureCode.TELEPHONY_CONFERENCE_NOT_ACTIVE);
		}

		// Create a new participant acquiring a session id.
		Participant part = this.stateManager.newParticipant(conf, userName, phoneNumber);

		boolean bDialoutAllowed = true;
		try
		{
			bDialoutAllowed = this.bridge.determineIfDialoutAllowedForRoom(conf.getRoomId());
		}
		catch (Exception e)
		{
			//lets assume here that it is allowed
			
		}
		if (!bDialoutAllowed)
		{
			throw new AdaptorException(FailureCode.TELEPHONY_DIAL_OUT_DISALLOWED);
		}
		
		
		if ((userType==TelephonyUserInfo.UserType.MODERATOR) && (stateManager.isHostInConf(conf) == false))
		{
			//if the MODERATOR is not in the conf, then add him as such.
			part.setUserType(ConnectDataType.Participant.MODERATOR_TYPE);
		}
		else
		{
			part.setUserType(ConnectDataType.Participant.PARTICIPANT_TYPE);
		}
		
		try
		{
			bridge.dialOut(part);
			//check the state at a later point...
			ConfStateCheck c = new ConfStateCheck(conf.getConnectId(), StateCheckActionTypes.DIAL_OUT, part.getId());
			this.confStateChecks.addCheck(c);
		}
		catch (Exception d)
		{
			synchronized(this)
			{
				failedDialouts++;
			}
			throw new AdaptorException(FailureCode.TELEPHONY_INTERNAL_ERROR);
		}

		return part.getId();
	}

	@Override
	public void endConference(String confId) throws AdaptorException {
		
		try {
			doEndConference(confId, true);
		} catch (AdaptorException e) {
			log.info("ending conference failed: " + e.getFailureCode());
			throw e;
		} catch (Exception e) {
			log.info("exception occured ending conference ");
			e.printStackTrace();
		}
	}
	/**
	 * Description:
	 * Returns information about the conference the given session belongs to.
	 * Parameters:
	confId
	Id of the conference to retrieve the information.

	Returns:
	ConferenceInfo

	Throws:
	AdaptorException
	TELEPHONY_CONFERENCE_NOT_ACTIVE if the conference is not known.
	 */
	@Override
	public ConferenceInfo getConferenceInfo(String confId) throws AdaptorException {
		
		String audioRoom = this.findAudioRoomForSessionID(confId);
		Conference conf = null;
		
		if (audioRoom!=null)
		{
			conf = this.stateManager.getConferenceByRoomNumber(audioRoom);
		}
		
		if (conf!=null)
		{
			return Conference.toConferenceInfo(conf);
		}
		else
		{
			throw new AdaptorException(FailureCode.TELEPHONY_CONFERENCE_NOT_ACTIVE);
		}
	}
	@Override
	public List<DialInStep> getDialInSteps() throws AdaptorException {
		
		return null;
	}
	@Override
	public Map<String, Map<String, String>> getLocalizationStrings()
			throws AdaptorException {
		return null;
	}
	@Override
	public List<AdaptorField> getTelephonyFieldInfo() throws AdaptorException 
	{
		List<AdaptorField> fieldList = new ArrayList<AdaptorField>();
		
		//host pin
		AdaptorField hostPin = new AdaptorField(MEETING_ONE_HOST_PIN, "{RalmeZaAdobeConnectAdaptor2}");

		//room number
		AdaptorField roomNumber = new AdaptorField(CONF_ID, "{RalmeZaAdobeConnectAdaptor0}");
		
		//participant access code
		AdaptorField participantCode = new AdaptorField(PARTICIPANT_CODE, "{RalmeZaAdobeConnectAdaptor3}");
		
		//audio conf number
		AdaptorField conferenceNumber = new AdaptorField(CONF_NUM, "{RalmeZaAdobeConnectAdaptor4}");
		
		//company url
		AdaptorField url = new AdaptorField("x-tel-ralmeza-company-url", "{RalmeZaAdobeConnectAdaptor12}");
		
		//signup text
		AdaptorField signUpText = new AdaptorField("x-tel-ralmeza-sign-up-text", "{RalmeZaAdobeConnectAdaptor14}");
				
		conferenceNumber.setRequired(false);
		conferenceNumber.setInMeetingDisplayLevel(AdaptorField.InMeetingDisplayLevel.NONE);
		conferenceNumber.setUIType(AdaptorField.UIType.HIDDEN);
		conferenceNumber.setUserDefined(false);

		fieldList.add(conferenceNumber);
		
		//room number
    	roomNumber.setRequired(true);
    	roomNumber.setInMeetingDisplayLevel(AdaptorField.InMeetingDisplayLevel.PARTICIPANTS);
    	roomNumber.setUIType(AdaptorField.UIType.TEXT);
    	roomNumber.setUserDefined(true);

    	fieldList.add(roomNumber);
		
		//host pin
		hostPin.setInMeetingDisplayLevel(AdaptorField.InMeetingDisplayLevel.NONE);
		hostPin.setRequired(true);
		hostPin.setUIType(AdaptorField.UIType.TEXT);
		hostPin.setUserDefined(true);
		

		fieldList.add(hostPin);
		
		
		//dtmf code
		participantCode.setName("{RalmeZaAdobeConnectAdaptor3}");
		participantCode.setInMeetingDisplayLevel(AdaptorField.InMeetingDisplayLevel.PARTICIPANTS);
		participantCode.setRequired(false);
		participantCode.setUIType(AdaptorField.UIType.TEXT);
		participantCode.setUserDefined(true);
				
		
		fieldList.add(participantCode);
		
		//URL
		url.setRequired(false);
		url.setInMeetingDisplayLevel(AdaptorField.InMeetingDisplayLevel.PARTICIPANTS);
		url.setUIType(AdaptorField.UIType.URL);
		url.setUserDefined(false);

		fieldList.add(url);
		
		signUpText.setRequired(false);
		signUpText.setInMeetingDisplayLevel(AdaptorField.InMeetingDisplayLevel.NONE);
		signUpText.setUIType(AdaptorField.UIType.TEXT);
		signUpText.setUserDefined(false);

		fieldList.add(signUpText);
		
		return fieldList;
	}

	@Override
	public List<TelephonyUserInfo> getUserList(String confId) throws AdaptorException {
		
		String audioRoom = this.findAudioRoomForSessionID(confId);
		
		log.info("getUserList :" + confId);
		List<TelephonyUserInfo> tuiList = new ArrayList<TelephonyUserInfo>();
		
		if (audioRoom!=null)
		{
			Conference c = this.stateManager.getConferenceByRoomNumber(audioRoom);
			
			if (c!=null)
			{
				Participant[] participants = stateManager.getParticipants(c);
				for (Participant p : participants )
				{
					log.info("getUserList : adding user, " + p.toString());
					tuiList.add(p.toTelephonyUserInfo());
				}
				return tuiList;
			}
			else
			{
				throw new AdaptorException(FailureCode.TELEPHONY_CONFERENCE_NOT_ACTIVE);	
			}
		}
		throw new AdaptorException(FailureCode.TELEPHONY_INVALID_ARGUMENT);
	}
	/**
	 * Description:
	 * Disconnects the telephony session from the audio conference for a user.
	 * Parameters:
	confID
	Current user confId
	TelephonyUserId
	The id of the participant to hang up
	Returns:
	void
	Throws:
	Adaptor exception
	TELEPHONY_INTERNAL_ERROR
	TELEPHONY_INVALID_ARGUMENT - confId or user Id is null.

	 */
	@Override
	public void hangUp(String confId, String telephonyUserId)
			throws AdaptorException {
		
		log.log(Level.INFO, "entering hangUp\nconfId=" + confId + "\n" +
		 "telephonyUserId=" + telephonyUserId );
		
		if (telephonyUserId==null || confId==null)
		{
			throw new AdaptorException(FailureCode.TELEPHONY_INVALID_ARGUMENT);
		}
		
		Participant part = stateManager.getParticipant(telephonyUserId);
		
		if (part==null)
		{
			throw new AdaptorException(FailureCode.TELEPHONY_INTERNAL_ERROR);
		}
		else
		{
			try
			{
				bridge.hangUp(part);
			}
			catch (Exception be)
			{
				throw new AdaptorException(FailureCode.TELEPHONY_INTERNAL_ERROR);	
			}
		}
	}
	/**
	 * Description:
	 * Initializes the adaptor and starts the connection to the bridge.
	callBackObject
	Callback object that the adaptor uses to send messages to Connect.
	configMap
	Map of configuration parameters.
	adaptorId
	The id of this adaptor.

	Throws:
	AdaptorException - TELEPHONY_SERVER_DOWN
	 */
	@Override
	public void initAdaptor(TelephonyCallback callBackObject,Map<String, String> configMap, String adaptorId)
			throws AdaptorException
	{
		log.info("initAdaptor");
		//identify the adaptor
		this.adaptorId = adaptorId;
		//initialize the synch collection 
		this.confIdsToProfileMap = new HashMap<String, Map<String,String>>();
		this.connectIDs2BridgeIds = new ConcurrentHashMap<String, ConnectID2BridgeID>();
		//set the connect interface
		connectCallback = callBackObject;
		try
		{
			//startup configures and starts the bridge connection
			//it also starts the conference state checker thread
			this.startUp(configMap);
		}
		catch (Exception e)
		{
			throw new AdaptorException(FailureCode.TELEPHONY_SERVER_DOWN);
		}
		
	}
	/**
	 * Description:
	 * Stores the audio profile and registers a new connect session for the audio room.
	 * Parameters:
	 * profileMap the telephony profile attributes
	 * @return the connect session id

	Throws:
	AdaptorException
	TELEPHONY_INVALID_ARGUMENT if the profile map is null.

	 */
	@Override
	public String initConferenceSession(Map<String, String> profileMap)
			throws AdaptorException 
	{
		
		if (profileMap==null)
		{
			throw new AdaptorException(FailureCode.TELEPHONY_INVALID_ARGUMENT);
		}
		//CONF_ID holds the audio room number.
		//a single audio conf may be used for multiple connect conferences
		
		String confId = profileMap.get(RalmeZaAdobeConnectAdaptor.CONF_ID).replaceAll("[^0-9]", "");
		
		this.log.info("initConferenceSession with confId=" + confId);
		
		synchronized(this.confIdsToProfileMap)
		{
			if(this.confIdsToProfileMap.containsKey(confId))
			{
				this.confIdsToProfileMap.remove(confId);
			}
			this.confIdsToProfileMap.put(confId,profileMap);
		}
		
		//check if the audio conference exists, if not add it
		
		ConnectID2BridgeID connect2BridgeId = null;
		if (this.connectIDs2BridgeIds.containsKey(confId))
		{
			//the audio room is already known.  we just hook the new session up to it
			connect2BridgeId = this.connectIDs2BridgeIds.get(confId);
		}
		else
		{
			//the audio room is not known yet... add it, unless another session just did
			this.connectIDs2BridgeIds.putIfAbsent(confId, new ConnectID2BridgeID(confId));
			connect2BridgeId = this.connectIDs2BridgeIds.get(confId);
		}
		
		String sessionId = connect2BridgeId.addNewConnectID();
		this.log.info("initConferenceSession: session id = " + sessionId);
		return sessionId;

	}
	@Override
	public void moveAllToMainConference(String confId) throws AdaptorException {

		this.log.info("entering moveAllToMainConference\nconfid =" + confId + "\n" );
		String audioRoom = this.findAudioRoomForSessionID(confId);
		if (audioRoom==null || audioRoom.length()==0)
		{
			log.log(Level.INFO,"moveAllToMainConference failed, bad confId = " + (confId==null?"null":confId));
			throw new AdaptorException(FailureCode.TELEPHONY_INVALID_ARGUMENT);
		}
		Conference conf = this.stateManager.getConferenceByRoomNumber(audioRoom);
		
		if (conf!=null)
		{
			try
			{
				bridge.end_subconferences(conf);
				conf.disableSubConfs();
			}
			catch (BridgeProxyException e)
			{
				log.info("Exception occured in end_subconferences " + e.getMessage());
				throw new AdaptorException(FailureCode.TELEPHONY_INTERNAL_ERROR);
			}
		}
		else
		{
			throw new AdaptorException(FailureCode.TELEPHONY_CONFERENCE_NOT_ACTIVE);
		}
	}
	/**
	 * Description:
	 * Moves a user between breakout rooms and the main conference.
	 * Parameters:
	confId
	Id of the conference hosting the breakout room.
	telephonyUserId
	The id of the participant to move
	subConferenceId
	The breakout room id, or the main meeting

	Returns:
	void
	Throws:
	AdaptorException
	TELEPHONY_INVALID_ARGUMENT - the conference is unknown.
	TELEPHONY_CONFERENCE_NOT_ACTIVE
	TELEPHONY_INTERNAL_ERROR - the participant is unknown.
	TELEPHONY_UNKNOWN_ERROR - the move failed.
	 */
	public void moveUserToSubConference(String confId, String telephonyUserId,String subConferenceId) throws AdaptorException 
	{
		
		this.log.info("entering moveUserToSubConference\nconfid=" + confId + "\n" +
				 "telephonyUserid= " + telephonyUserId + "\n" + "subConfId = " + subConferenceId );
		String audioRoom = this.findAudioRoomForSessionID(confId);
		
		if (audioRoom==null || audioRoom.length()==0)
		{
			log.log(Level.INFO,"moveUserToSubConference failed, bad confId = " + (confId==null?"null":confId));
			throw new AdaptorException(FailureCode.TELEPHONY_INVALID_ARGUMENT);
		}
		Conference conf = this.stateManager.getConferenceByRoomNumber(audioRoom);
		
		//sanity checks
		if (conf == null)
		{
			throw new AdaptorException(FailureCode.TELEPHONY_CONFERENCE_NOT_ACTIVE);
		}
		
		Participant part = stateManager.getParticipant(telephonyUserId);

		if (part==null)
		{
			throw new AdaptorException(FailureCode.TELEPHONY_INTERNAL_ERROR);
		}
		
		//first must make sure sub-conference is enabled for the meetingid
		try
		{
			synchronized(stateManager.dialOutEnabledSynchronizer)
			{
				if (conf.areSubconfsEnabled()==false)
				{
					this.bridge.start_sub_conferences(conf,null);
					conf.enableSubConfs();
				}
			}
			
			//if the meeting id is the same as the confref then it is point to the main meeting
			if ((subConferenceId.equals(confId)) || (subConferenceId.equals("MainMeeting")))
			{
				subConferenceId = "main";
			}
			//strip the breakout name prefix to get the id
			subConferenceId = subConferenceId.replace("Breakout ", "");
			this.bridge.move_participant_to_location(conf, subConferenceId,part);
		}
		catch (Exception e)
		{
			throw new AdaptorException(FailureCode.TELEPHONY_UNKNOWN_ERROR);
		}
	}
	
	/**
	 * Mute all users in the conference.
	 * Parameters: confID the conference Id
	 * Returns: void
	 * Throws:
	 * AdaptorException 
	 * - TELEPHONY_UNKNOWN_ERROR if the conference is not active or the bridge request fails
	 */
	@Override
	public void muteAll(String confId) throws AdaptorException {

		this.log.info("entering muteAll, confid is " + confId);
		
		try
		{
			String audioRoom = this.findAudioRoomForSessionID(confId);
			Conference conf = this.stateManager.getConferenceByRoomNumber(audioRoom);
			
			if (conf == null)
			{
				throw new AdaptorException(FailureCode.TELEPHONY_CONFERENCE_NOT_ACTIVE);
			}
			
			this.bridge.muteAll( conf.getRoomId());
		}
		catch (Exception e)
		{
			this.log.info("mute all caused an exception " + e.getMessage());
			throw new AdaptorException(FailureCode.TELEPHONY_UNKNOWN_ERROR);
		}
		
	}
	@Override
	public void onConnectRoomEmpty(String roomId) {
		// NO-OP
		log.info("onConnectRoomEmpty" + roomId);
	}
	@Override
	public void onConnectUserLeft(String roomId, String userId) {
		// NO-OP
		log.info("onConnectUserLeft " + roomId + " " + userId);
	}
	@Override
	public String reconnectConference(Map<String, String> profileMap,
			List<TelephonyUserInfo> userList) throws AdaptorException {
		
		String confId = this.initConferenceSession(profileMap);
		this.startConference(confId,true);
		return confId;
	}
	@Override
	public void setAnnouncementOption(String conferenceId,
			AnnouncementOption option, String optionValue)
			throws AdaptorException {
		
		log.info("setAnnouncementOption " + conferenceId + " " + option + " " + optionValue);
		
	}
	@Override
	public void setConferenceOption(String conferenceId,
			ConferenceOption optionName, String optionValue)
			throws AdaptorException   {
		
		log.info("entering setOption\nconferenceId=" + conferenceId + "\n" +
				 "optionName=" + optionName + "\n" + "optionValue=" + optionValue);
		
		String audioRoom = this.findAudioRoomForSessionID(conferenceId);
		
		
		Conference conf = this.stateManager.getConferenceByRoomNumber(audioRoom);
		if (conf == null)
		{
			throw new AdaptorException(FailureCode.TELEPHONY_CONFERENCE_NOT_ACTIVE);
		}
		
		try
		{
			bridge.setOption(conf, optionName,optionValue);
		}
		catch (BridgeProxyException e)
		{
			e.printStackTrace();
			throw new AdaptorException(FailureCode.TELEPHONY_UNKNOWN_ERROR);
		}
	}
	@Override
	public void setCustomConferenceOption(String conferenceId,
			ConferenceOption optionName, String optionValue)
			throws AdaptorException {
		log.info("setCustomConferenceOption " + conferenceId + " " + optionName + " " + optionValue);
	}
	@Override
	public void setCustomUserOption(String conferenceId,
			String telephonyUserId, String optionName, String optionValue)
			throws AdaptorException {
	log.info("setCustomUserOption " + conferenceId + " " + telephonyUserId + " " + optionName);
	}
	public void setUserOption(String conferenceId, String telephonyUserId,UserOption optionName, String optionValue) throws AdaptorException
	{
		log.info("entering setOption\nconferenceId=" + conferenceId + "\n" +
				 "telephonyUserId=" + telephonyUserId + "\n" + 
				 "optionName=" + optionName + "\n" + "optionValue=" + optionValue);
		
		String audioRoom = this.findAudioRoomForSessionID(conferenceId);
		Conference conf = this.stateManager.getConferenceByRoomNumber(audioRoom);
		if (conf == null)
		{
			throw new AdaptorException(FailureCode.TELEPHONY_CONFERENCE_NOT_ACTIVE);
		}

		
		if (telephonyUserId == null)
		{
			//without a user there is nothing to set
			
			return;
		}
		Participant part = this.stateManager.getParticipant(telephonyUserId);
		
		if (part ==null)
		{
			throw new AdaptorException(FailureCode.TELEPHONY_INVALID_ARGUMENT);
		}
		
		try
		{
			this.bridge.setOption(part, optionName, optionValue);
		}
		catch (BridgeProxyException bpe)
		{
			throw new AdaptorException(FailureCode.TELEPHONY_UNKNOWN_ERROR);
		}
	}
	
	/**
	 * 
	 * Description:
	 * Requests the start of the audio conference for the given session, using the
	 * room number and host pin from the stored audio profile.  A state check is added
	 * so that a missing confirmation from the bridge is reported as a failure.
	 * @throws AdaptorException 
	 */
	private void startConference(String confId,boolean isReconnect) throws AdaptorException   {
		
		log.info("entering startConference with conf id " + confId);
		
		Map<String,String> profileMap = null;
		String audioRoom = this.findAudioRoomForSessionID(confId);
		if (audioRoom==null)
		{
			log.info("couldn't find profile for " + confId + " in profile map");
			throw new AdaptorException(FailureCode.TELEPHONY_INVALID_ARGUMENT);
		}
		
		synchronized(this.confIdsToProfileMap)
		{
			profileMap = this.confIdsToProfileMap.get(audioRoom);
		}
	
		if (profileMap==null)
		{
			log.info("couldn't find profile for " + confId + " in profile map");
			throw new AdaptorException(FailureCode.TELEPHONY_INVALID_ARGUMENT);
		}
		
		String roomNumber = profileMap.get(RalmeZaAdobeConnectAdaptor.CONF_ID);
		String hostPin = profileMap.get(RalmeZaAdobeConnectAdaptor.MEETING_ONE_HOST_PIN);
		
		if (roomNumber == null || hostPin == null )
		{
			log.info("room number or host pin not in audio profile");

			throw new AdaptorException(FailureCode.TELEPHONY_INVALID_FIELDS);
		}
		else
		{
			log.info("found profile ok, room number is " + roomNumber);
			roomNumber = roomNumber.replaceAll("[^0-9]","");
			//clear old pending actions
			this.confStateChecks.removePendingActions(StateCheckActionTypes.START_CONFERENCE, confId, null);
			Conference conf = this.stateManager.getConferenceByRoomNumber(roomNumber);
			
			if (conf!=null)
			{
				if (conf.isActive())
				{
					//the audio for this room may still be running as a result
					//of a previous connect conference that has not been destroyed.
					log.info("Conference still active in memory. Sending request to bridge anyway.");
				}
				
				this.stateManager.removeConference(conf);
				conf = null;
			}
			
			log.info("Requesting start of conference no: " + roomNumber);
			
			try
			{
				conf = bridge.startConference(roomNumber, hostPin,confId);
				if (conf!=null)
				{
					//wait for the bridge to confirm the start
					ConfStateCheck c = null;
					if (isReconnect)
					{
						c = new ConfStateCheck(confId, StateCheckActionTypes.RECONNECTION, roomNumber);
					}
					else
					{
						c = new ConfStateCheck(confId, StateCheckActionTypes.START_CONFERENCE, roomNumber);
					}
					this.confStateChecks.addCheck(c);
				}
			}
			catch( BridgeProxyException bpe )
			{
				if (bpe.getReason() == Status.BAD_HOST_PIN.intValue())
				{
					throw new AdaptorException( FailureCode.TELEPHONY_INVALID_CREDENTIALS );
				}
				else if( bpe.getReason() == Status.ROOM_NOT_FOUND.intValue())
				{
					throw new AdaptorException( FailureCode.TELEPHONY_INVALID_CREDENTIALS);
				}
				else
				{
					throw new AdaptorException(FailureCode.TELEPHONY_INTERNAL_ERROR);
				}
			} catch (Exception e)
			{
				throw new AdaptorException(FailureCode.TELEPHONY_INTERNAL_ERROR);
			}
		}
	}

	/**
	 * iterates over ID hash to find the audio room
	 * the connect session is registered with
	 * @param confId the conference id we want to find the room for
	 * @return the room number in the audio bridge, as registered with this adaptor
	 */
	private String findAudioRoomForSessionID(String confId)
	{
		ConnectID2BridgeID c2b;
		for (Iterator it = this.connectIDs2BridgeIds.entrySet().iterator(); it.hasNext(); ) 
		{
		    Map.Entry pair = (Map.Entry)it.next();
		    c2b = (ConnectID2BridgeID) pair.getValue();
		    if (c2b.hasSessionId(confId))
		    {
		    	return c2b.getAudioRoomNumber();
		    }
		}
		return null;
	}
	
	@Override
	public void startConference(String confId) throws AdaptorException {

		startConference(confId, false);
	}
	
	@Override
	public void startRecording(String conferenceId, String fileName)
			throws AdaptorException   {

		log.log(Level.INFO, "entering startRecording\nconferenceId=" + conferenceId + "\n" +
				 "fileName=" + fileName + "\n");

		String audioRoom = this.findAudioRoomForSessionID(conferenceId);
		Conference conf = this.stateManager.getConferenceByRoomNumber(audioRoom);
		if (conf == null)
		{
			throw new AdaptorException(FailureCode.TELEPHONY_CONFERENCE_NOT_ACTIVE);
		}
		
		try {
			this.bridge.startRecording(conf,fileName);
		} catch (Exception e) {
			throw new AdaptorException(FailureCode.TELEPHONY_INTERNAL_ERROR);
		}
		
		//if we are ok to get past the send, then add us to a local state checker
		ConfStateCheck c = new ConfStateCheck(conf.getConnectId(), StateCheckActionTypes.RECORDING_IN_PROGRESS, fileName);
		this.confStateChecks.addCheck(c);
		
	}
	@Override
	public void stopRecording(String conferenceId, StopRecordingCause cause)
			throws AdaptorException   {

		log.log(Level.INFO, "entering stopRecording\nconferenceId=" + conferenceId + "\n" +
				 "cause=" + cause.name() + "\n");
		String audioRoom = this.findAudioRoomForSessionID(conferenceId);
		Conference conf = this.stateManager.getConferenceByRoomNumber(audioRoom);
		
		if (conf == null)
		{
			throw new AdaptorException(FailureCode.TELEPHONY_CONFERENCE_NOT_ACTIVE);
		}
		
		try
		{
			this.bridge.stopRecording(conf);
		}
		catch (Exception e)
		{
			throw new AdaptorException(FailureCode.TELEPHONY_UNKNOWN_ERROR);	
		}
	}
	@Override
	public void unmuteAll(String confId) throws AdaptorException {
		
		this.log.info("entering unmuteAll, confid is " + confId);
		
		try
		{
			String audioRoom = this.findAudioRoomForSessionID(confId);
			Conference conf = this.stateManager.getConferenceByRoomNumber(audioRoom);
			
			if (conf == null)
			{
				throw new AdaptorException(FailureCode.TELEPHONY_CONFERENCE_NOT_ACTIVE);
			}
			this.bridge.unMuteAll(conf.getRoomId());
		}
		catch (Exception e)
		{
			this.log.info("mute all caused an exception " + e.getMessage());
			throw new AdaptorException(FailureCode.TELEPHONY_UNKNOWN_ERROR);
		}
	}
	/**
	 * Description:
	 * Validates the room number, host pin and participant code of an audio profile
	 * with the bridge and returns the access numbers of the room.
	 * Parameters:
	 telephonyProfileInfo
	The key is the attribute name and the value is the attribute value if any.
	Returns:
	List of access numbers for the room.
	Throws:
	AdaptorException
	TELEPHONY_INVALID_FIELDS
	TELEPHONY_INTERNAL_ERROR
	TELEPHONY_SERVER_DOWN
	 */
	@Override
	public List<ConferenceNumber> validateTelephonyProfile(Map<String, String> telephonyProfileInfo)
			throws AdaptorException 
	{		
		//validate the parameters presented by connect - room number and host
		ValidateException ve = new ValidateException(FailureCode.TELEPHONY_INVALID_FIELDS);
		List<String> invalidFieldList = new ArrayList<String>();

		List<ConferenceNumber> accessNumbers = new ArrayList<ConferenceNumber>();
		
		if (telephonyProfileInfo != null)
		{
			String roomNumber = telephonyProfileInfo.get(RalmeZaAdobeConnectAdaptor.CONF_ID);
			String hostPin = telephonyProfileInfo.get(RalmeZaAdobeConnectAdaptor.MEETING_ONE_HOST_PIN);
			String tempRoomNo = "";
			String participantCode = telephonyProfileInfo.get(RalmeZaAdobeConnectAdaptor.PARTICIPANT_CODE);
			
			if (participantCode == null)
			{
				participantCode = "";
			}
		
			for (int i = 0; i < roomNumber.length(); i++)
			{
				char c = roomNumber.charAt(i);
				 if((c >= '0' && c <= '9') || c == '-' )
				 {
					 tempRoomNo += c;
				 }
				 else
				 {
						log.info("room number was invalid " + telephonyProfileInfo.get(RalmeZaAdobeConnectAdaptor.CONF_ID));
						invalidFieldList.add(RalmeZaAdobeConnectAdaptor.CONF_ID);
				 }
			}
			
			roomNumber = tempRoomNo;
			
			String cleanHostPin = hostPin.replaceAll("[^0-9]", "");
			if (!cleanHostPin.equalsIgnoreCase(hostPin))
			{
				log.info("host pin contains invalid chars");
				invalidFieldList.add(RalmeZaAdobeConnectAdaptor.MEETING_ONE_HOST_PIN);
			}
			
			String cleanPartCode = participantCode.replaceAll("[^0-9]", "");

			if (!cleanPartCode.equalsIgnoreCase(participantCode))
			{
				log.info("host pin contains invalid chars");
				invalidFieldList.add(RalmeZaAdobeConnectAdaptor.PARTICIPANT_CODE);
			}
			
			participantCode = cleanPartCode;
			
			if (invalidFieldList.size()>0)
			{
				ve.setInvalidFields(invalidFieldList);
				ve.setErrorCode(FailureCode.TELEPHONY_INVALID_FIELDS);
				throw ve;
			}
			
			hostPin = cleanHostPin;	
						
			if (roomNumber.isEmpty())
			{
				log.info("room number was invalid " + telephonyProfileInfo.get(RalmeZaAdobeConnectAdaptor.CONF_ID));
				invalidFieldList.add(RalmeZaAdobeConnectAdaptor.CONF_ID);
			}

			if (hostPin.isEmpty())
			{
				log.info("no host pin supplied");
				invalidFieldList.add(RalmeZaAdobeConnectAdaptor.MEETING_ONE_HOST_PIN);
			}
			
			if (invalidFieldList.size()>0)
			{
				ve.setInvalidFields(invalidFieldList);
				throw ve;

			}
			
			try
			{
				bridge.validateRoomInfo(roomNumber.replaceAll("[^0-9]", ""), roomNumber.replaceAll("[^0-9]", ""), hostPin, participantCode);
			}
			catch (InterruptedException ie)
			{
				ve.setErrorCode(FailureCode.TELEPHONY_INTERNAL_ERROR);
				throw ve;
			}
			catch (BridgeProxyException bpe)
			{
				ve.setErrorCode(FailureCode.TELEPHONY_SERVER_DOWN);
				throw ve;
			}
			catch (BridgeInfoValidationException bive)
			{
				
				Integer[] reasons = bive.getReasons();
				int r;
				for (int i = 0; i< reasons.length;i++)
				{
						r = reasons[i];
						switch(r)
						{
							case BridgeInfoValidationException.TOLL_FREE:
							{
								invalidFieldList.add(RalmeZaAdobeConnectAdaptor.CONF_ID);
								break;
							}
							case BridgeInfoValidationException.DIRECT_DIAL:
							{
								invalidFieldList.add(RalmeZaAdobeConnectAdaptor.CONF_NUM);
								break;
							}
							case BridgeInfoValidationException.HOST_PIN:
							{
								//a wrong host pin is reported instead of the room fields
								//so we have to remove these from the error list
								
								if (invalidFieldList.contains(RalmeZaAdobeConnectAdaptor.CONF_NUM))
								{
									invalidFieldList.remove(RalmeZaAdobeConnectAdaptor.CONF_NUM);
								}
								
								if (invalidFieldList.contains(RalmeZaAdobeConnectAdaptor.CONF_ID))
								{
									invalidFieldList.remove(RalmeZaAdobeConnectAdaptor.CONF_ID);
								}								
								
								invalidFieldList.add(RalmeZaAdobeConnectAdaptor.MEETING_ONE_HOST_PIN);
								break;
							}
							case BridgeInfoValidationException.ENTRY_CODE:
							{
								
								if (invalidFieldList.contains(RalmeZaAdobeConnectAdaptor.CONF_NUM))
								{
									invalidFieldList.remove(RalmeZaAdobeConnectAdaptor.CONF_NUM);
								}
								
								if (invalidFieldList.contains(RalmeZaAdobeConnectAdaptor.CONF_ID	))
								{
									invalidFieldList.remove(RalmeZaAdobeConnectAdaptor.CONF_ID	);
								}		
								
								invalidFieldList.add(RalmeZaAdobeConnectAdaptor.PARTICIPANT_CODE);
								break;
							}
						}
				}
				
				if (invalidFieldList.size()>0)
				{
					ve.setInvalidFields(invalidFieldList);
					throw ve;
				}
			}

			try
			{
				List<AccessNumberType> an = bridge.getAccessNumbers(roomNumber.replaceAll("[^0-9]", ""));
				if ((an != null))
				{
					for (AccessNumberType a : an)
					{
						String number = "+";
						
						if (a.getLocation().contains("United States"))
						{
							if (a.getNumber().startsWith("1")==false)
							{
								number += "1";
							}
						}
						
						
						number += a.getNumber();
						ConferenceNumber cn = new ConferenceNumber(number);
						String geo ="RalmeZa_Access_Number_" + a.getLocation();
						geo = geo.replace(" ", "_");
						
						if (this.dialIns.contains(geo))
						{
							//if there is a match for this geo string then send it back to connect
							//as a key
							log.fine("found " + geo + " in dial in map");
							cn.setLocation("{" + geo + "}");
						}
						else
						{
							log.fine("did not find " + geo + " in dial in map, setting country text as " + a.getLocation());
							cn.setLocation(a.getLocation());
						}
						
						accessNumbers.add(cn);
					}
				}
			}
			catch (Exception e)
			{
				//access numbers are not essential to getting past this stage of connect
			}
			
			try
			{
				String dialInURL = bridge.getDialInNumberURL(roomNumber.replaceAll("[^0-9]", ""));
				telephonyProfileInfo.put("x-tel-ralmeza-company-url", dialInURL);
			}
			catch (Exception e)
			{
				//default URL
				telephonyProfileInfo.put("x-tel-ralmeza-company-url", "http://www.audio-provider.example" );
			}
			
		}
		
		return accessNumbers;
	}
	@Override
	public List<String> getSubConferenceIds(String conferenceId,
			int connectBreakoutRoomCount) throws AdaptorException {
		this.log.info("entering getBreakoutRooms");
		List<String> breakoutrooms = new ArrayList<String>();
		for (int i=1;i<=connectBreakoutRoomCount;i++)
		{
			this.log.info("adding breakout id " + i + "\n");
			breakoutrooms.add(Integer.toString(i));
		}
		return breakoutrooms;
	}	
	
	/**
	 * Called when the ftp / ssh download of 
	 * the audio has failed
	 * @param id
	 */
	@Override
	public void onDownloadFailed(String id) {
		
		try
		{
			synchronized(this)
			{
				this.failedDownloads++;
			}
			
			connectCallback.audioDownloadComplete(id, false);
		}
		catch (Exception e)
		{
			//connect threw a fit
			//recover, don't throw a crash
			log.log(Level.INFO, "onDownloadFailed " + e.getStackTrace());
		}
	}
	
	/**
	 * Called when the ftp / ssh download is complete
	 * @param id
	 */
	@Override
	public void onDownloadSuccessful(String id) {
		try
		{
			synchronized(this)
			{
				this.successfulDownloads++;
			}
			connectCallback.audioDownloadComplete(id, true);
		}
		catch (Exception e)
		{
			//connect threw a fit
			//recover, don't throw a crash
			log.log(Level.INFO, "onDownloadSuccessful " + e.getStackTrace());
		}
	}

	/**
	 * Not supported.
	 */
	@Override
	public void onStartConference(int status, Conference conference) {
		
	}

	@Override
	public void setCustomConferenceOption(String conferenceId,
			String optionName, String optionValue) throws AdaptorException {

		log.log(Level.INFO, "setCustomConferenceOption " + conferenceId + " " + optionName + " " + optionValue);
	}
	
	//JMX method for restarting the adaptor, only logged
	@Override
	public void restartAdaptor() {
		
		log.log(Level.INFO, "restartAdaptor");
	}

	public BridgeProxyImpl getBridge() {
		return bridge;
	}

	/**
	 * Determines the country code at the start of the number from its first two digits.
	 * @param pattern the digits of the number, without the leading '+'
	 * @return the country code digits
	 */
	String findCCodeInPatt( char[] pattern )
	{
		int numdigs = 2;
		int d1 = 0;
		int d2 = 0;
		String buff = "";
					
		d1 = pattern[0] - '0';
		d2 = pattern[1] - '0';
		
		switch(d1)
		{
			case 1 :
			{
				numdigs = 1;
				break;
			}	
			case 2 :
			{
				if ((d2 != 0)&&(d2!=7))
				{
					numdigs = 3;
				}
				break;
			}
			case 3 :
			{
				if ((d2 == 5)||(d2==7)||(d2==8))
				{
					numdigs = 3;
				}
				break;
			}
			case 4 :
			{
				if (d2 == 2)
				{
					numdigs = 3;
				}
				break;
			}
			case 5 :
			{
				if ((d2 == 0)||(d2==9))
				{
					numdigs = 3;
				}
				break;
			}
			case 6 :
			{
				if (d2>=7)
				{
					numdigs = 3;
				}
				break;
			}
			case 7 :
			{
				numdigs = 1;
				break;
			}
			case 8 :
			{
				if ((d2 == 0)||(d2==3)||(d2==5)||(d2>=7))
				{
					numdigs = 3;
				}
				break;
			}
			case 9 :
			{
				if ((d2 == 6)||(d2==7)||(d2==9))
				{
					numdigs = 3;
				}
				break;
			}	
			
			default :
			{
				numdigs = 0;
			}
		}
		
		if ((d2 < 0) || (d2 > 9))
		{
			numdigs = 0;
		}
		else
		{
			if (pattern.length < numdigs)
			{
				numdigs = 0;
			}
			else
			{
				for (int i=0;i<numdigs;i++)
				{
					buff+= pattern[i];
				}
			}
		
		}
		return buff;
	}
	
	
	public void setBridge(BridgeProxyImpl bridge) {
		this.bridge = bridge;
	}
}
