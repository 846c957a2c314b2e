// Stand-in for the outside RTC SDK kit: the events of the conference-room engine.
package com.zenrimex.rtc.kit;

import com.zenrimex.rtc.JRTCRoom;
import com.zenrimex.rtc.JRTCRoomParticipant;
import com.zenrimex.rtc.JRTCRoomQueryInfo;

/**
 * Adds room events to the common engine events, and each event declared here passes the JRTCRoom
 * of the join it concerns.
 */
public interface IJRTCRoomCallback extends IJRTCCommonEngineCallback {
    void onRoomStateChanged(int stateCode, int reason, JRTCRoom room);

    void onInviteSipUserResult(int operationId, boolean success, int reason, JRTCRoom room);

    void onDeliveryAbort(boolean fromServer, String intorim, String reason, JRTCRoom room);

    void onRoomPropertyChanged(JRTCRoom.PropChangeParam param, JRTCRoom room);

    void onJoin(boolean success, int reason, String ccs, JRTCRoom room);

    void onLeave(int reason, String ccs, JRTCRoom room);

    void onQuery(int operationId, boolean success, int reason, JRTCRoomQueryInfo queryInfo, JRTCRoom room);

    void onParticipantJoin(JRTCRoomParticipant participant, JRTCRoom room);

    void onParticipantLeft(JRTCRoomParticipant participant, int reason, JRTCRoom room);

    void onParticipantUpdate(JRTCRoomParticipant participant, JRTCRoomParticipant.ChangeParam param, JRTCRoom room);

    void onMessageReceived(String type, String content, String sentFrom, JRTCRoom room);

    void onFileAudioInputFinish(JRTCRoom room);

    void onEnableRemoteAdvancedRecordResult(JRTCRoom room, boolean success, String sErr);
}
