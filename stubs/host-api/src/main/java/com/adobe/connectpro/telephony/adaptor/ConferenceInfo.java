/* Stand-in for the host's telephony adaptor API, which no registry serves: only what the adaptor and the console host use. */
package com.adobe.connectpro.telephony.adaptor;

import java.util.Map;
import java.util.TreeMap;

public class ConferenceInfo
{
	private final String conferenceId;
	private final Map<ConferenceOption, String> options = new TreeMap<ConferenceOption, String>();

	public ConferenceInfo(String conferenceId)
	{
		this.conferenceId = conferenceId;
	}

	public void setConferenceOption(ConferenceOption option, String value)
	{
		options.put(option, value);
	}

	public String getConferenceOption(ConferenceOption option)
	{
		return options.get(option);
	}

	public String toString()
	{
		return conferenceId + " " + options;
	}
}
