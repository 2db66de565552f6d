/*
 * Keeps in-memory tables of conferences and their participants, with each participant indexed four
 * ways: by id, by phone number, by bridge id and per conference. Every table is read and written
 * under tableMutex, and the array getters hand back copies taken under that lock, so callers can
 * iterate without holding it. A conference must be added before its participants, because adding a
 * participant writes into the per-conference map that addConference creates. ConfStateUpdater
 * reads conferences and participants from here to report bridge results.
 */
package com.ralmeza.adobeconnect.conferencestatemanager;

import com.ralmeza.adobeconnect.beans.Conference;
import com.ralmeza.adobeconnect.beans.ConnectDataType;
import com.ralmeza.adobeconnect.beans.Participant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ConferenceStateManagerImpl
{
	/**
	 * One lock guards all five maps, so a participant is added to or removed from every index as
	 * one step.
	 */
	private Object tableMutex = new Object();
	private HashMap<String, Conference> conferences = new HashMap<String, Conference>();
	private HashMap<String, Participant> participants = new HashMap<String, Participant>();
	/**
	 * Keyed by phone number; a second participant with the same number replaces the first here,
	 * while both stay in the id table.
	 */
	private HashMap partsByPhone = new HashMap();
	// this is how participants are grouped per conference: conference id--------> participants of this conference by participant id
	private HashMap partsByConference = new HashMap();
	/**
	 * Holds only participants whose bridge id is non-empty.
	 */
	private HashMap partsByBridgeId = new HashMap();
	
	public Object hostIdDialoutSynchronizer = new Object();
	public Object dialOutEnabledSynchronizer = new Object();
	
	public void addParticipantToConference(Participant part, String confId)
	{
	  synchronized ( this.tableMutex )
	  {
	    // Precondition: addConference must already have run for confId, otherwise confParts is
	    // null and the put throws NullPointerException.
	    HashMap confParts = (HashMap)this.partsByConference.get( confId);
	    confParts.put(part.getId(), part);
	  }
	}
	
	public void addParticipant(Participant part)
	{
	  synchronized ( this.tableMutex )
	  {
	    this.participants.put( part.getId(), part);
	    this.partsByPhone.put(part.getPhoneNumber(), part);

	    // A null or empty bridge id is not used as a key.
	    if ((part.getBridgeId() != null) && (part.getBridgeId().length() > 0)) {
	      this.partsByBridgeId.put(part.getBridgeId(), part);
	    }

	    // The nested synchronized block in addParticipantToConference takes the same lock again,
	    // which Java monitors allow because they are reentrant.
	    addParticipantToConference(part, part.getConfId());
	  }
	}
	
	public void removeParticipantFromConferenceByConnectId(Participant part, String confId)
	{
	  synchronized ( this.tableMutex )
	  {
    	HashMap confParts = (HashMap)this.partsByConference.get(confId);
    	
    	// An unknown conference or a null participant leaves everything unchanged.
    	if (confParts != null && part != null)
    	{
    		confParts.remove(part.getId());
    	}
	  }
	}
	
	public Conference getConferenceByConnectId(String confId)
	{
		Conference conf = null;
		
		synchronized ( this.tableMutex )
		{		
			conf = this.conferences.get( confId);
		}
	  
	  return conf;
	}

	public Participant[] getParticipants()
	{
	  synchronized ( this.tableMutex )
	  {
	    return this.participants.values().toArray(new Participant[0]);
	  }
	}

	public Conference getConferenceByRoomNumber(String roomNumber)
	{
		Conference conf = null;

		synchronized ( this.tableMutex )
		{
			// Linear scan that returns the first conference whose room id matches, or null if none
			// does.
			Iterator it = conferences.entrySet().iterator();
			
		    while (it.hasNext()) 
		    {
		        Map.Entry pairs = (Map.Entry)it.next();
		        
		        Conference c = (Conference)pairs.getValue();
		        
		        if (c.getRoomId().equals(roomNumber))
		        	return c;
		    }
		}
	  
	  return conf;
	}

	public void addConference(Conference conference)
	{
	  synchronized ( this.tableMutex )
	  {
	    this.conferences.put(conference.getConnectId(), conference);
	    // Re-adding an existing connect id replaces its per-conference map with an empty one; the
	    // participants remain in the other indexes.
	    this.partsByConference.put(conference.getConnectId(), new HashMap());
	  }
	}
	
	public Participant[] getParticipants(Conference conf)
	{	
	  Participant[] result = new Participant[0];
	  
	  synchronized ( this.tableMutex )
	  {
		
		// A conference that was never added or has already been removed yields an empty array, not
		// null.
		HashMap confParts = (HashMap)this.partsByConference.get( conf.getConnectId());
	    
	    if (confParts != null)
	    	result = (Participant[])confParts.values().toArray( new Participant[0]);
	  }

	  return result;
	}
	
	public Participant getParticipant(String telephonyId)
	{
		Participant result = null;
		
		synchronized ( this.tableMutex )
		{
			result = this.participants.get(telephonyId);
		}
		return result;
	}
	
	public Participant getParticipantByPhoneNumber(String number)
	{
		Participant result = null;
		
		synchronized ( this.tableMutex )
		{
			result = (Participant)this.partsByPhone.get(number);
		}
		
		return result;
	}
	
	public Participant getParticipantByBridgeId(String id)
	{
		Participant result = null;
		
		synchronized ( this.tableMutex )
		{
			result = (Participant)this.partsByBridgeId.get(id);
		}
		return result;
	}
	
	public void removeConference(Conference conference)
	{
      // The participants are collected before the per-conference map is dropped below, because
      // that map is where this lookup reads them from.
      Participant[] confParts = this.getParticipants(conference);
      
      synchronized ( this.tableMutex )
      {
    	  this.conferences.remove(conference.getConnectId());
    	  this.partsByConference.remove(conference.getConnectId());
      }
      	 
      for (int i = 0; confParts!=null&& i < confParts.length; ++i) 
      {
        // At this point the per-conference lookup inside removeParticipant finds nothing, so only
        // the id, phone and bridge indexes are cleared.
        this.removeParticipant(confParts[i]);
      }
	}
	
	public void removeParticipant(Participant part)
	{
	  synchronized ( this.tableMutex )
	  {
	    this.participants.remove(part.getId());
	    this.partsByPhone.remove(part.getPhoneNumber());
	    this.partsByBridgeId.remove(part.getBridgeId());
	    removeParticipantFromConferenceByConnectId(part, part.getConfId());
	  }
	}	
	
	/**
	 * A host is a participant of the moderator type who is connected.
	 */
	public boolean isHostInConf(Conference Conf)
	{
		// With no participants the loop is skipped and the result is false.
		Participant [] confParts =  getParticipants( Conf);
		
		for( int i =0; i<confParts.length ;i++ )
		{
			Participant p = confParts[i];
			
			// the moderator type is the host
			if ( p.getUserType() == ConnectDataType.Participant.MODERATOR_TYPE && p.isConnected())
			{
				return true;				
			}
		}
		return false;
	}
	
	public HashMap getConferences()	{
		// Returns the live map rather than a snapshot, so changes made by other threads show
		// through it.
		return this.conferences;
	}
	
	public Participant getParticipantByPrincipalId(Conference conf, String principalId )
	{		
		// A null conference or principal id returns null; otherwise the first participant with a
		// matching principal id is returned.
		if( conf != null && principalId != null )
		{
			Participant[] parts = this.getParticipants(conf );

			for( Participant p : parts )
			{
				if( p.getPrincipalId().equals( principalId ) )
					return p;
			}
		}

		return null;
	}
	
	public Participant newParticipant(Conference conf, String userName, String phoneNumber) {
		// Creating and registering happen together; conf must already have been added, for the
		// same reason as addParticipantToConference.
		Participant p = new Participant(conf, userName, phoneNumber);
		addParticipant(p);
		return p;
	}
	
	public Participant newParticipant(Conference conf, String id, String firstName, String lastName, String phoneNumber, String principalId, String invokerId) {
		return null;
	}

	public List<String> getSpeakersInConf(String confId)
	{
		List<String> speakers = new ArrayList<String>();
		Conference conf = null;
		
		synchronized( tableMutex ) 
		{
			conf = conferences.get( confId );
		}
	
		if( conf != null )
		{
			// The conference is read under the lock, then getParticipants takes the lock on its
			// own, and the speaking test runs under it again. For example, three participants with
			// two speaking give a list of those two ids.
			Participant[] participants = getParticipants( conf );
			
			synchronized( tableMutex ) 
			{
				for( Participant p : participants ) 
				{
					if( p.isSpeaking())
					{
						speakers.add( p.getId() );
					}
				}
			}
		}

		// The list is empty when the conference is unknown or nobody is speaking.
		return speakers;
	}
}
