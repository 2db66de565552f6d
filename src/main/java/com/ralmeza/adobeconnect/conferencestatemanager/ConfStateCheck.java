package com.ralmeza.adobeconnect.conferencestatemanager;

public class ConfStateCheck
{
	// an instance of this class repesents a state update check on the conference / participants
	// an example for that is a check on conference creation. when a conference initiation request
	// is sent to the conference bridge it may take it a minute to actually do so, so a check is issued 
	// that checks for the existence of the conference and adaptor decides after that if the conference
	// was created or not
	
	private String room = null;
	private Integer actionType = null;
	private Object additionalData = null;
	private Long initiationTime = null;

	public Long getInitiationTime() {
		return initiationTime;
	}

	/**
	 * actionType is one of the StateCheckActionTypes values and decides how additionalData is
	 * read.
	 */
	public ConfStateCheck(String room, Integer actionType,Object additionalData)
	{
		this.room = room;
		this.actionType = actionType;
		this.additionalData = additionalData;
		// Timestamp in milliseconds taken at construction; ConfStateUpdater measures the timeout
		// from this moment.
		this.initiationTime = System.currentTimeMillis();
	}
	
	public String getRoom() {
		return room;
	}
	
	public Integer getActionType() {
		return actionType;
	}

	public Object getAdditionalData() {
		return additionalData;
	}
	
	
}
