/*
 * Event-handler command codes, powers of two: 1, 2 and 4.
 */
package com.ralmeza.adobeconnect.bridge;

public class BridgeProxyEventCommands
{
	public static final int REGISTER_EVENT_HANDLER = 1;
	public static final int GET_EVENTS = 2;
	public static final int UNREGISTER_EVENT_HANDLER = 4;
	
}
