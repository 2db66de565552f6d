/*
 * Takes queued bridge event elements on a timer, wraps each one in an XMLEventMessage and routes
 * it by event name to a Process* handler. Each handler reads the room and participant_id
 * parameters it needs and finds the matching Conference or Participant in the shared
 * ConferenceStateManagerImpl. It updates flags or adds and removes entries there, then reports the
 * outcome and the bridge status to the RalmeZaAdobeConnectAdaptor. Most handlers catch their own
 * parameter errors, log them and return early, so a bad event ends only its own handling and the
 * loop moves on.
 */
package com.ralmeza.adobeconnect.bridge;

import com.ralmeza.adobeconnect.RalmeZaAdobeConnectAdaptor;
import com.ralmeza.adobeconnect.beans.Conference;
import com.ralmeza.adobeconnect.beans.ConnectDataType;
import com.ralmeza.adobeconnect.beans.Participant;
import com.ralmeza.adobeconnect.conferencestatemanager.ConferenceStateManagerImpl;
import com.ralmeza.logging.SimpleLog;
import com.ralmeza.net.messaging.XMLEventMessage;

import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.httpclient.HttpClient;
import org.jdom.Element;

 /**
  * Timer task that empties the shared event queue on each run and routes each bridge event by
  * name. Call setStateManager and setConnectAdaptor before the first run; otherwise every handler
  * fails, and each failure is only logged.
  */
 class messageDispatcher extends TimerTask { 


	    /**
	     * Receives the result of every routed event. It is package-private, so code in the same
	     * package can also assign it without calling setConnectAdaptor.
	     */
	    RalmeZaAdobeConnectAdaptor connectAdaptor = null; 

	    /**
	     * These are compared with msg.getStatus(). Only STATUS_OK (0) counts as success in the
	     * handlers.
	     */
	    public static final int STATUS_OK = 0;
		/**
		 * STATUS_OTHER is read only in ProcessStartConfResponse, where status 1 together with
		 * REASON_ACTIVE is handled the same way as success.
		 */
		public static final int STATUS_OTHER = 1;

	    public static final int STATUS_FAILED = -1;
	    public static final int STATUS_UNPROCESSED = -2;

	    /**
	     * Reason codes qualify a status through msg.getReason(). REASON_ACTIVE is the one the
	     * start-conference handler tests, so that it keeps a conference the bridge reports as
	     * already running.
	     */
	    public static final int REASON_TIMEDOUT = -1;
	    public static final int REASON_ACTIVE = 0x100;
	    public static final int REASON_NO_SUCH_CONFERENCE = 0x200;
	    public static final int REASON_NO_SUCH_PARTICIPANT = 0x201;
		/**
		 * Shared index of conferences by room number and of participants by bridge id or connect
		 * id. Handlers both read it and change it through addParticipant, removeParticipant and
		 * removeConference.
		 */
		private ConferenceStateManagerImpl stateManager = null;

		private Logger log = SimpleLog.getLog();
		private HttpClient httpClient = null;	    

		/**
		 * The queue is stored by reference, so elements the producer offers to it after
		 * construction are seen on later runs.
		 */
		public messageDispatcher(HttpClient httpClient, ConcurrentLinkedQueue<Element> eventsToDispatch){

			this.httpClient = httpClient;
			this.eventList = eventsToDispatch;

		}

		/**
		 * A ConcurrentLinkedQueue lets the producer add elements while run polls them without any
		 * extra locking.
		 */
		private ConcurrentLinkedQueue<Element>  eventList = null;

		public void setStateManager(ConferenceStateManagerImpl stateManager) {
			this.stateManager = stateManager;
		}

		public void setConnectAdaptor(RalmeZaAdobeConnectAdaptor connectAdaptor) {
			this.connectAdaptor = connectAdaptor;
		}


		/*
		 * Drains the queued bridge events and routes each one to its handler.
		 */
		public void run(){ 

			// msg is declared outside the loop but is reassigned for each event before any handler
			// uses it, because a failed parse skips ahead with continue.
			XMLEventMessage msg  = null;
			Element event = null;

			try { 

				// The loop runs until the queue is seen empty, so events added during a run are
				// handled in that same run. poll can still return null if the queue emptied after
				// the isEmpty check, and that case goes straight back to the check.
				while (!eventList.isEmpty()){ 

					log.info("processing events...");

					event = null;
					try { 

						event = eventList.poll();

						if(event==null)
							continue;

					} catch (Exception e1) { 

						log.info(e1.getMessage());

					}


					try { 

						// A parse failure is logged with its stack trace, and the event is dropped
						// without reaching any handler.
						msg = new XMLEventMessage(event);

						log.info("received event " + msg.getEventName());

					} catch (Exception e1) { 						

						log.log(Level.INFO, "event pump, run", e1);
						continue;
					}		    	


					try { 
						// Event names must match exactly, except speaker_list, which ignores case.
						// A name that matches no branch, including OnConferenceOption, is consumed
						// with no effect.
						if (msg.getEventName().equals("OnActiveSpeaker")) { 

							ProcessActiveSpeakerMessage(msg);

						}else if(msg.getEventName().equals("OnConferenceOption")) {
							
							// conference option events are ignored

						}else if(msg.getEventName().equals("OnDialOut")) {  

							ProcessDialOutResponse(msg);

						}else if(msg.getEventName().equals("OnRestrictedDialAttempt")){
							
							ProcessRestrictedDialOutResponse(msg);							
							
							
						}else if(msg.getEventName().equals("OnEndConference")) { 

							ProcessStopConferenceResponse(msg); 					  

						}else if(msg.getEventName().equals("OnHangUp")) { 

							ProcessHangupResponse(msg); 
							
						}else if(msg.getEventName().equals("OnInboundCall")) {  
							
							// Inbound calls get their own catch, so their failures, including the
							// exception thrown for a duplicate caller, are logged with a stack
							// trace.
							try { 

								ProcessInBoundCall(msg);

							} catch (Exception e) { 

								log.log(Level.INFO, "process inbound call ", e);
								continue; 
							}

						}else if(msg.getEventName().equals("OnParticipantOption")) {  

							ProcessParticipantOptionResponse(msg); 

						}else if(msg.getEventName().equals("OnStopRecording")) { 

							ProcessStopRecording(msg); 

						}else if(msg.getEventName().equals("OnParticipantLocationChanged")) { 

							ProcessParticipantLocationChange(msg); 									

						}else if(msg.getEventName().equals("recording_available")) { 

							ProcessRecordingAvailable(msg); 					 

						}else if(msg.getEventName().equals("OnMute")) { 

							ProcessMuted(msg);

						}else if(msg.getEventName().equals("OnUnmute")) { 

							ProcessUnmuted(msg); 

						}else if(msg.getEventName().equals("OnHold")) { 

							ProcessOnHold(msg);

						}else if(msg.getEventName().equals("OnUnhold")) { 

							ProcessOnUnhold(msg); 

						}else if(msg.getEventName().equals("OnMuteAll")) { 

							ProcessMuteAll(msg);

						}else if(msg.getEventName().equals("OnUnMuteAll")) { 

							ProcessUnMuteAll(msg);

						}else if(msg.getEventName().equals("AudioSync")) { 

							ProcessAudioSynch(msg);
							
						}else if(msg.getEventName().equals("OnHostChanged")) { 

							ProcessAudioHostChange(msg);
							
						}else if(msg.getEventName().equalsIgnoreCase("speaker_list")) { 
                            
							ProcessSpeakerListRefresh(msg);
						}

					} catch (Exception e) { 
						
						// For every other handler only the exception message is logged, not the
						// stack trace, and the loop goes on to the next queued event.
						log.info(e.getMessage());
						
						continue; //ignore this message and process any others waiting
					}
				}

			} catch (Exception e) { 
				// Reached only when something outside the per-event catches throws, such as a null
				// queue. The run then ends, and any events still queued wait for the next timer
				// run.
				log.info(e.getMessage());
			}
		}

		/**
		 * Logs only: a restricted dial attempt changes no state and nothing is sent to the
		 * adaptor.
		 */
		private void ProcessRestrictedDialOutResponse(XMLEventMessage msg) {
			
			log.info("ProcessRestrictedDialOutResponse");
			
		}

		private void ProcessSpeakerListRefresh(XMLEventMessage msg) {
			
			log.info("ProcessSpeakerListRefresh");
			
			// If getRoom fails, room stays null and is still passed to the adaptor with the
			// speaker list.
			String room = null;
			try { 

				room = msg.getRoom();				

			} catch (Exception e) { 

				log.log(Level.INFO,"ProcessActiveSpeaker  exception extracting room id", e);

			}


			try {
				// Collects every value of the repeated participant_id parameter. An empty list
				// gives an empty array, and the adaptor is still called with it.
				List speakers = msg.getListParameter("participant_id");
				String[] parts = new String[speakers.size()];
				try{
					// If an entry is not a String, the cast throws and copying stops, leaving the
					// later slots null. For example, the list "12", 7, "15" gives the array "12",
					// null, null, which is still sent to the adaptor.
					for(int x=0; x< speakers.size(); x++) {
						parts[x] = (String) speakers.get(x);
											
						log.info(parts[x] + "is speaking");
					}
				}catch (Exception e){
					log.info("active speaker notification for unknown participant");
				}


				connectAdaptor.onActiveSpeaker(room, parts);

			} catch (Exception e1) {
				log.log(Level.INFO, "getListParameter ", e1);
			}
			
		}

		private void ProcessAudioHostChange(XMLEventMessage msg) {
			if(msg == null)
				return;  
			Conference conf = null;
			
			try { 

				String room = msg.getRoom(); 
				
				// An unknown room ends handling before participant_id is read, so the host id of
				// no conference changes.
				conf = this.stateManager.getConferenceByRoomNumber(room);
				
				if ( conf == null) {
				
					log.info("ProcessAudioHostChange - non existing conference");
					return;
				}

			} catch (Exception e) { 

				log.info("ProcessAudioHostChange - error processing host change");
				return;
			}

			try { 

				String pId = msg.GetStringParameter("participant_id");
				
				// A missing or empty participant id keeps the conference's previous audio host id.
				if(pId == null || pId.equals("")){
					log.info("ProcessAudioHostChange - participant id is null or empty");
					return;
				}		
				
				conf.setAudioHostId(pId);
				
			} catch (Exception e) { 				
				
				log.info("ProcessAudioHostChange - error processing host change");
				return;
			}
			
		}

		private void ProcessAudioSynch(XMLEventMessage msg) {

			if(msg == null)
				return;  

				Conference conf = null;
				try { 

					String room = msg.getRoom(); 
					
					// This lookup has no null check, so an unknown room reaches the adaptor as a
					// null conference.
					conf = this.stateManager.getConferenceByRoomNumber(room);

				} catch (Exception e) { 

					log.info("ProcessAudioSynch - error extracting room from bridge message");
					return;
				}

				String token = null;
				Participant part = null;

				try { 					

					// The dialled digits from the bridge are what the adaptor receives as the
					// synch token.
					token = msg.GetStringParameter("digits"); 

				} catch (Exception e) { 

					log.info("ProcessAudioSynch - error extracting token from bridge message");
					return;
				}

				try { 

					String participantId = msg.GetStringParameter("participant_id");
					
					// An unknown bridge id likewise gives a null participant, which is still
					// passed to onAudioSynch.
					part = this.stateManager.getParticipantByBridgeId(participantId);

				} catch (Exception e) { 

					log.info("ProcessAudioSynch - error extracting token from bridge message");
					return;
				}

				connectAdaptor.onAudioSynch(part, conf, token);

		}

		private void ProcessUnMuteAll(XMLEventMessage msg) {

			String room_id;
			try {

				room_id = msg.getRoom();

			} catch (Exception e) {

				log.log(Level.INFO, "process un mute all", e);
				return; 
			}

			// Only the room id is passed on. The muted flags of individual Participant objects are
			// not changed by a mute-all or unmute-all event.
			connectAdaptor.OnUnMuteAll(room_id); 

		}

		private void ProcessMuteAll(XMLEventMessage msg) {

			String room_id;
			try {

				room_id = msg.getRoom();    

			} catch (Exception e) {

				log.log(Level.INFO, "process mute all", e);
				return; 
			}

			connectAdaptor.OnMuteAll(room_id); 

		}



		private void ProcessParticipantLocationChange(XMLEventMessage msg) {

			log.log(Level.INFO, "ProcessParticipantLocationChange");


			String bridge_id;
			try { 

				// Values are read in a fixed order: participant, then room, then location. The
				// first value that is missing or unmatched ends handling, and the adaptor is not
				// told.
				bridge_id = msg.GetStringParameter("participant_id");

			} catch (Exception e) { 

				log.info("participant_id missing from ProcessParticipantLocationChange event");
				return;
			}

			Participant part = this.stateManager.getParticipantByBridgeId(bridge_id);

			log.log(Level.INFO, "Participant id = " + bridge_id);

			if (part == null) { 

				// A null bridge id is printed as "(null)" so that the warning still names what was
				// looked up.
				log.warning("Unknown participant: " + (bridge_id==null?"(null)":bridge_id) ); 					 
				return;

			}

			String room_id;
			try{

				room_id = msg.getRoom();			

			} catch (Exception e) { 

				log.log(Level.INFO,"participant location change exception extracting room id", e);
				return;

			}

			Conference conf = this.stateManager.getConferenceByRoomNumber(room_id);

			if (conf == null) { 

				log.info("ProcessParticipantLocationChange - unable to locate conference");
				return; //cannot process...
			}


			String part_location =  null;
			try { 

				part_location = msg.GetStringParameter("location");

			} catch (Exception e) { 

				log.info("location missing from ProcessParticipantLocationChange event");
				return;
			}

			this.connectAdaptor.OnParticipantLocationChange(part,conf,part_location);
		}



		/**
		 * Hold, unhold, mute and unmute share one pattern. The room must be readable but its value
		 * is unused, and an unknown participant is ignored silently. The local flag is set before
		 * the adaptor is told, always with status 0.
		 */
		private void ProcessOnUnhold(XMLEventMessage msg) {

			try { 

				msg.getRoom();

			} catch (Exception e) { 

				log.info("ProcessRecordingAvailable - no room_id");
				return;
			}


			String bridge_id;
			try { 

				bridge_id = msg.GetStringParameter("participant_id");

			} catch (Exception e) { 

				log.info("participant_id missing from OnUnHold message");
				return;
			}

			Participant part = this.stateManager.getParticipantByBridgeId(bridge_id);


			if (part != null) { 

				part.setHold(false);

				// The same option name "hold" is sent for hold and for unhold; only the
				// participant's hold flag differs between the two.
				this.connectAdaptor.onParticipantOption(STATUS_OK, part, "hold");

			}
		}



		private void ProcessOnHold(XMLEventMessage msg) {

			try { 

				msg.getRoom();

			} catch (Exception e) { 

				log.info("ProcessRecordingAvailable - no room_id");
				return;
			}


			String bridge_id;
			try { 

				bridge_id = msg.GetStringParameter("participant_id");

			} catch (Exception e) { 

				log.info("participant_id missing from OnUnHold message");
				return;
			}

			Participant part = this.stateManager.getParticipantByBridgeId(bridge_id);


			if (part != null) { 

				part.setHold(true);

				this.connectAdaptor.onParticipantOption(STATUS_OK, part, "hold");

			}
		}





		private void ProcessUnmuted(XMLEventMessage msg) {	

			try { 

				msg.getRoom();

			} catch (Exception e) { 

				log.info("ProcessRecordingAvailable - no room_id");
				return;
			}


			String bridge_id;
			try { 

				bridge_id = msg.GetStringParameter("participant_id");

			} catch (Exception e) { 

				log.info("participant_id missing from OnUnMute message");
				return;
			}

			Participant part = this.stateManager.getParticipantByBridgeId(bridge_id);

			if (part != null) { 

				part.setMuted(false);

				// As with hold, "mute" is sent for both directions, and the muted flag carries
				// which one it was.
				this.connectAdaptor.onParticipantOption(STATUS_OK, part, "mute");

			}
		}








		private void ProcessMuted(XMLEventMessage msg) {	

			try { 

				msg.getRoom();

			} catch (Exception e) { 

				log.info("ProcessRecordingAvailable - no room_id");
				return;
			}


			String bridge_id;
			try { 

				bridge_id = msg.GetStringParameter("participant_id");

			} catch (Exception e) { 

				log.info("participant_id missing from OnUnMute message");
				return;
			}

			Participant part = this.stateManager.getParticipantByBridgeId(bridge_id);

			if (part != null) { 
                part.setMuted(true);
				this.connectAdaptor.onParticipantOption(STATUS_OK, part, "mute");

			}
		}



		/*
		 * mark the conference as no longer recording and notify the adaptor
		 */
		public void ProcessStopRecording(XMLEventMessage msg) {	

			log.log(Level.INFO, "ProcessStopRecording");

			String room_id;
			try{

				room_id = msg.getRoom();			

			} catch (Exception e) { 

				log.log(Level.INFO,"ProcessStopRecording exception extracting room id", e);
				return;
			}

			// An unknown room ends handling without notifying the adaptor, so the stop status is
			// lost for that event.
			Conference conf = this.stateManager.getConferenceByRoomNumber(room_id);

			if (conf == null) { 

				log.info("STOP_RECORDING_RESP - unable to locate conference");
				return; //cannot process...
			}

			// The flag is cleared whatever status the bridge reports; the status only goes to the
			// adaptor.
			conf.setRecording(false);

			this.connectAdaptor.onStopRecording(msg.getStatus(), conf);

		}


		/*
		 * update the conference recording state and pass the local id
		 * on to the adaptor
		 */
		public void ProcessStartRecording(XMLEventMessage msg) {
			log.info("ProcessStartRecording");
			String room_id;
			try {
				room_id = msg.getRoom();
			} catch (Exception e) {
				log.log(Level.INFO,
						"ProcessStartRecording exception extracting room id", e);
				return;
			}
			// The conference is looked up here, but its null check waits until both ids have been
			// read, so a missing id is reported first even for an unknown room.
			Conference conf = this.stateManager
					.getConferenceByRoomNumber(room_id);
			String local_id;
			try {
				local_id = msg.GetStringParameter("local_id");
			} catch (Exception e) {
				log.log(Level.INFO,
						"ProcessStopRecording exception extracting local id", e);
				return;
			}

			try {
				// remote_id is read only to require that it is present; its value is discarded.
				msg.GetStringParameter("remote_id");
			} catch (Exception e) {
				log.log(Level.INFO,
						"ProcessStopRecording exception extracting remote id",
						e);
				return;
			}

			if (conf == null) {
				log.log(Level.INFO,
						"START_RECORDING_RESP - unable to locate conference");
				return; // cannot process...
			}

			// Recording is marked on only for status 0. For example, status -1 leaves it false
			// while the adaptor still receives -1 and the local id.
			conf.setRecording(msg.getStatus() == STATUS_OK);

			this.connectAdaptor
					.onStartRecording(msg.getStatus(), conf, local_id);

		}

		public void ProcessParticipantOptionResponse(XMLEventMessage msg) {		

			log.log(Level.INFO,"ProcessParticipantOptionResponse");

			String bridge_id;
			try { 

				bridge_id = msg.GetStringParameter("participant_id");

			} catch (Exception e) { 

				e.printStackTrace();
				return;
			}

			// Unlike the hold and mute handlers, an unknown participant is logged as a warning
			// here before returning.
			Participant part = this.stateManager.getParticipantByBridgeId(bridge_id);

			log.log(Level.INFO, "Participant id = " + bridge_id);

			if (part == null) { 

				log.warning("Unknown participant: " + (bridge_id==null?"(null)":bridge_id) ); 					 
				return;

			}


			int option;
			try { 

				// Both option and value must parse as integers. A failure prints the stack trace
				// to standard error and the adaptor is not notified.
				option = msg.GetIntParameter("option");

			} catch (Exception e) { 

				e.printStackTrace();
				return;
			}

			int val;
			try { 

				val = msg.GetIntParameter("value");

			} catch (Exception e) { 

				e.printStackTrace();
				return;
			}

			String optionDescription = "";

			// The mic level option changes no local state. A value of 1 means on and any other
			// value means off. An unknown option leaves the
			// description empty, and the adaptor is still notified.
			switch (option) { 

			case ConnectDataType.ParticipantOption.OPTION_MUTE:

				optionDescription = "mute";

				part.setMuted(val == 1);		  				   

				break;

			case ConnectDataType.ParticipantOption.OPTION_HOLD:

				optionDescription = "hold";

				part.setHold(val == 1);	

				break;

			case ConnectDataType.ParticipantOption.OPTION_VOLUME:

				optionDescription = "miclev";

				break;
			}

			// The bridge status is passed through unchanged, even when the option was unrecognised
			// and the description is empty.
			this.connectAdaptor.onParticipantOption(msg.getStatus(), part, optionDescription);
		}		



		private void ProcessRecordingAvailable(XMLEventMessage msg) {


			log.log(Level.INFO, "ProcessRecordingAvailable");


			try { 

				msg.getRoom();

			} catch (Exception e) { 

				log.info("ProcessRecordingAvailable - no room_id");
				return;
			}


			String file_name;
			try { 

				// The mp3_url value is what the adaptor receives as the recording's file name.
				file_name = msg.GetStringParameter("mp3_url");

			} catch (Exception e) { 

				log.info("ProcessRecordingAvailable - no file_name");
				return;
			}


			String recordingId;
			try { 

				recordingId = msg.GetStringParameter("recording_id");

			} catch (Exception e) { 

				log.info("ProcessRecordingAvailable - no recording_id");
				return;
			}

			// No conference or recording flag is changed; the adaptor gets only the URL and the
			// recording id.
			connectAdaptor.onRecordingAvailable(file_name, recordingId);


		}


		public void ProcessInBoundCall(XMLEventMessage msg) throws Exception { 

			log.log(Level.INFO, "ProcessInBoundCall");


			String confId = "";
			try { 
			
				confId = msg.getRoom();

			} catch (Exception e) { 

				// A failed getRoom is only printed. confId keeps its initial value, the lookup may
				// then give a null conference, and the participant is still built with it.
				e.printStackTrace();
			}						 	

			//find conference

			Conference conf = this.stateManager.getConferenceByRoomNumber(confId);

			// Each of these reads is required. A missing one throws out of the method to the catch
			// in run before any state changes, so the caller is neither added nor reported.
			String bridgeId = msg.GetStringParameter("participant_id");
			String name = msg.GetStringParameter("name");
			String phone = msg.GetStringParameter("phone_number");
			boolean muted = msg.GetBoolParameter("muted");
			boolean hold = msg.GetBoolParameter("holding");
			boolean connected = msg.GetBoolParameter("connected");

			String role = msg.GetStringParameter("role");

			// create a new participant object and initialise ...

			Participant part = new Participant(conf, name, phone);

			part.setBridgeId(bridgeId);
			part.setPhoneNumber(phone);
			part.setMuted(muted);
			part.setHold(hold);
			part.setConnected(connected);

			// Any role other than "host" gives the participant type. A missing role throws here.
			if ((role.equals("host")))
				part.setUserType(ConnectDataType.Participant.MODERATOR_TYPE);
			else
				part.setUserType(ConnectDataType.Participant.PARTICIPANT_TYPE);

			log.info(part.toString());

			//dup check
			 
			if(stateManager.getParticipantByBridgeId(bridgeId) != null ){

				log.info("received on inbound caller for a caller that already exists");

				throw new Exception();
			} else {

				// The participant is already in the state manager by the time the adaptor hears
				// about the call.
				this.stateManager.addParticipant(part);

				this.connectAdaptor.onInboundCall(msg.getStatus(), part);			    	
			}

		}


		/*
		 * mark the conference as inactive and notify the adaptor
		 */
		public void ProcessStopConferenceResponse(XMLEventMessage msg) { 

			log.log(Level.INFO, "ProcessStopConferenceResponse");


			String room_id = "";
			try {

				room_id = msg.getRoom();

			} catch (Exception e) {
				// A missing room prints the stack trace to standard error, and no conference is
				// marked inactive.
				e.printStackTrace();
				return;
			}

			//set the conference as inactive

			Conference conf = this.stateManager.getConferenceByRoomNumber(room_id);

			if (conf == null) { 

				log.warning("non existing conference: " + room_id);
				return;
			}

			// An ended conference stays in the state manager and is only marked inactive. A failed
			// start, by contrast, removes the conference.
			conf.setActive(false);

			this.connectAdaptor.onEndConference(msg.getStatus(), conf);		  

		}


		/**
		 * update the conference state from a start conference response and notify the adaptor
		 * @param msg
		 */
		public void ProcessStartConfResponse(XMLEventMessage msg) { 

			log.info("ProcessStartConfResponse");

			String room = "";
			Conference conf = null;
			try  {

				room = msg.getRoom();

				conf = this.stateManager.getConferenceByRoomNumber(room);

			}catch(Exception ex1){ 

				log.log(Level.INFO, "ProcessStartConfResponse exception extracting room id", ex1);
				return;
			}

			if (conf == null) { 

				log.info("non existing conference: " + room);
				return;
			}


			//remove the conference unless it started or is already active
			if (msg.getStatus() != STATUS_OK && !(msg.getStatus()==STATUS_OTHER && msg.getReason() == REASON_ACTIVE) )  {

				// For example, status 0 keeps the conference, and so does status 1 with reason
				// 0x100. Status 1 with reason 0x200, or status -1, removes it. The adaptor is
				// notified in every case, including for a removed conference.
				conf.setActive(false);				

				this.stateManager.removeConference(conf);
			} else {

				boolean active = true;

				try  {
					// A missing connected flag leaves active as true. For example, status 0 with
					// no connected parameter marks the conference active.
					active = msg.GetBoolParameter("connected");
				}catch(Exception ex1){ 
					log.log(Level.INFO, "ProcessStartConfResponse exception extracting conected", ex1);
				}      

				conf.setActive(active);


				//lock
				boolean locked = false;
				try  {
					// A missing locked flag defaults the other way: the conference becomes
					// unlocked.
					locked = msg.GetBoolParameter("locked");
				}catch(Exception ex1){ 
					log.log(Level.INFO, "ProcessStopRecording exception extracting room id", ex1);
				}      

				conf.setLocked(locked);

			}

			this.connectAdaptor.onStartConference(msg.getStatus(), conf);		  

		}			



		/**
		 * collect the active speakers of a room and notify the adaptor
		 * @param msg
		 */
		public void ProcessActiveSpeakerMessage(XMLEventMessage msg) {


			log.info("ProcessActiveSpeakerMessage");

			String partId = null;
			String room = null;
			try  {				

				// If getRoom fails, room stays null and the speakers are still reported for a null
				// room.
				room = msg.getRoom();

			} catch (Exception e1) { 

				log.log(Level.INFO,"ProcessActiveSpeaker  exception extracting room id", e1);
			}

			try  {				

				partId = msg.GetStringParameter("participant_id");

			} catch (Exception e1) { 

				log.log(Level.INFO,"ProcessActiveSpeaker  exception extracting participant id", e1);
			}
			
			try {
				// Speakers are copied as in the speaker list handler. A non-String entry stops the
				// copy, and the partly filled array is still sent.
				List speakers = msg.getListParameter("participant_id");
				String[] parts = new String[speakers.size()];
				try{
					for(int x=0; x< speakers.size(); x++) {
						parts[x] = (String) speakers.get(x);
											
						log.info(parts[x] + "is speaking");
					}
				}catch (Exception e){
					log.info("active speaker notification for unknown participant");
				}


				connectAdaptor.onActiveSpeaker(room, parts);

			} catch (Exception e1) {
				log.log(Level.INFO, "getListParameter ", e1);
			}

		}	


		public void ProcessDialOutResponse(XMLEventMessage msg) {


			log.info("ProcessDialOutResponse");

			boolean isNewCaller = false;

			String connect_id = "";
			
			// When the adaptor does not use the events loop for dial-out, only successful events
			// are skipped. For example, status -1 is still handled here so that the failure
			// reaches the adaptor.
			if(connectAdaptor.isUsingEventsLoopForDialout()== false && msg.getStatus() == STATUS_OK )
			{
				
				log.info("not using events loop for dial out, not processing this event, status is ok.");				
				
				return;
			}

			try{

				// If call_state is present but not "connected", for example "ringing", the event
				// is dropped. If it is absent, or comes back null so that equals throws, the
				// exception is swallowed and handling goes on.
				String callState = msg.GetStringParameter("call_state");

				//only connected calls are processed
				if(!callState.equals("connected"))
					return;
			}catch(Exception e){
				
				//a missing call state is not an error
				
			}


			try  {

				// If private_id is missing, connect_id keeps its initial value and is still used
				// for the first lookup.
				connect_id = msg.GetStringParameter("private_id");

			}catch(Exception ex1){ 

				log.log(Level.INFO, "ProcessDialOutResponse error extracting private id", ex1);				
			}

			String bridgeId = "";
			try { 
				bridgeId = msg.GetStringParameter("participant_id");

			}catch (Exception e){			

				log.info("missing participant_id in dial out response message");

				return;
			}
			//find a participant pending connection with matching connect id...

			Participant part = this.stateManager.getParticipant(connect_id);

			if (part == null) { 

				log.info("couldn't find participant using connect id" + connect_id + ". Trying by bridge id now");
				// The bridge id is tried only when the connect id finds no participant.
				part = this.stateManager.getParticipantByBridgeId(bridgeId);
			}

			// find the conference this participant is part of

			String room = "";
			try{

				room = msg.getRoom();			

			}catch(Exception e){

				log.log(Level.INFO,"ProcessDialOutResponse error extracting room",e);
				return;	    	
			}
			Conference conf = this.stateManager.getConferenceByRoomNumber(room);

			// With no conference for the room, a participant that was found is removed from the
			// state manager and marked disconnected, and the adaptor is not notified.
			if (conf == null) { 

				log.warning("Attempting to dialout with no active conference.\n" +  String.valueOf(part));

				//clear the participant						 
				if(part != null){

					this.stateManager.removeParticipant(part);
					part.setConnected(false);
				}
				return;
			}

			// A participant found by neither id is treated as a new caller and is later reported
			// through onInboundCall instead of onDialOut.
			if (part == null) { 

				log.warning("Unknown participant: " + (connect_id==null?"(null)":connect_id) ); 

				isNewCaller = true;

				//create new participant, missing details default to empty
				String phoneNumber= "";
				String name = "";

				try  {

					phoneNumber = msg.GetStringParameter("phone_number");

				}catch(Exception ex1){ 

				}

				try  {

					name = msg.GetStringParameter("name");

				}catch(Exception ex1){ 

				}


				part = new Participant(conf, name, phoneNumber);
			}

			// Only status 0 fills in the bridge id and call flags and adds the participant. A
			// missing flag returns partway, so an existing participant can keep a new bridge id
			// while its older flags stay, and nothing is reported.
			if (msg.getStatus() == STATUS_OK) {

				try  {
					part.setBridgeId(msg.GetStringParameter("participant_id"));
				}catch(Exception ex1){ 

					log.log(Level.INFO, "ProcessDialOutResponse error extracting participant id", ex1);
					return;
				}	    		

				try  {
					part.setMuted(msg.GetBoolParameter("muted"));
				}catch(Exception ex1){ 

					log.log(Level.INFO, "ProcessDialOutResponse error extracting muted", ex1);
					return;
				}                              

				try  {
					part.setHold(msg.GetBoolParameter("holding"));
				}catch(Exception ex1){ 

					log.log(Level.INFO, "ProcessDialOutResponse error extracting holding", ex1);
					return;
				}      


				try  {
					part.setConnected(msg.GetBoolParameter("connected"));
				}catch(Exception ex1){ 

					log.log(Level.INFO, "ProcessDialOutResponse error extracting connected", ex1);
					return;
				}      

				try  {

					// Only the conference's audio host id changes for a "host" role; the
					// participant's user type is not set here. A missing role is logged and
					// ignored.
					String role = msg.GetStringParameter("role");

					if(role.equals("host"))
						conf.setAudioHostId(part.getBridgeId());
				}catch(Exception ex2){ 

					log.log(Level.INFO, "error setting host role on dialed outparticipant", ex2); 					
				}

				this.stateManager.addParticipant(part);
			}

			// A failed status still reaches the adaptor, with a participant that was never
			// added to the state manager.
			if (isNewCaller)
				this.connectAdaptor.onInboundCall(msg.getStatus(), part);
			else
				this.connectAdaptor.onDialOut(msg.getStatus(), part);

		}	    





		/**
		 * remove the hung up caller and notify the adaptor
		 * @param msg
		 */
		public void ProcessHangupResponse(XMLEventMessage msg) {

			log.info("ProcessHangupResponse");

			String bridge_id = "";
			try  {    			  

				bridge_id = msg.GetStringParameter("participant_id");

			}catch(Exception ex1){ 						

				log.log(Level.INFO, "ProcessHangUpResponseResponse error extracting participant id", ex1);
				return;
			}

			//remove caller
			Participant part = this.stateManager.getParticipantByBridgeId(bridge_id);

			if (part == null) { 
				// A null or empty bridge id is printed as "(null)" in the warning.
				log.warning("Unknown participant: id=" + 
						((bridge_id==null || bridge_id.length() == 0)?"(null)":bridge_id));

				log.warning("Unable to determine participant, discarding message"); 
				return;
			}		  


			// Connected is cleared before removal, so the participant the adaptor receives already
			// shows as disconnected.
			part.setConnected(false);					

			//participant has hung up so remove
			this.stateManager.removeParticipant(part);

			this.connectAdaptor.onHangUp(msg.getStatus(), part);   

		}
		
}
