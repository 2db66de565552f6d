/*
 * Holds the changing state of one audio conference: room id and host PIN, DID number, connect id,
 * the active, recording, locked and muted flags, language, caller id, the subconference and
 * dialout switches, and a map from local to remote recording names. Most accessors synchronize on
 * the conference itself, so several threads can read and update one instance. toConferenceInfo
 * copies the connect id and the lock and mute flags into the adaptor's ConferenceInfo, with talker
 * notify and music always switched on.
 */
package com.ralmeza.adobeconnect.beans;

import com.adobe.connectpro.telephony.adaptor.ConferenceInfo;
import com.adobe.connectpro.telephony.adaptor.ConferenceOption;
import com.ralmeza.net.messaging.MessageAware;

import java.util.HashMap;
import java.util.Map;

public class Conference implements MessageAware {

    private String roomId = "";
    private String hostPin = "";
    private String didNumber = "";
    private boolean active = false;
    private boolean recording = false;
    private String connectId = "";
    /**
     * A raw map from local recording name to remote name, filled only by addRecordingName.
     * hasAudioRecording turns true once it holds any entry.
     */
    private HashMap recordingNames = new HashMap();
    private boolean locked = false;
    private String language = "en";
    private String callerId = "";
    private String originalTelephoneId;
    /**
     * A boxed Boolean shared by two sets of methods: isSubConfsActivated and setSubConfsActivated,
     * and enableSubConfs, disableSubConfs and areSubconfsEnabled.
     */
    private Boolean SubConfsActivated = false;
    private boolean dialoutAllowed = false;
    private boolean isMuted = false;
    /**
     * Stays null until setAudioHostId is called.
     */
    private String AudioHostId = null;
    /**
     * Unlike most fields, its accessors read and write it without synchronization.
     */
    private String conferenceCode;

  public synchronized boolean isMuted() {
        return isMuted;
    }

    public synchronized void setMuted(boolean isMuted) {
        this.isMuted = isMuted;
    }

  public synchronized boolean isSubConfsActivated() {
        return SubConfsActivated;
    }

    public synchronized void setSubConfsActivated(boolean subConfsActivated) {
        SubConfsActivated = subConfsActivated;
    }

  public synchronized boolean isDialoutAllowed() {
        return dialoutAllowed;
    }

    public synchronized void setDialoutAllowed(boolean dialoutAllowed) {
        this.dialoutAllowed = dialoutAllowed;
    }

    public synchronized String getOriginalTelephoneId() {
        return originalTelephoneId;
    }

    public synchronized void setOriginalTelephoneId(String originalTelephoneId) {
        this.originalTelephoneId = originalTelephoneId;
    }

    public synchronized String getCallerId() {
        return callerId;
    }


    public Conference() {
    }

    /**
     * Fields start from their declared defaults before fromBytes runs.
     */
    public Conference(byte[] b) throws Exception {
        this.fromBytes(b);
    }

    /**
     * Every other field keeps its default: language "en", empty strings, false flags, and null for
     * the original telephone id, the audio host id and the conference code.
     */
    public Conference(String roomId, String hostPin) {
        this.roomId = roomId;
        this.hostPin = hostPin;
    }

    public synchronized String getDidNumber() {
        return didNumber;
    }

    public synchronized void setDidNumber(String didNumber) {
        this.didNumber = didNumber;
    }

    public synchronized String getHostPin() {
        return hostPin;
    }

    public synchronized void setHostPin(String hostPin) {
        this.hostPin = hostPin;
    }

    public synchronized String getRoomId() {
        return roomId;
    }

    public synchronized boolean hasAudioRecording() {
        return !recordingNames.isEmpty();
    }

    public synchronized void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public synchronized boolean isActive() {
        return active;
    }

    public synchronized void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Returns roomId, so the telephony id and the room id are one value; the Participant
     * constructor copies it as the participant's room number.
     */
    public synchronized  String getTelephonyId() {
        return roomId;
    }

    /**
     * A repeated connectName replaces the remote name stored earlier.
     */
    public synchronized void addRecordingName(String connectName, String remoteName) {
        recordingNames.put(connectName, remoteName);
    }

