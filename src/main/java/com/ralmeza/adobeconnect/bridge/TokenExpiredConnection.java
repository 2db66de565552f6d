/*
 * Checked marker exception that GetEvents throws on a 403 to enter its reconnect loop.
 */
package com.ralmeza.adobeconnect.bridge;

public class TokenExpiredConnection extends Exception {

    //TODO implementation
    
}
