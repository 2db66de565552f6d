/*
 * Command codes for authentication messages; each is a distinct power of two from 1 to 32.
 */
package com.ralmeza.adobeconnect.bridge;

public class BridgeProxyAuthenticationCommands
{
	public static final int GET_TOKEN   = 1;
    public static final int CHALLENGE_RESPONSE  = 2;
    public static final int LOGIN = 4;
    public static final int LOGOUT = 8;
    public static final int RELEASE_TOKEN = 16;
    public static final int AUTHENTICATE = 32;
}
