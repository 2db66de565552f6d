/*
 * Numeric codes for bridge proxy commands, numbered 1 to 38 with no gaps or duplicates. Unlike the
 * authentication and event command codes, they are not powers of two, so they cannot be combined
 * as bit flags.
 */
package com.ralmeza.adobeconnect.bridge;

public class BridgeProxyCommands
{
	public static final int DIAL_OUT = 1;
	public static final int END_CONFERENCE = 2;
	public static final int HANG_UP = 3;
	public static final int SET_PARTICIPANT_OPTION = 4;
	/**
	 * Codes 1 to 8 follow the alphabetical order of their names; from 9 on, the order is not
	 * alphabetical.
	 */
	public static final int START_CONFERENCE = 5;
	public static final int START_RECORDING = 6;
	public static final int STOP_RECORDING = 7;
	public static final int VALIDATE_ROOM_INFO = 8;
	public static final int SET_CONFERENCE_OPTION = 9;
	public static final int END_SUBCONFERENCE_MODE = 10;
	public static final int START_SUB_CONFERENCES = 11;
	public static final int MOVE_PARTICIPANT_TO_SUBCONF = 12;
	/**
	 * Mute, hold, talker notify and mute-all each come as an on/off pair of adjacent codes, such
	 * as 13 and 14 or 27 and 28.
	 */
	public static final int MUTE_PARTICIPANT = 13;
	public static final int UN_MUTE_PARTICIPANT = 14;
	public static final int INCREASE_VOLUME = 15;
	public static final int DECREASE_VOLUME = 16;
	public static final int GET_PARTICIPANT_LIST = 17;
	public static final int HOLD_PARTICIPANT = 18;
	public static final int UN_HOLD_PARTICIPANT = 19;
	public static final int ENABLE_TALKER_NOTIFY = 20;
	public static final int DISABLE_TALKER_NOTIFY = 21;
	public static final int GET_RECORDING_STATUS = 22;
	public static final int ENABLE_SUBCONFERENCES = 23;
	public static final int GET_CONTROL_COMMANDS = 24;
	public static final int REGISTER_FOR_CONTROL_COMMANDS = 25;
	public static final int CLOSE_ROOM_VIA_CONTROL = 26;
	public static final int MUTE_ALL = 27;
	public static final int UN_MUTE_ALL = 28;
	public static final int PUT_CONFIG_FILE_CONTENTS = 29;
	public static final int GET_ACCESS_NUMBERS = 30;	
	public static final int GET_CONFERENCE_STATE = 31;
	public static final int GET_DIAL_OUT_STATUS = 32;
	public static final int GET_PARTICIPANT_STATUS = 33;
	public static final int SET_PRIVATE_ID = 34;
	public static final int SET_VOLUME = 35;
	public static final int REFRESH_SPEAKER_LIST = 36;
	public static final int SEND_DTMF_COMMAND = 37;
	public static final int GET_DIAL_IN_NUMBERS_URL = 38;
	
}
