/*
 * Callback that receives a pending state check once its timeout has elapsed.
 */
package com.ralmeza.adobeconnect.conferencestatemanager;

public interface ConfStateCheckTimeout
{
	public void onTimeout(ConfStateCheck confstate);
}
