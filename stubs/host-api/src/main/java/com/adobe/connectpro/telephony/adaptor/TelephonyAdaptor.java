/* Stand-in for the host's telephony adaptor API, which no registry serves: only what the adaptor and the console host use. */
package com.adobe.connectpro.telephony.adaptor;

import java.util.List;
import java.util.Map;

public interface TelephonyAdaptor
{
	enum StopRecordingCause { USER_REQUEST, CONFERENCE_ENDED }

	void initAdaptor(TelephonyCallback callback, Map<String, String> configMap, String adaptorId) throws AdaptorException;
	void destroyAdaptor();
	String adaptorCallback(Map<String, String[]> params);
	List<AdaptorField> getTelephonyFieldInfo() throws AdaptorException;
	List<ConferenceNumber> validateTelephonyProfile(Map<String, String> profile) throws AdaptorException;
	List<DialInStep> getDialInSteps() throws AdaptorException;
	Map<String, Map<String, String>> getLocalizationStrings() throws AdaptorException;
	String initConferenceSession(Map<String, String> profile) throws AdaptorException;
	void destroyConferenceSession(String confId);
	void startConference(String confId) throws AdaptorException;
	String reconnectConference(Map<String, String> profile, List<TelephonyUserInfo> users) throws AdaptorException;
	void endConference(String confId) throws AdaptorException;
	ConferenceInfo getConferenceInfo(String confId) throws AdaptorException;
	List<TelephonyUserInfo> getUserList(String confId) throws AdaptorException;
	String dialOut(String confId, String phoneNumber, TelephonyUserInfo.UserType userType, String userName, boolean isVideo) throws AdaptorException;
	void hangUp(String confId, String telephonyUserId) throws AdaptorException;
	void muteAll(String confId) throws AdaptorException;
	void unmuteAll(String confId) throws AdaptorException;
	void setConferenceOption(String confId, ConferenceOption option, String value) throws AdaptorException;
	void setCustomConferenceOption(String confId, ConferenceOption option, String value) throws AdaptorException;
	void setCustomConferenceOption(String confId, String option, String value) throws AdaptorException;
	void setUserOption(String confId, String telephonyUserId, UserOption option, String value) throws AdaptorException;
	void setCustomUserOption(String confId, String telephonyUserId, String option, String value) throws AdaptorException;
	void setAnnouncementOption(String confId, AnnouncementOption option, String value) throws AdaptorException;
	List<String> getSubConferenceIds(String confId, int breakoutRoomCount) throws AdaptorException;
	void moveUserToSubConference(String confId, String telephonyUserId, String subConferenceId) throws AdaptorException;
	void moveAllToMainConference(String confId) throws AdaptorException;
	void startRecording(String confId, String fileName) throws AdaptorException;
	void stopRecording(String confId, StopRecordingCause cause) throws AdaptorException;
	String addPendingAudioDownload(String[] downloadUrls, String[] headers, String audioFilePath) throws AdaptorException;
	void onConnectRoomEmpty(String roomId);
	void onConnectUserLeft(String roomId, String userId);
}
