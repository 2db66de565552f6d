/*
 * Contract for looking up and changing conferences and their participants, with participants found
 * by phone number or by private id.
 */
package com.ralmeza.adobeconnect.conferencestatemanager;

import com.ralmeza.adobeconnect.beans.Conference;
import com.ralmeza.adobeconnect.beans.Participant;

public interface ConferenceStateManager
{
	public Conference getConference(String confId);
	public void removeConference(Conference conf);
	public Participant getParticipantByPhoneNumber(String telePhoneId);
	/**
	 * Builds a participant in the given conference from its identity fields.
	 */
	public Participant newParticipant(Conference conf, String id, String firstName,	String lastName, String phoneNumber, String principalId, String invokerId);
	public void removeParticipant(Participant part);
	public void addParticipant(Participant p);
	public Participant getParticipant(String privateId);
}