    /**
     * Returns null when no recording was stored under localname.
     */
    public synchronized String getRemoteRecordingName(String localname) {
        return (String) recordingNames.get(localname);
    }

    public synchronized boolean isRecording() {
        return recording;
    }

    /**
     * Returns the map object itself rather than a copy, and does not take the lock, so callers see
     * later additions.
     */
    public Map getRecordingFiles(){
        return recordingNames;
    }

    public synchronized void setRecording(boolean recording) {
        this.recording = recording;
    }

    public synchronized String getConnectId() {
        return connectId;
    }

    public synchronized void setConnectId(String connectId) {
        this.connectId = connectId;
    }

    public void fromBytes(byte[] bytes) throws Exception {

    }

    public byte[] toBytes() throws Exception {
       return null;
    }

    public synchronized String toString() {
        StringBuffer sbuf = new StringBuffer();
        sbuf.append("Conference(")
                .append("{roomId=").append(roomId).append("}")
                .append(",{connectId=").append(connectId).append("}")
                .append(",{active=").append(active).append("}")
                .append(",{recording=").append(recording).append("}")
                .append(",{hostPin=").append(hostPin).append("}")
                .append(",{didNumber=").append(didNumber).append("}")
                .append(",{recordingNames=[");
        // The keys are copied to an array so the loop can put ", " before every entry except the
        // first. Two entries a=x and b=y print as a=x, b=y, in the HashMap's iteration order,
        // which need not match insertion order.
        String[] keys = (String[]) recordingNames.keySet().toArray(new String[0]);
        for (int i = 0; i < keys.length; i++) {
            if (i > 0) {
                sbuf.append(", ");
            }
            sbuf.append(keys[i])
                    .append("=")
                    .append(recordingNames.get(keys[i]));
        }
        sbuf.append("]").append(")");
        return sbuf.toString();

    }

    public synchronized boolean isLocked() {
        return locked;
    }

    public synchronized void setLocked(boolean locked) {
        this.locked = locked;
    }

    public synchronized String getLanguage() {
        return language;
    }

    public synchronized void setLanguage(String language) {
        this.language = language;
    }

    public synchronized void setCallerId(String callerId) {
        this.callerId = callerId;
    }

    /**
     * Has the same result as setSubConfsActivated(true), but also locks on the Boolean the field
     * holds at that moment.
     */
    public synchronized void enableSubConfs(){
        synchronized(SubConfsActivated){
            SubConfsActivated = true;
        }
    }

    public  synchronized void disableSubConfs(){
        synchronized(SubConfsActivated){
            SubConfsActivated = false;
        }
    }

    /**
     * Returns the same value as isSubConfsActivated.
     */
    public synchronized boolean areSubconfsEnabled(){
        synchronized(SubConfsActivated){
            return SubConfsActivated;
        }
    }

    public synchronized String getAudioHostId() {
        return AudioHostId;
    }

    public synchronized void setAudioHostId(String audioHostId) {
        AudioHostId = audioHostId;
    }

      /**
       * Returns null for a null conference. Only the lock and mute flags come from the conference,
       * and talker notify, music on hold and music are always set to "true". Each option is passed
       * as a Boolean.toString string. For example, a locked, unmuted conference gives LOCK "true"
       * and MUTE "false".
       */
      public static ConferenceInfo toConferenceInfo(Conference c){
        if(c!=null){
            ConferenceInfo confInfo = new ConferenceInfo(c.getConnectId());
            confInfo.setConferenceOption(ConferenceOption.LOCK, Boolean.toString(c.isLocked()));
            confInfo.setConferenceOption(ConferenceOption.MUTE, Boolean.toString(c.isMuted()));
            confInfo.setConferenceOption(ConferenceOption.TALKER_NOTIFY, Boolean.toString(true));
            confInfo.setConferenceOption(ConferenceOption.MUSIC_ON_HOLD, Boolean.toString(true));
            confInfo.setConferenceOption(ConferenceOption.MUSIC, Boolean.toString(true));
            return confInfo;
        }
        return null;
    }

    public void setConferenceCode(String conferenceCode){
        this.conferenceCode = conferenceCode;
    }

    public String getConferenceCode(){
        return conferenceCode;
    }
}
