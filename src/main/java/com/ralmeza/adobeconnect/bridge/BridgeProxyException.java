/*
 * Checked exception carrying a list of integer reason codes. sendXML2APIServer stores the non-200
 * HTTP status here, and GetEvents checks getReason for 403 to start reconnecting.
 */
package com.ralmeza.adobeconnect.bridge;

import java.util.Vector;

public class BridgeProxyException extends Exception {
	
    /**
     * Generated serial version uid
     */
    private static final long serialVersionUID = 4277174241329113514L;
    private Vector reasons = new Vector();
    public BridgeProxyException(int reason, String msg, Throwable t) {
        super(msg,t);
        addReason(reason);
    }
    public BridgeProxyException(int reason, String msg) {
        super(msg);
        addReason(reason);
    }
    public BridgeProxyException(int reason, Throwable t) {
        super(t);
        addReason(reason);
    }
    public Integer[] getReasons() {
        return (Integer[]) reasons.toArray(new Integer[0]);
    }
    
    /**
     * Returns 0 when no reason was added; otherwise it returns the first code added, which is the
     * one each constructor passes.
     */
    public int getReason() {
        
    	Integer temp = new Integer(0);
        if (reasons.size()>0 && reasons.get(0) != null){
            temp = (Integer) reasons.get(0);
        }
        
        return temp;
    }

    public void addReason(int reason) {
        reasons.add(new Integer(reason));
    }
}
