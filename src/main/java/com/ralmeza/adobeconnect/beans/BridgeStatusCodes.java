/*
 * Names integer status codes from 0x00 to 0x0C. They cover success, silence, a cleared prompt,
 * outbound call outcomes such as busy, unreachable, disconnects, call limit and no answer, and
 * also postponed deletion, timeout and a blocked destination.
 */
package com.ralmeza.adobeconnect.beans;

public class BridgeStatusCodes {
    public static final int SSUCCESS = 0x00;
    public static final int SSILENCE = 0x01;
    public static final int SPROMPTCLEARED = 0x02;
    public static final int SOUTBOUND_BUSY = 0x03;
    public static final int SOUTBOUND_UNREACHABLE = 0x04;
    public static final int SOUTBOUND_REMOTE_DISCONNECT = 0x05;
    public static final int SOUTBOUND_LOCAL_DISCONNECT = 0x06;
    public static final int SOUTBOUND_LOCAL_CALL_LIMIT = 0x07;
    public static final int SOUTBOUND_NO_ANSWER = 0x08;
    public static final int SOUTBOUND_UNKNOWN = 0x09;
    public static final int SPOSTPONED_DELETION = 0x0A;
    public static final int STIMEOUT = 0x0B;
    /**
     * It is the only code whose name starts with E rather than S.
     */
    public static final int EDESTINATION_BLOCKED = 0x0C;
}
