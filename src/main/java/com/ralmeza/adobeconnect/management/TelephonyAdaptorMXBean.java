/*
 * Management interface for a telephony adaptor: restart its events loop or the adaptor itself,
 * list running rooms or close one by id, read reconnection, dial-out, conference and download
 * counters, and reset them.
 */
package com.ralmeza.adobeconnect.management;

import java.util.List;

public interface TelephonyAdaptorMXBean 
{
	public void restartEventsLoop();
	public void restartAdaptor();

	public List<String> getRunningRooms();
	public void closeRoom(String roomID);
	
	public long getNbReconnections();
	public long getNbSuccessfulDialouts();
	public long getNbFailedDialouts();
	public long getNbConfsStarted();
	public long getNbSuccessfulAudioDownloads();
	public long getNbFailedDownloads();
	public long getNbConfsFailedtoStart();
	
	public void resetStats();
}
