/*
 * Contract for opening and closing an authenticated session with an API server.
 */
package com.ralmeza.adobeconnect.bridge;

public interface BridgeProxyAuthenticationManager
{
	public void Connect(
		String API_URL,
		String App_Name,
		String Login,
		String Password)
	throws Exception;
	
	public void Disconnect(
		String API_URL,
		String Login)
	throws Exception;
	
	
}
