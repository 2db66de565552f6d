package com.ralmeza.adobeconnect.bridge;

import com.ralmeza.adobeconnect.beans.Conference;
import com.ralmeza.adobeconnect.beans.Participant;

/**
 * BridgeProxyEvents is an interface intended to be implemented by a class for responding to events triggered by the BridgeProxyEventPump and propagated by a messageDispatcher instance. 
 */
public interface BridgeProxyEvents {

	
	
    /**
     * The int first argument carries the event status. onActiveSpeaker and onAudioSynch take no
     * status.
     */
    public abstract void onStartConference(int status, Conference conference);
    public abstract void onEndConference(int status, Conference conference);
    public abstract void onDialOut(int status, Participant participant);
    public abstract void onInboundCall(int status, Participant participant);
    public abstract void onHangUp(int status, Participant participant);
    public abstract void onStartRecording(int status, Conference conference, String recorderId);
    public abstract void onStopRecording(int status, Conference conference);
    public abstract void onParticipantOption(int status, Participant participant, String op);
    public abstract void onConferenceOption(int status, Conference conference);
    /**
     * This one gets plain string identifiers rather than Conference or Participant beans.
     */
    public abstract void onActiveSpeaker(String Id, String[] conferenceList);
	public abstract void onAudioSynch(Participant p, Conference c, String audioStream);
}
