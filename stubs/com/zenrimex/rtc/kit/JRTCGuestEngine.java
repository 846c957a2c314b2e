// Stand-in for the outside RTC SDK kit: the customer-side call-centre engine. Besides the common state it keeps the
// call: its state and type, hold, one-way video, serial number and the agents among the members; the in-process
// server (JRTCServer) queues the call, rings an agent and answers, or rings the customer.
package com.zenrimex.rtc.kit;

import android.content.Context;
import android.text.TextUtils;

import com.zenrimex.rtc.JRTCCallCenterCallParam;
import com.zenrimex.rtc.JRTCCallCenterGroupItem;
import com.zenrimex.rtc.JRTCInviter;
import com.zenrimex.rtc.JRTCNotifyMessage;
import com.zenrimex.rtc.JRTCRoom;
import com.zenrimex.rtc.JRTCRoomParticipant;
import com.zenrimex.rtc.server.JRTCServer;

import java.util.ArrayList;
import java.util.List;

public class JRTCGuestEngine extends JRTCCommonEngine<IJRTCGuestCallback> {

    /*
     * Two numberings meet here. onCallStateChanged reports events: 0 calling (the wait screen opens), 2 incoming,
     * 3 connected (the talk screen opens), 4 ended. The plugin reads getCallState() another way: == 4 is "talking"
     * (GuestManager.isTalking, onSystemPhoneStateChanged) and <= 2 is "not connected yet" (onCallTypeChanged). So the
     * states below follow the life of a call in that order: idle 0, calling or queued 1, ringing the customer 2,
     * answered and connecting 3, talking 4; an ended call is idle (0) again. Both readings then hold: the state is 4
     * exactly while talking, and at most 2 until the customer has answered or an agent has taken the call.
     */
    public static final int CALL_IDLE = 0, CALL_CALLING = 1, CALL_INCOMING = 2, CALL_CONNECTING = 3,
            CALL_TALKING = 4;
    /** onCallStateChanged events. */
    static final int EVENT_CALLING = 0, EVENT_INCOMING = 2, EVENT_CONNECTED = 3, EVENT_ENDED = 4;
    /** Call types. */
    public static final int CALL_TYPE_AUDIO = 0, CALL_TYPE_VIDEO = 1;
    /** Term reason of a call the customer ends (JCCConstants.TERM_REASON_QUIT). */
    static final int TERM_QUIT = 1;

    private int callState = CALL_IDLE;
    private int callType = CALL_TYPE_VIDEO;
    private boolean hold;
    private boolean oneway;
    private float ratio = -1;
    private String serialNumber = "";
    /** The business number and extra info of the call, for the inviter reported when it connects. */
    private String businessNumber = "", extraInfo = "";

    private JRTCGuestEngine(Context context, IJRTCGuestCallback callback, JRTCEngineConfig config) {
        super(context, callback, config);
    }

    public static JRTCGuestEngine create(Context context, IJRTCGuestCallback callback, JRTCEngineConfig config) {
        return new JRTCGuestEngine(context, callback, config);
    }

    /** The business groups; the answer arrives in onGetAllGroups. */
    public boolean queryAllGroups() {
        if (getState() != STATE_LOGINED) {
            return false;
        }
        List<JRTCCallCenterGroupItem> groups = server.queryGroups();
        report(() -> callback.onGetAllGroups(true, groups));
        return true;
    }

    /** Queues a call to a business group. */
    public boolean call(String businessNumber, JRTCCallCenterCallParam param) {
        return startCall(businessNumber, param, false);
    }

    /** Calls a business group straight to an agent, without queueing. */
    public boolean oneToOneCall(String businessNumber, JRTCCallCenterCallParam param) {
        return startCall(businessNumber, param, true);
    }

    private boolean startCall(String businessNumber, JRTCCallCenterCallParam param, boolean oneToOne) {
        if (getState() != STATE_LOGINED || callState != CALL_IDLE) {
            return false;
        }
        callState = CALL_CALLING;
        svcResolution = param.getSvcResolution();
        this.businessNumber = businessNumber;
        extraInfo = param.getExtraInfo();
        report(() -> callback.onCallStateChanged(EVENT_CALLING, 0, null, 0));
        callId = server.call(link, businessNumber, oneToOne);
        serialNumber = TextUtils.isEmpty(param.getSerialId()) ? "SN-" + callId : param.getSerialId();
        changed();
        return true;
    }

    /** Answers the agent's ringing call or invitation. */
    public boolean answer() {
        if (callState != CALL_INCOMING || !server.answer(link)) {
            return false;
        }
        callState = CALL_CONNECTING;
        changed();
        return true;
    }

    /** Cancels the queued call, rejects the ringing one or hangs up. */
    public boolean term() {
        if (callState == CALL_IDLE) {
            return false;
        }
        server.term(link);
        clearSession();
        report(() -> callback.onCallStateChanged(EVENT_ENDED, 0, null, TERM_QUIT));
        return true;
    }

