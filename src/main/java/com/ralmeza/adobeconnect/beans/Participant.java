/*
 * Holds one telephone participant of a conference: a generated id, bridge id, conference links,
 * name, number, user type and call flags such as connected, muted, hold and speaking. The
 * no-argument and Conference constructors give it an id built from a java.rmi.server.UID, and the
 * Conference constructor also copies the conference's connect id, language, caller id and
 * telephony id. toTelephonyUserInfo turns the bean into the adaptor's TelephonyUserInfo. Ids,
 * conference links, phone number, language, principal, dial-out invoker, audio sync and volume use
 * locked accessors, while the call flags, name, location, token and room number are read and
 * written without locking.
 */
package com.ralmeza.adobeconnect.beans;

import com.adobe.connectpro.telephony.adaptor.TelephonyUserInfo;
import com.adobe.connectpro.telephony.adaptor.UserOption;
import com.ralmeza.net.messaging.MessageAware;

import java.rmi.server.UID;

/**
 * Accessors that synchronize do so on the participant itself.
 */
public class Participant implements MessageAware {
    private String userName = "";
    private String phoneNumber = "";
    private String confId = "";
    private String id = "";
    /**
     * 0 equals ConnectDataType.Participant.PARTICIPANT_TYPE, so toTelephonyUserInfo reports a new
     * participant as an ordinary participant until setUserType changes it.
     */
    private int userType = 0;
    private boolean connected = false;
    private boolean muted = false;
    private boolean hold = false;
    private String bridgeId = "";
    /**
     * A boxed Boolean that isSynchedWithAudio unboxes and setSynchedWithAudio fills from a
     * primitive.
     */
    private Boolean synchedWithAudio = false;
    private String principalId = "";
    private String dialOutInvokerId = "";
    private String confSCOid = "";
    private String language = "";
    /**
     * The only field without an initializer, so it stays null unless the Conference constructor or
     * setRoomNumber sets it.
     */
    private String roomNumber;
    private String location = "";
    private boolean speaking = false;
    private String token = "";
    /**
     * Starts as "normal" and then holds whatever string setVolumeLevel receives, without checking
     * it.
     */
    private String volumeLevel = "normal";

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public boolean isSpeaking() {
        return speaking;
    }

    public void setSpeaking(boolean speaking) {
        this.speaking = speaking;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getLanguage() {
        synchronized(this){
            return language;
        }
    }

    public void setLanguage(String language) {
        synchronized(this){
            this.language = language;
        }
    }

    public String getPrincipalId() {
        synchronized(this){
            return principalId;
        }
    }

    public void setPrincipalId(String principalId) {
        synchronized(this){
            this.principalId = principalId;
        }
    }

    public Participant() {
        this.createId();
    }

    /**
     * Does not call createId, so id stays the empty string unless setId sets it later.
     */
    public Participant(byte[] b) throws Exception {
        this.fromBytes(b);
    }

    /**
     * Takes confId from the conference's connect id, confSCOid from its caller id and roomNumber
     * from its telephony id, which is the conference's room id. A null conference throws
     * NullPointerException.
     */
    public Participant(Conference c, String name, String phone) {
        this.createId();
        this.userName = name;
        this.confId = c.getConnectId();
        this.phoneNumber = phone;
        this.language = c.getLanguage();
        this.confSCOid = c.getCallerId();
        this.roomNumber = c.getTelephonyId();
    }

    public String getRoomNumber() {
        return roomNumber;
    }

    public void setRoomNumber(String roomNumber) {
        this.roomNumber = roomNumber;
    }

    /**
     * Keeps only the UID string's characters for which Character.isLetterOrDigit is true, so
     * separators such as ':' and '-' are dropped; a string like ab1:cd2:-7fff becomes ab1cd27fff.
     * It overwrites any earlier id and returns the new one.
     */
    public String createId() {
        StringBuffer idbuf = new StringBuffer();
        UID tempId = new UID();
        String id_str = tempId.toString();
        char[] temp_chars = id_str.toCharArray();
        for (int i = 0; i < temp_chars.length; i++) {
            if (Character.isLetterOrDigit(temp_chars[i])) {
                idbuf.append(temp_chars[i]);
            }
        }
        this.id = idbuf.toString();
        return this.id;
    }

    public String getConfId() {
        synchronized(this){
            return confId;
        }
    }

    /**
     * Copies only the connect id string at this moment, so later changes to the conference do not
     * carry over. A null conference throws NullPointerException.
     */
    public void setConfId(Conference c) {
        synchronized(this){
            this.confId = c.getConnectId();
        }
    }

    public void setConfId(String confId) {
        synchronized(this){
            this.confId = confId;
        }
    }

    public String getId() {
        synchronized(this){
            return id;
        }
    }

    public void setId(String id) {
        synchronized(this){
            this.id = id;
        }
    }

    public String getPhoneNumber() {
        synchronized(this){
            return phoneNumber;
        }
    }

    public void setPhoneNumber(String number) {
        synchronized (this){
            this.phoneNumber = number;
        }
    }

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean b) {
        connected = b;
    }

