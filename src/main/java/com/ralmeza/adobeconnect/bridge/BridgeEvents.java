/*
 * Names, as string constants, the event names exchanged with the bridge adaptor, grouped into
 * startup, status request, shutdown and other events. Every value equals its constant's name
 * except UnRecognizedCommand, whose value is a lower-case string with underscores.
 */
package com.ralmeza.adobeconnect.bridge;

public interface BridgeEvents
{
    /**
     * Fields declared in an interface are implicitly public static final, so any class
     * implementing BridgeEvents can use these names unqualified.
     */
    public final static String OnActiveSpeaker = 
		"OnActiveSpeaker";
    public final static String OnDialOut = 
		"OnDialOut";
    public final static String OnInboundCall = 
		"OnInboundCall";
    public final static String OnMute = 
		"OnMute";
    public final static String OnUnmute = 
		"OnUnmute";
	
	// main startup sequence
	public final static String BridgeAdaptorStartup = 
		"BridgeAdaptorStartup";
    public final static String OnStartConference = 
		"OnStartConference";
    public final static String OnStartRecording = 
		"OnStartRecording";
	
	// request for status
    public final static String StatusRequestResp = 
		"StatusRequestResp";
    
	// shutdown events
	public final static String BridgeAdaptorShutdown = 
		"BridgeAdaptorShutdown";
    public final static String OnEndConference = 
		"OnEndConference";
    public final static String OnStopRecording = 
		"OnStopRecording";
    public final static String OnHangUp = 
		"OnHangUp";
    
	// other
	public final static String UnRecognizedCommand = 
		"unrecognized_user_cmd";
    public final static String 
		OnParticipantLocationChanged = "OnParticipantLocationChanged";
    public final static String 
		OnRestrictedDialAttempt = "OnRestrictedDialAttempt";
    
}
