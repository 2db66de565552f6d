package com.ralmeza.net.messaging;

/**
 * A message sent to the bridge whose reply is awaited; SentMessages keeps it until the reply
 * comes or it expires.
 */
public class SentMessage
{
	private final int type;
	private final String ownerId;
	private final String meetingScoId;
	private final long expiryTime;

	/**
	 * timeout is in seconds, counted from now.
	 */
	public SentMessage(int type, String ownerId, String meetingScoId, long timeout)
	{
		this.type = type;
		this.ownerId = ownerId;
		this.meetingScoId = meetingScoId;
		this.expiryTime = System.currentTimeMillis() + timeout * 1000;
	}

	public int getType()
	{
		return type;
	}

	public String getOwnerId()
	{
		return ownerId;
	}

	public String getMeetingScoId()
	{
		return meetingScoId;
	}

	public boolean isExpired()
	{
		return System.currentTimeMillis() >= expiryTime;
	}
}
