/* Stand-in for the host's telephony adaptor API, which no registry serves: only what the adaptor and the console host use. */
package com.adobe.connectpro.telephony.adaptor;

import java.util.List;

public interface TelephonyCallback
{
	void conferenceStarted(String confId, ConferenceInfo info, List<TelephonyUserInfo> users);
	void conferenceReconnected(String confId, ConferenceInfo info, List<TelephonyUserInfo> users);
	void startConferenceFailed(String confId, FailureCode code);
	void reconnectFailed(String confId, FailureCode code);
	void conferenceEnded(String confId);
	void conferenceInfoUpdated(String confId, ConferenceInfo info);
	void userOnline(String confId, TelephonyUserInfo user);
	void userOffline(String confId, String telephonyUserId);
	void userInfoUpdated(String confId, TelephonyUserInfo user);
	void userInfoUpdated(String confId, List<TelephonyUserInfo> users);
	void dialOutFailed(String confId, String telephonyUserId, FailureCode code);
	void audioRecordingStarted(String confId, String fileName, String room);
	void audioRecordingStopped(String confId);
	void audioDownloadComplete(String id, boolean success);
	boolean isValidTelephonyToken(String confId, String token);
}
