/* Stand-in for the host's telephony adaptor API, which no registry serves: only what the adaptor and the console host use. */
package com.adobe.connectpro.telephony.adaptor;

import java.util.Map;
import java.util.TreeMap;

public class TelephonyUserInfo
{
	public enum UserType { MODERATOR, PARTICIPANT }

	private final String id;
	private String phoneNumber;
	private UserType userType;
	private String subconferenceId;
	private boolean speaking;
	private String telephonyToken;
	private final Map<UserOption, String> options = new TreeMap<UserOption, String>();

	public TelephonyUserInfo(String id)
	{
		this.id = id;
	}

	public String getId() { return id; }
	public String getPhoneNumber() { return phoneNumber; }
	public UserType getUserType() { return userType; }
	public String getSubconferenceId() { return subconferenceId; }
	public boolean isSpeaking() { return speaking; }
	public String getTelephonyToken() { return telephonyToken; }
	public String getOption(UserOption option) { return options.get(option); }

	public void setPhoneNumber(String phoneNumber) { this.phoneNumber = phoneNumber; }
	public void setUserType(UserType userType) { this.userType = userType; }
	public void setSubconferenceId(String subconferenceId) { this.subconferenceId = subconferenceId; }
	public void setSpeaking(boolean speaking) { this.speaking = speaking; }
	public void setTelephonyToken(String telephonyToken) { this.telephonyToken = telephonyToken; }
	public void setOption(UserOption option, String value) { options.put(option, value); }

	public String toString()
	{
		return "user " + id + " phone=" + phoneNumber + " type=" + userType + " mute=" + options.get(UserOption.MUTE)
				+ " hold=" + options.get(UserOption.HOLD) + " breakout=" + subconferenceId + " speaking=" + speaking
				+ " token=" + telephonyToken;
	}
}
