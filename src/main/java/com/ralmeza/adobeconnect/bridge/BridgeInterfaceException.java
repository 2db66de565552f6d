/*
 * Checked exception for bridge interface failures. Every constructor records one reason code and
 * more can be added later, so the first recorded code acts as the primary reason.
 */
package com.ralmeza.adobeconnect.bridge;

import java.util.Vector;

public class BridgeInterfaceException extends Exception
{
	private static final long serialVersionUID = 2165689779249357578L;
	
	public final static int AUTHENTICATION_FAILURE = 1;
	public final static int OTHER_FAILURE = 2;
	
    private Vector reasons = new Vector();
	
	public BridgeInterfaceException(int reason,String msg)
	{
		super(msg);
		this.addReason(reason);
	}
	
	public BridgeInterfaceException(
	   int    reason,
	   String    msg,
	   Throwable t)
	{
		super(msg,t);
		this.addReason(reason);
	}
	
	public BridgeInterfaceException(int reason,Throwable t)
	{
		super(t);
		this.addReason(reason);
	}
	
	public Integer[] getReasons()
	{
		return (Integer[]) reasons.toArray(new Integer[0]);
	}
	
	/**
	 * Returns the first recorded reason, unboxed from Integer to int, or 0 when the list is empty;
	 * each constructor adds one code, so a 0 here only means the recorded reason was itself 0.
	 */
	public int getReason()
	{
		Integer temp = new Integer(0);
		
		if(this.reasons.size() > 0  &&
		   this.reasons.get(0) != null)
		{
			temp = (Integer)this.reasons.get(0);
		}
		return temp;
	}
	
	public void addReason(int reason)
	{
		reasons.add(new Integer(reason));
	}
	
}
