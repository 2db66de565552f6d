/*
 * Declares the operations a bridge client performs: starting and ending conferences, dialing out
 * and hanging up, setting options, recording, validating room info, handling subconferences,
 * listing participants and changing volume. Each method can throw BridgeProxyException.
 * startConference returns the Conference that the conference-level methods take as input.
 */
package com.ralmeza.adobeconnect.bridge;

import com.ralmeza.adobeconnect.beans.Conference;
import com.ralmeza.adobeconnect.beans.Participant;

import java.util.List;

public interface BridgeProxy
{
	Conference startConference(
		String name,
		String host_pin,
		String room_info_id)
	
	throws BridgeProxyException;
	
	void endConference(
		Conference conference)
	throws BridgeProxyException;
	
	void dialOut(Participant participant)
	throws BridgeProxyException;
	
	void hangUp(Participant participant)
	throws BridgeProxyException;
	
	void setOption(
		Conference conference,
		String option,
		String value)
	throws BridgeProxyException;

	void setOption(
		Participant participant,
		String      option,
		String      value)
	throws BridgeProxyException;

	void startRecording(
		Conference conference,
		String recording_name)
	throws BridgeProxyException;
	
	void stopRecording(
		Conference conference)
	
	throws BridgeProxyException;
	
	/**
	 * Besides BridgeProxyException, this method declares InterruptedException and
	 * BridgeInfoValidationException, whose reason codes include TOLL_FREE, DIRECT_DIAL and
	 * HOST_PIN.
	 */
	void validateRoomInfo(
		String toll_free,
		String direct_dial,
		String host_pin,
		String ean)
	throws InterruptedException,
		   BridgeProxyException,
		   BridgeInfoValidationException;
	
	/*
	 * *************************************
	 * methods for dealing with subconferences
	 * *************************************
	 */
	void start_sub_conferences(
		Conference conference,
		String allocation_string)
	throws BridgeProxyException;
	
	void end_subconferences(
		Conference conference)
	throws BridgeProxyException;
	
	void move_participant_to_location(
		Conference conference,
		String location,
		Participant participant)
	throws BridgeProxyException;
	
	/**
	 * Unlike the other methods, this one takes a token string instead of a Conference, returns a
	 * raw List and also declares plain Exception.
	 */
	public List getParticipantList(String token) 
	   throws BridgeProxyException, Exception;
	
	public void increaseVolume(
		String hardware_participant_id,
		String amount)
	throws BridgeProxyException;
	
	public void decreaseVolume(
		String hardware_participant_id,
		String amount)
	throws BridgeProxyException;
	
	
}
