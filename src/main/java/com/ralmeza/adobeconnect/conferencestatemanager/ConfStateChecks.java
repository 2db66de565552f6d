package com.ralmeza.adobeconnect.conferencestatemanager;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ConfStateChecks
{
	// this class holds a list of pending state check actions and provides methods for accessing/changing this list

	private List<ConfStateCheck> checks = new LinkedList<ConfStateCheck>();
	
	public ConfStateChecks()
	{
		
	}
	
	/**
	 * Returns a new array, so callers can loop over it while checks are added or removed.
	 */
	public ConfStateCheck[] getList()
	{
		synchronized (checks)
		{
			return checks.toArray(new ConfStateCheck[0]);
		}
	}
	
	public void addCheck(ConfStateCheck check2Add)
	{
		// Adds and removes lock on the list itself.
		synchronized (checks)
		{
			// Null checks are ignored, so add never puts null into the list.
			if (check2Add != null)
				checks.add(check2Add);
		}
	}
	
	/**
	 * Only an entry equal to the given check is removed; a check not in the list leaves it
	 * unchanged.
	 */
	public void removeCheck(ConfStateCheck check2Remove)
	{
		synchronized (checks)
		{
			if (check2Remove != null)
				checks.remove(check2Remove);
		}
	}
	
	public void removePendingActions(int actionType, String room,Object additionalData)
	{
		synchronized(checks)
		{
			Iterator c = checks.iterator();
			
			while (c.hasNext())
			{
				ConfStateCheck csc = (ConfStateCheck)c.next();
				
				// a null additionalData removes every check of that type and room
				if (csc.getActionType() == actionType && room.equals(csc.getRoom()))
				{
					if (additionalData == null || csc.getAdditionalData().equals(additionalData))
					{
						c.remove();
					}
				}
			}
		}
	}
	
}
