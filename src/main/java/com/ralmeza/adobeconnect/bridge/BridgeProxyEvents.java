package com.ralmeza.adobeconnect.bridge;

import com.ralmeza.adobeconnect.beans.Conference;
import com.ralmeza.adobeconnect.beans.Participant;

/**
 * BridgeProxyEvents is an interface intended to be implemented by a class for responding to events triggered by the BridgeProxyEventPump and propagated by a messageDispatcher instance. 
 */
public interface BridgeProxyEvents {

	
	
    /**
     * The int first argument carries the event status, named arg0 in most methods. onActiveSpeaker
     * and onAudioSynch take no status.
     */
    public abstract void onStartConference(int status, Conference conference);
    public abstract void onEndConference(int status, Conference conference);
    public abstract void onDialOut(int arg0, Participant participant);
    public abstract void onInboundCall(int arg0, Participant participant);
    public abstract void onHangUp(int arg0, Participant participant);
    public abstract void onStartRecording(int arg0, Conference conference, String recorderId);
    public abstract void onStopRecording(int arg0, Conference conference);
    public abstract void onParticipantOption(int arg0, Participant participant, String op);
    public abstract void onConferenceOption(int arg0, Conference conference);
    /**
     * This one gets plain string identifiers rather than Conference or Participant beans.
     */
    public abstract void onActiveSpeaker(String Id, String[] conferenceList);
	public abstract void onAudioSynch(Participant p, Conference c, String audioStream);
}