    /** Asks for queue priority; the answer arrives in onUrgentResultResponse. */
    public boolean requestUrgent() {
        if (callState != CALL_CALLING) {
            return false;
        }
        boolean ok = server.urgent(link);
        report(() -> callback.onUrgentResultResponse(ok));
        return true;
    }

    public int getCallState() {
        return callState;
    }

    /** 0 audio, 1 video. */
    public int getCallType() {
        return callType;
    }

    public boolean getHoldState() {
        return hold;
    }

    public boolean isOnewayVideo() {
        return oneway;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    public JRTCRoomParticipant getSelfParticipant() {
        return self;
    }

    /** The agents among the members (role bits 0x46); never null. */
    public List<JRTCRoomParticipant> getAgentParticipants() {
        List<JRTCRoomParticipant> agents = new ArrayList<>();
        for (JRTCRoomParticipant p : remotes.values()) {
            if ((p.getRole() & JRTCServer.ROLE_AGENT) == JRTCServer.ROLE_AGENT) {
                agents.add(p);
            }
        }
        return agents;
    }

    /** The agent who took the call, or null. */
    public JRTCRoomParticipant getMainAgentParticipant() {
        List<JRTCRoomParticipant> agents = getAgentParticipants();
        return agents.isEmpty() ? null : agents.get(0);
    }

    public void sendNotifyMessage(JRTCNotifyMessage message, String toUserId) {
        if (getState() == STATE_LOGINED) {
            server.notice(link, message, toUserId);
        }
    }

    /** Tells the agent how the e-signature ended; after a success the server asks for the image. */
    public void responseSignResult(boolean result, String toUserId, String describe) {
        if (getState() == STATE_LOGINED) {
            server.signResult(link, result, toUserId, describe);
        }
    }

    @Override
    Link newLink() {
        return new GuestLink();
    }

    @Override
    boolean inSession() {
        return callState == CALL_TALKING;
    }

    @Override
    void resetSession() {
        callState = CALL_IDLE;
        callType = CALL_TYPE_VIDEO;
        hold = false;
        oneway = false;
    }

    @Override
    void onConnected() {
        callState = CALL_TALKING;
        // The agent who took the call comes as the inviter.
        JRTCRoomParticipant agent = getMainAgentParticipant();
        JRTCInviter inviter = agent == null ? null
                : new JRTCInviter(agent.getUserId(), agent.getDisplayName(), businessNumber, extraInfo);
        report(() -> callback.onCallStateChanged(EVENT_CONNECTED, 0, inviter, 0));
    }

    @Override
    void onEnded(int reason) {
        report(() -> callback.onCallStateChanged(EVENT_ENDED, 0, null, reason));
    }

    @Override
    void reportMemberJoin(JRTCRoomParticipant member) {
        report(() -> callback.onMemberJoin(member));
    }

    @Override
    void reportMemberLeave(JRTCRoomParticipant member, int reason) {
        report(() -> callback.onMemberLeave(member));
    }

    @Override
    void reportMemberUpdate(JRTCRoomParticipant member, JRTCRoomParticipant.ChangeParam change) {
        report(() -> callback.onMemberUpdate(member, change));
    }

    @Override
    void reportProperty(JRTCRoom.PropChangeParam change) {
        report(() -> callback.onCallPropertyChanged(change));
    }

    @Override
    void reportMessage(String type, String content, String fromUserId, int messageId) {
        report(() -> callback.onMessageReceived(content, type, messageId, fromUserId));
    }

    /** The call events the server pushes to the customer. */
    private class GuestLink extends Link {

        @Override
        public boolean isGuest() {
            return true;
        }

        @Override
        public void incoming(String id, int incomingType, JRTCInviter inviter) {
            callId = id;
            serialNumber = "SN-" + id;
            businessNumber = inviter.getBusinessNumber();
            extraInfo = inviter.getExtraInfo();
            callState = CALL_INCOMING;
            report(() -> callback.onCallStateChanged(EVENT_INCOMING, incomingType, inviter, 0));
            changed();
        }

        @Override
        public void queueCount(int count, int seconds, boolean agentRinging) {
            // A position comes in the two-argument form; the head of the queue (matching or ringing) in the other.
            if (agentRinging || count == 0) {
                report(() -> callback.onCallQueueCount(count, seconds, agentRinging));
            } else {
                report(() -> callback.onCallQueueCount(count, seconds));
            }
        }

        @Override
        public void holdChanged(boolean held) {
            hold = held;
            report(() -> callback.onHoldStateChanged(held));
            changed();
        }

        @Override
        public void callTypeChanged(int type) {
            callType = type;
            report(() -> callback.onCallTypeChanged(type));
            changed();
        }

        @Override
        public void onewayVideoChanged(boolean on) {
            oneway = on;
            report(() -> callback.onOnewayVideoChanged(on));
            changed();
        }

        @Override
        public void forwarded() {
            String id = callId;
            clearSession();
            callId = id;
            callState = CALL_CALLING;
            report(callback::onCallForwarding);
        }

        @Override
        public void signRequested(String fromUserId, String extraInfo) {
            report(() -> callback.onSignRequest(fromUserId, extraInfo));
        }
    }
}
