// Stand-in for the outside RTC SDK kit: the events of the customer-side call-centre engine.
package com.zenrimex.rtc.kit;

import com.zenrimex.rtc.JRTCCallCenterGroupItem;
import com.zenrimex.rtc.JRTCInviter;
import com.zenrimex.rtc.JRTCNotifyMessage;
import com.zenrimex.rtc.JRTCRoom;
import com.zenrimex.rtc.JRTCRoomParticipant;

import java.util.List;

public interface IJRTCGuestCallback extends IJRTCCommonEngineCallback {
    void onGetAllGroups(boolean result, List<JRTCCallCenterGroupItem> items);

    /**
     * @param state        0 calling, 2 incoming, 3 connected, 4 ended (an event, not JRTCGuestEngine.getCallState())
     * @param incomingType for state 2: 1 invitation, 3 incoming call
     * @param code         for state 4 the term reason (7 = full)
     */
    void onCallStateChanged(int state, int incomingType, JRTCInviter inviter, int code);

    void onCallQueueCount(int count, int queueInfo);

    void onCallQueueCount(int count, int queueInfo, boolean agentRinging);

    void onMemberJoin(JRTCRoomParticipant participant);

    void onMemberUpdate(JRTCRoomParticipant participant, JRTCRoomParticipant.ChangeParam changeParam);

    void onMemberLeave(JRTCRoomParticipant participant);

    void onUrgentResultResponse(boolean result);

    void onCallPropertyChanged(JRTCRoom.PropChangeParam param);

    void onHoldStateChanged(boolean hold);

    void onCallTypeChanged(int callType);

    void onMessageReceived(String message, String messageType, int messageId, String fromUserId);

    void onNotifyMessageReceived(JRTCNotifyMessage notifyMessage, String fromUserId);

    void onSignRequest(String from, String extraInfo);

    void onDeliveryAbort(boolean abort, String from, String jni);

    void onOnewayVideoChanged(boolean oneway);

    void onCallForwarding();
}