    public boolean isMuted() {
        return muted;
    }

    public void setMuted(boolean b) {
        this.muted = b;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int i) {
        userType = i;
    }

    public String getBridgeId() {
        synchronized (this){
            return bridgeId;
        }
    }

    public void setBridgeId(String id) {
        synchronized(this){
            this.bridgeId = id;
        }
    }


    public void fromBytes(byte[] data) throws Exception {

    }

    public byte[] toBytes() throws Exception {
        return null;
    }

    /**
     * Labels id as telephonyId. The last three entries have no commas between them, so output
     * reads like {muted=false}{principal-id=}{dial-out-invoker-id=}.
     */
    public String toString() {
        StringBuffer sbuf = new StringBuffer();
        sbuf.append("Participant(")
                .append("{telephonyId=").append(id).append("},")
                .append("{bridgeId=").append(bridgeId).append("},")
                .append("{confIdId=").append(confId).append("},")
                .append("{userName=").append(userName).append("},")
                .append("{userType=").append(userType).append("},")
                .append("{phoneNumber=").append(phoneNumber).append("},")
                .append("{connected=").append(connected).append("},")
                .append("{muted=").append(muted).append("}")
                .append("{principal-id=").append(principalId).append("}")
                .append("{dial-out-invoker-id=").append(dialOutInvokerId).append("}")
                .append(")");
        return sbuf.toString();
    }

    public boolean isHold() {
        return hold;
    }

    public void setHold(boolean hold) {
        this.hold = hold;
    }

   public boolean isSynchedWithAudio() {
        synchronized(this){
            return synchedWithAudio;
        }
    }

    public void setSynchedWithAudio(boolean value) {
        synchronized(this){
            synchedWithAudio = value;
        }
    }

    public String getDialOutInvokerId() {
        synchronized(this){
            return dialOutInvokerId;
        }
    }

    public void setDialOutInvokerId(String dialOutInvokerId) {
        synchronized (this) {
            this.dialOutInvokerId = dialOutInvokerId;
        }
    }

    public void setConfScoId(String confSCOid) {
        synchronized (this) {
            this.confSCOid = confSCOid;
        }
    }

    public String getConfScoId() {
        synchronized (this) {
            return confSCOid;
        }
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Mute and hold go out as "true" or "false" strings and location as the subconference id. Only
     * the moderator and participant types set a user type; any other value leaves the
     * TelephonyUserInfo default.
     */
    public TelephonyUserInfo toTelephonyUserInfo(){
        // The generated id becomes the user id. Name, bridge id, language and volume level are not
        // passed to the result.
        TelephonyUserInfo tui = new TelephonyUserInfo(id);
        tui.setPhoneNumber(phoneNumber);
        tui.setOption(UserOption.MUTE, Boolean.toString(muted));
        tui.setOption(UserOption.HOLD, Boolean.toString(hold));
        // For example, userType 1 gives MODERATOR, 0 gives PARTICIPANT, and 2 sets no type.
        if(userType == ConnectDataType.Participant.MODERATOR_TYPE){
            tui.setUserType(TelephonyUserInfo.UserType.MODERATOR);
        }else if(userType == ConnectDataType.Participant.PARTICIPANT_TYPE){
            tui.setUserType(TelephonyUserInfo.UserType.PARTICIPANT);
        }
        // Location starts as the empty string and is passed unchanged when it was never set.
        tui.setSubconferenceId(location);
        tui.setSpeaking(speaking);
        // The token also defaults to the empty string until setToken is called.
        tui.setTelephonyToken(token);
        return tui;
    }

    public void setVolumeLevel(String volumeLevel){
        synchronized (this){
            this.volumeLevel = volumeLevel;
        }
    }

    public String getVolumeLevel() {
        synchronized (this){
            return volumeLevel;
        }
    }
}
