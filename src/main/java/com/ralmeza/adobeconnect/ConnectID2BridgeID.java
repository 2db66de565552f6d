/*
 * Keeps the random UUID strings issued for one audio room number, which is fixed when the object
 * is built. addNewConnectID creates, stores and returns a new id, removeConnectID drops one, and
 * isEmpty becomes true once every issued id has been removed.
 */
package com.ralmeza.adobeconnect;

import java.util.LinkedList;
import java.util.UUID;

public class ConnectID2BridgeID {

    LinkedList<String> connectIds = new LinkedList<String>();
    String audioRoomNumber;

    public boolean isEmpty(){
        return connectIds.size() == 0;
    }

    public String getAudioRoomNumber() {
        return audioRoomNumber;
    }

    public ConnectID2BridgeID(String confId){
        audioRoomNumber = confId;
    }

    public String addNewConnectID(){
        String uuid = UUID.randomUUID().toString();
        connectIds.add(uuid);
        return uuid;
    }

    public void removeConnectID(String connectID){
        connectIds.remove(connectID);
    }

    public String[] getConnectIDs(){
        return connectIds.toArray(new String[]{});
    }

    public long getCountConnectIDs(){
        return connectIds.size();
    }

    public boolean hasSessionId(String sessionId){
        return connectIds.contains(sessionId);
    }
}
