package com.ralmeza.adobeconnect.conferencestatemanager;

/**
 * Values for ConfStateCheck actionType; ConfStateUpdater acts on types 1, 2 and 4, and on 3 when
 * the events loop is not used for dial-out.
 */
public class StateCheckActionTypes
{
	// this class holds the possible actions that can be checked at a given time
	
	public static final int START_CONFERENCE = 1;
	public static final int RECORDING_IN_PROGRESS = 2;
	public static final int DIAL_OUT = 3;
	public static final int RECONNECTION = 4;
}
