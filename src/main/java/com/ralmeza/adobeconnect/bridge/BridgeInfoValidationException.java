/*
 * Checked exception for failed bridge room-info validation; it carries a list of integer reason
 * codes that callers add one at a time and read back as an array in insertion order.
 */
package com.ralmeza.adobeconnect.bridge;

import java.util.Vector;

public class BridgeInfoValidationException extends Exception
{
	private static final long serialVersionUID = 8985909587615659209L;
	
	/**
	 * These reason codes start at 16, so they do not overlap the codes 1 and 2 of
	 * BridgeInterfaceException.
	 */
	public final static int TOLL_FREE = 16;
	public final static int DIRECT_DIAL = 17;
	public final static int HOST_PIN = 18;
	public final static int ENTRY_CODE = 19;
	
    private Vector reasons = new Vector();
	
	public BridgeInfoValidationException(String msg)
	{
		super(msg);
	}
	
	public BridgeInfoValidationException(
	   String    msg,
	   Throwable t)
	{
		super(msg,t);
	}
	
	public BridgeInfoValidationException(Throwable t)
	{
		super(t);
	}
	
	public Integer[] getReasons()
	{
		return (Integer[]) reasons.toArray(new Integer[0]);
	}
	
	public void addReason(int reason)
	{
		reasons.add(new Integer(reason));
	}
	
}
