/*
 * Defines integer codes for typed messages. Each nested interface gives one message TYPE, from
 * 0x01 to 0x09, and tags for that message's fields starting at 0x81. Field tags start again at
 * 0x81 in every type, so a tag means something only together with the TYPE of its message. Some
 * types also add value constants, such as option codes and participant user types.
 */
package com.ralmeza.adobeconnect.beans;

public interface ConnectDataType {

  public interface ConfRoomValidate {
    public static final int TYPE = 0x01;

    public static final int ROOM_NUMBER_FIELD = 0x81;
    public static final int DID_NUMBER_FIELD = 0x82;
    public static final int HOST_PIN_FIELD = 0x83;
    public static final int PARTICIPANT_CODE_FIELD = 0x84;
  }


  public interface ConfRoomStatus {
    public static final int TYPE = 0x02;

    public static final int ROOM_NUMBER_FIELD = 0x81;
    public static final int ACTIVE_FIELD = 0x82;
    public static final int RECORDING_FIELD = 0x83;
    public static final int LOCKED_FIELD = 0x84;
    public static final int PARTICIPANT_COUNT_FIELD = 0x85;
    /**
     * Here the DID number and host PIN take 0x86 and 0x87, while in ConfRoomValidate they are 0x82
     * and 0x83.
     */
    public static final int DID_NUMBER_FIELD = 0x86;
    public static final int HOST_PIN_FIELD = 0x87;
  }


  public interface ConfRoomDetail {
    public static final int TYPE = 0x03;

    public static final int ROOM_NUMBER_FIELD = 0x81;
    public static final int ACTIVE_FIELD = 0x82;
    public static final int RECORDING_FIELD = 0x83;
    public static final int LOCKED_FIELD = 0x84;
    public static final int PARTICIPANT_COUNT_FIELD = 0x85;
    /**
     * Here 0x86 is the participants list, while in ConfRoomStatus the same tag is the DID number.
     */
    public static final int PARTICIPANTS_FIELD = 0x86;
  }

  public interface Participant {
    public static final int TYPE = 0x04;

    public static final int ROOM_NUMBER_FIELD = 0x81;
    public static final int PHONE_NUMBER_FIELD = 0x82;
    public static final int CONNECT_ID_FIELD = 0x83;
    public static final int BRIDGE_ID_FIELD = 0x84;
    public static final int TYPE_FIELD = 0x85;
    public static final int NAME_FIELD = 0x86;
    public static final int MUTED_FIELD = 0x87;
    public static final int HOLD_FIELD = 0x88;
    public static final int ACTIVE_FIELD = 0x89;

    /**
     * Values for TYPE_FIELD, and the user types of a Participant bean, which
     * Participant.toTelephonyUserInfo turns into the host's moderator and participant.
     */
    public static final int MODERATOR_TYPE = 0x01;
    /**
     * 0x00 matches the Participant bean's default userType of 0, so a new bean counts as an
     * ordinary participant until its type is changed.
     */
    public static final int PARTICIPANT_TYPE = 0x00;

  }

  public interface ActiveSpeaker {
    public static final int TYPE = 0x05;

    public static final int ROOM_NUMBER_FIELD = 0x81;
    public static final int CONNECT_ID_FIELD = 0x82;

  }

  public interface ConfRecording {
    public static final int TYPE = 0x06;
    public static final int ROOM_NUMBER_FIELD = 0x81;
    public static final int LOCAL_ID_FIELD = 0x82;
    public static final int REMOTE_ID_FIELD = 0x83;
    public static final int FILESIZE_FIELD = 0x84;
  }


  //participant_option_request

  public interface ParticipantOption {
    public static final int TYPE = 0x07;

    /**
     * A request names the participant by both connect id and bridge id. OPTION_FIELD carries one
     * of the OPTION_ bytes below and VALUE_FIELD carries its setting.
     */
    public static final int CONNECT_ID_FIELD = 0x81;
    public static final int BRIDGE_ID_FIELD = 0x82;
    public static final int OPTION_FIELD = 0x83;
    public static final int VALUE_FIELD = 0x84;

    /**
     * ConferenceOption reuses the bytes 0x01 and 0x02 with other meanings, so the message TYPE
     * decides which set of option codes applies.
     */
    public static final byte OPTION_MUTE = 0x01;
    public static final byte OPTION_HOLD = 0x02;
    public static final byte OPTION_VOLUME = 0x03;


  }

  //conference_option_request

  public interface ConferenceOption {
    public static final int TYPE = 0x08;

    public static final int ROOM_ID_FIELD = 0x81;
    /**
     * Option and value use 0x83 and 0x84, the same tags as in ParticipantOption.
     */
    public static final int OPTION_FIELD = 0x83;
    public static final int VALUE_FIELD = 0x84;

    public static final byte OPTION_MUTE_ALL = 0x01;
    public static final byte OPTION_TALKER_NOTIFY = 0x02;
  }

  /**
   *
   * Authentication data
   */
  interface Authentication{

    public static final int TYPE = 0x09;

    public static final int IDENTITY = 0x81;
    public static final int TOKEN = 0x82;

  }

}
