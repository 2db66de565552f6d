/*
 * Checked exception with only the implicit no-argument constructor, so it carries no message.
 */
package com.ralmeza.adobeconnect.bridge;

public class DialoutFailedException extends Exception {

	
	
}
