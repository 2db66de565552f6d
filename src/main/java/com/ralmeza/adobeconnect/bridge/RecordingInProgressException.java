package com.ralmeza.adobeconnect.bridge;

/**
 * Thrown when a recording is started while one is already in progress
 */
public class RecordingInProgressException extends Exception {
	
	//TODO exception constructors
}
