/* Stand-in for the host's telephony adaptor API, which no registry serves: only what the adaptor and the console host use. */
package com.adobe.connectpro.telephony.adaptor;

public class ConferenceNumber
{
	private final String number;
	private String location;

	public ConferenceNumber(String number)
	{
		this.number = number;
	}

	public String getNumber()
	{
		return number;
	}

	public String getLocation()
	{
		return location;
	}

	public void setLocation(String location)
	{
		this.location = location;
	}

	public String toString()
	{
		return number + " (" + location + ")";
	}
}
