package com.ralmeza.api.service;

/**
 * Status values of the bridge API's api_response; start_conference fails with ROOM_NOT_FOUND or
 * BAD_HOST_PIN.
 */
public enum Status
{
	SUCCESS(0),
	ROOM_NOT_FOUND(16),
	BAD_HOST_PIN(18);

	private final int value;

	private Status(int value)
	{
		this.value = value;
	}

	public int intValue()
	{
		return value;
	}
}
