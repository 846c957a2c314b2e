// Stand-in for the outside RTC SDK kit: the conference-room engine. Besides the common state it keeps the room state
// (idle, joining, joined, leaving); the in-process server (JRTCServer) answers queries and joins from its rooms.
package com.zenrimex.rtc.kit;

import android.content.Context;

import com.zenrimex.rtc.JRTCRoom;
import com.zenrimex.rtc.JRTCRoomJoinParam;
import com.zenrimex.rtc.JRTCRoomParticipant;
import com.zenrimex.rtc.JRTCRoomQueryInfo;

public class JRTCRoomEngine extends JRTCCommonEngine<IJRTCRoomCallback> {

    /** Room states, numbered as the plugin's JCCConstants.ROOM_STATE_*. */
    public static final int ROOM_IDLE = 0, ROOM_JOINING = 1, ROOM_JOINED = 2, ROOM_LEAVING = 3;
    /** Reasons, numbered as JCCConstants.REASON_CONF_*. */
    static final int REASON_NOT_LOGIN = 0x10000, REASON_NUMBER_NOT_FOUND = 0xD0000;

    private int roomState = ROOM_IDLE;
    private JRTCRoom room = new JRTCRoom();

    private JRTCRoomEngine(Context context, IJRTCRoomCallback callback, JRTCEngineConfig config) {
        super(context, callback, config);
    }

    public static JRTCRoomEngine create(Context context, IJRTCRoomCallback callback, JRTCEngineConfig config) {
        return new JRTCRoomEngine(context, callback, config);
    }

    /** Asks the server about a room; the answer arrives in onQuery. Returns the operation id. */
    public int query(String roomNumber) {
        int op = ++operationId;
        boolean signedIn = getState() == STATE_LOGINED;
        JRTCRoomQueryInfo info = signedIn ? server.queryRoom(roomNumber) : null;
        int reason = !signedIn ? REASON_NOT_LOGIN : info == null ? REASON_NUMBER_NOT_FOUND : 0;
        report(() -> callback.onQuery(op, info != null, reason, info, null));
        return op;
    }

    /** Joins a room (created on first join); the result arrives in onJoin. */
    public boolean join(String roomNumber, JRTCRoomJoinParam param) {
        if (getState() != STATE_LOGINED || roomState != ROOM_IDLE) {
            return false;
        }
        room = new JRTCRoom();
        svcResolution = param.getSvcResolution();
        self.setAudio(param.isUploadLocalAudio());
        self.setVideo(param.isUploadLocalVideo());
        setRoomState(ROOM_JOINING, 0);
        report(() -> {
            if (roomState != ROOM_JOINING) {
                return;
            }
            int reason = server.join(link, roomNumber, param.getPassword(), param.getCapacity());
            if (reason != 0) {
                setRoomState(ROOM_IDLE, reason);
                callback.onJoin(false, reason, "", room);
            }
        });
        return true;
    }

    /** Leaves the room; onLeave follows. */
    public boolean leave() {
        if (roomState != ROOM_JOINED && roomState != ROOM_JOINING) {
            return false;
        }
        setRoomState(ROOM_LEAVING, 0);
        report(() -> {
            String id = callId;
            server.leave(link);
            clearSession();
            setRoomState(ROOM_IDLE, 0);
            callback.onLeave(0, id, room);
        });
        return true;
    }

    /** 0 idle, 1 joining, 2 joined, 3 leaving. */
    public int getRoomState() {
        return roomState;
    }

    /** A member of the room by user id (the self member included), or null. */
    public JRTCRoomParticipant getParticipant(String userId) {
        for (JRTCRoomParticipant p : getParticipants()) {
            if (p.getUserId().equals(userId)) {
                return p;
            }
        }
        return null;
    }

    @Override
    public boolean enableRemoteRecord(boolean enable, String extra) {
        boolean ok = super.enableRemoteRecord(enable, extra);
        report(() -> callback.onEnableRemoteAdvancedRecordResult(room, ok, ok ? "" : "not in a room"));
        return ok;
    }

    private void setRoomState(int newState, int reason) {
        roomState = newState;
        report(() -> callback.onRoomStateChanged(newState, reason, room));
        changed();
    }

    @Override
    Link newLink() {
        return new Link();
    }

    @Override
    boolean inSession() {
        return roomState == ROOM_JOINED;
    }

    @Override
    void resetSession() {
        roomState = ROOM_IDLE;
    }

    @Override
    void onConnected() {
        setRoomState(ROOM_JOINED, 0);
        String id = callId;
        report(() -> callback.onJoin(true, 0, id, room));
    }

    @Override
    void onEnded(int reason) {
        setRoomState(ROOM_IDLE, reason);
        report(() -> callback.onLeave(reason, "", room));
    }

    @Override
    void reportMemberJoin(JRTCRoomParticipant member) {
        report(() -> callback.onParticipantJoin(member, room));
    }

    @Override
    void reportMemberLeave(JRTCRoomParticipant member, int reason) {
        report(() -> callback.onParticipantLeft(member, reason, room));
    }

    @Override
    void reportMemberUpdate(JRTCRoomParticipant member, JRTCRoomParticipant.ChangeParam change) {
        report(() -> callback.onParticipantUpdate(member, change, room));
    }

    @Override
    void reportProperty(JRTCRoom.PropChangeParam change) {
        report(() -> callback.onRoomPropertyChanged(change, room));
    }

    @Override
    void reportMessage(String type, String content, String fromUserId, int messageId) {
        report(() -> callback.onMessageReceived(type, content, fromUserId, room));
    }
}
