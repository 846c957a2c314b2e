// Stand-in for the outside RTC SDK's cloud and for the agents and room members behind it, all in process.
// Engines talk to it through its "engine side" methods and hear from it through their Client; it answers from its
// own state: sign-in, business groups and agents (read from groups.json next to this class), the queue of a call
// (position and estimate stepping down, urgent, an agent matched, ringing, then answering soon or when told),
// rooms (created on first join, password and capacity checked, queried), in-call and online messages, sign results
// and uploads (JRTCUploadServer, real HTTP on 127.0.0.1). Its "agent side" methods do what only a remote agent, room
// member or the device does, for tests and the example; its "records" keep what the plugin sent.
// Timed steps run on the main looper (postDelayed), as the engines' callbacks do.
package com.zenrimex.rtc.server;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zenrimex.rtc.JRTCCallCenterGroupItem;
import com.zenrimex.rtc.JRTCClient;
import com.zenrimex.rtc.JRTCInviter;
import com.zenrimex.rtc.JRTCNotifyMessage;
import com.zenrimex.rtc.JRTCRoomParticipant;
import com.zenrimex.rtc.JRTCRoomQueryInfo;
import com.zenrimex.rtc.JRTCSDKEvent;
import com.zenrimex.rtc.JRTCVideoSize;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class JRTCServer {

    /** Role bits of a call-centre agent ((role & 0x46) == 0x46) and of anyone else. */
    public static final int ROLE_AGENT = 0x46, ROLE_MEMBER = 0x01;

    // Reasons, numbered as the plugin's JCCConstants: call term reasons (onCallStateChanged code), client and room.
    static final int TERM_NONE = 0, TERM_FULL = 7, TERM_INVALID_PARAM = 97;
    static final int CLI_APP_KEY_ERROR = 0x500, CLI_NO_USER = 0x700, CLI_SERVER_LOGOUT = 0x800;
    static final int CONF_NOT_FOUND = 0xD0000, CONF_OVER = 0x70000, CONF_FULL = 0x80000, CONF_INVALID_PASSWORD = 0x90000;

    private static final int QUEUED = 0, RINGING = 1, INCOMING = 2, TALKING = 3;
    private static final String REMOTE_DESKTOP = "JCRemoteDesktop";

    /**
     * The engine side of the in-process connection: what the server pushes to a signed-in engine (each engine
     * implements it in a private class, so the plugin never sees these methods).
     */
    public interface Client {
        String userId();

        boolean isGuest();

        /** Another sign-in or the server ended this one. */
        void kickedOut(int reason);

        /** The call was answered, or the room joined; members are the remote members present. */
        void connected(String sessionId, List<JRTCRoomParticipant> members);

        /** The agent hung up, or the room was closed. */
        void ended(int reason);

        void memberJoined(JRTCRoomParticipant member);

        void memberLeft(JRTCRoomParticipant member, int reason);

        void memberUpdated(JRTCRoomParticipant member, JRTCRoomParticipant.ChangeParam change);

        /** Someone started sharing a screen (stream id non-empty) or the share ended (both empty). */
        void shareChanged(String userId, String streamId);

        /** 0 idle, 2 recording. */
        void remoteRecordChanged(int state);

        void messageReceived(String type, String content, String fromUserId, int messageId);

        void onlineMessageReceived(String message, String fromId);

        /** The server asks for the signature image at url, with signUuid as the token. */
        void signImageWanted(String signUuid, String url, String fileUid, long offset);

        // device side
        void memoryAvailable(double availableMb);

        void phoneStateChanged(int newState, int oldState);

        void audioError(String reason);

        void videoError(int error, String detail);

        void sdkEvent(JRTCSDKEvent event);

        // call (a room engine keeps these empty defaults)
        default void incoming(String callId, int incomingType, JRTCInviter inviter) {
        }

        default void queueCount(int count, int seconds, boolean agentRinging) {
        }

        default void holdChanged(boolean hold) {
        }

        default void callTypeChanged(int callType) {
        }

        default void onewayVideoChanged(boolean oneway) {
        }

        default void forwarded() {
        }

        default void signRequested(String fromUserId, String extraInfo) {
        }
    }

    /** An in-call message (or, with type "online", an online message) the plugin sent. */
    public static final class Message {
        public final String type, content, toUserId;

        Message(String type, String content, String toUserId) {
            this.type = type;
            this.content = content;
            this.toUserId = toUserId;
        }

        @Override
        public String toString() {
            return type + " -> " + toUserId + ": " + content;
        }
    }

    /** An event notice the plugin sent (copied when sent). */
    public static final class Notice {
        public final int eventCode;
        public final String desc, extra, toUserId;

        Notice(JRTCNotifyMessage m, String toUserId) {
            eventCode = m.getEventCode();
            desc = m.getDesc();
            extra = m.getExtra();
            this.toUserId = toUserId;
        }
    }

    /** The outcome of an e-signature the plugin reported. */
    public static final class SignResult {
        public final boolean result;
        public final String toUserId, describe;

        SignResult(boolean result, String toUserId, String describe) {
            this.result = result;
            this.toUserId = toUserId;
            this.describe = describe;
        }
    }

    /** The answer to an upload request: where and how to post the blocks, or the error. */
    public static final class UploadTicket {
        public final String url, token, serverOid, error;
        public final long blockSize;
        public final int offset;

        UploadTicket(String url, String token, String serverOid, long blockSize, int offset, String error) {
            this.url = url;
            this.token = token;
            this.serverOid = serverOid;
            this.blockSize = blockSize;
            this.offset = offset;
            this.error = error;
        }
    }

    private static final class Group {
        final String number, memo;
        final int waiting, seconds, maxQueue;
        final List<String[]> agents = new ArrayList<>();
        int next;

        Group(JSONObject o) throws JSONException {
            number = o.getString("businessNumber");
            memo = o.optString("memo");
            waiting = o.optInt("waiting");
            seconds = o.optInt("secondsPerCustomer", 30);
            maxQueue = o.optInt("maxQueue");
            JSONArray list = o.optJSONArray("agents");
            for (int i = 0; list != null && i < list.length(); i++) {
                agents.add(new String[]{list.getJSONObject(i).getString("userId"),
                        list.getJSONObject(i).optString("displayName")});
            }
        }
    }

    /** A customer's call or a room. */
    private static final class Session {
        final String id, number;
        final boolean room;
        final Map<String, JRTCRoomParticipant> members = new LinkedHashMap<>();
        Client client;
        Group group;
        String password;
        int capacity, stage, position;
        boolean urgent;
        JRTCRoomParticipant agent;
        Runnable timer;

        Session(String id, String number, boolean room) {
            this.id = id;
            this.number = number;
            this.room = room;
        }
    }

    private static JRTCServer instance;

    private final Map<String, Group> groups = new LinkedHashMap<>();
    private final Map<String, Session> rooms = new LinkedHashMap<>();
    private final Map<String, Client> clients = new LinkedHashMap<>();
    private Session call;
    private Session active;
    private Handler handler;
    private JRTCUploadServer uploads;
    private int counter;
    private boolean autoAnswer = true, autoAcceptRemoteControl = true, screenCaptureAllowed = true;
    /** Time between two queue positions, and from the head of the queue to an agent answering (ringing from its half). */
    private static final long QUEUE_STEP_MS = 2000, ANSWER_DELAY_MS = 1000;

    private final List<Message> messages = new ArrayList<>();
    private final List<Notice> notices = new ArrayList<>();
    private final List<SignResult> signResults = new ArrayList<>();
    private final List<String> remoteControlFrames = new ArrayList<>();
    private final Map<String, JRTCVideoSize> requestedVideo = new HashMap<>();

    // remote control, agent side
    private JRTCClient.JRTCP2PSession agentP2P;
    private String rcSessionId, rcAgent;
    private boolean rcConnected;

    private JRTCServer() {
        loadGroups();
    }

    public static synchronized JRTCServer getInstance() {
        if (instance == null) {
            instance = new JRTCServer();
        }
        return instance;
    }

    private void loadGroups() {
        try (InputStream in = JRTCServer.class.getResourceAsStream("groups.json")) {
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                text.write(buffer, 0, n);
            }
            JSONArray list = new JSONObject(new String(text.toByteArray(), StandardCharsets.UTF_8)).getJSONArray("groups");
            for (int i = 0; i < list.length(); i++) {
                Group g = new Group(list.getJSONObject(i));
                groups.put(g.number, g);
            }
        } catch (IOException | JSONException | NullPointerException e) {
            throw new IllegalStateException("cannot read the stand-in's groups.json", e);
        }
    }

    /**
     * Forgets every session, client, record and stored upload, and restores the default settings (for a test's set-up).
     */
    public void reset() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        closeAgentP2P();
        rooms.clear();
        clients.clear();
        call = null;
        active = null;
        messages.clear();
        notices.clear();
        signResults.clear();
        remoteControlFrames.clear();
        requestedVideo.clear();
        rcSessionId = null;
        autoAnswer = true;
        autoAcceptRemoteControl = true;
        screenCaptureAllowed = true;
        groups.clear();
        loadGroups();
        if (uploads != null) {
            uploads.clear();
        }
    }

    // ---------------------------------------------------------------- settings

    /** Whether an agent answers a queued call by itself once it reaches the head (default true). */
    public void setAutoAnswer(boolean autoAnswer) {
        this.autoAnswer = autoAnswer;
    }

    /** Whether the agent accepts the customer's remote-control invite by itself (default true). */
    public void setAutoAcceptRemoteControl(boolean autoAccept) {
        this.autoAcceptRemoteControl = autoAccept;
    }

    /** Device side: whether the user grants screen capture when a share starts (default true). */
    public void setScreenCaptureAllowed(boolean allowed) {
        this.screenCaptureAllowed = allowed;
    }

    /** Block size handed out for uploads (default 64 KiB). */
    public void setUploadBlockSize(int bytes) {
        uploads().blockSize = bytes;
    }

    /**
     * Makes the upload server answer one block post with {"ret":ret,"msg":msg}, after afterBlocks more blocks have
     * been accepted.
     */
    public void setUploadError(int ret, String msg, int afterBlocks) {
        uploads().setError(ret, msg, afterBlocks);
    }

    // ---------------------------------------------------------------- agent side: the call

    /** An agent takes the customer's queued call now; null picks the group's next agent. */
    public void answerCall(String agentUserId) {
        Session s = call;
        if (s == null || s.stage == TALKING || s.stage == INCOMING) {
            throw new IllegalStateException("no queued call to answer");
        }
        connect(s, agent(s.group, agentUserId));
    }

    /**
     * An agent calls the signed-in customer: an incoming call (incomingType 3), or an invitation (1).
     */
    public void ringCustomer(String agentUserId, boolean invitation, String extraInfo) {
        Client c = null;
        for (Client client : clients.values()) {
            c = client.isGuest() ? client : c;
        }
        if (c == null || call != null) {
            throw new IllegalStateException(c == null ? "no customer signed in" : "the customer is in a call");
        }
        Group group = null;
        for (Group g : groups.values()) {
            for (String[] a : g.agents) {
                group = a[0].equals(agentUserId) ? g : group;
            }
        }
        Session s = new Session("call-" + (++counter), group != null ? group.number : "", false);
        s.client = c;
        s.group = group;
        s.stage = INCOMING;
        s.agent = agent(group, agentUserId);
        call = active = s;
        c.incoming(s.id, invitation ? 1 : 3, new JRTCInviter(s.agent.getUserId(), s.agent.getDisplayName(), s.number,
                extraInfo));
    }

    /** The agent hangs up the call, or the room is closed. */
    public void hangUp() {
        Session s = requireActive();
        Client c = s.client;
        if (s.room) {
            rooms.remove(s.number);
        }
        drop(s);
        c.ended(s.room ? CONF_OVER : TERM_NONE);
    }

    /** The agent forwards the call: the customer queues again and another agent answers. */
    public void forwardCall() {
        Session s = requireCall();
        s.members.clear();
        s.agent = null;
        s.stage = QUEUED;
        s.position = 0;
        s.client.forwarded();
        later(s, QUEUE_STEP_MS, () -> advance(s));
    }

    public void setHold(boolean hold) {
        requireCall().client.holdChanged(hold);
    }

    /** 0 audio, 1 video. */
    public void setCallType(int callType) {
        requireCall().client.callTypeChanged(callType);
    }

    public void setOnewayVideo(boolean oneway) {
        requireCall().client.onewayVideoChanged(oneway);
    }

    /** The agent asks the customer for an e-signature. */
    public void requestSign(String extraInfo) {
        Session s = requireCall();
        s.client.signRequested(s.agent.getUserId(), extraInfo);
    }

    // ---------------------------------------------------------------- agent side: members (call or room)

    /** Creates a room with remote members already in it (rooms are otherwise created on first join). */
    public void createRoom(String roomNumber, String password, int capacity, String... memberUserIds) {
        Session r = new Session("room-" + (++counter), roomNumber, true);
        r.password = password;
        r.capacity = capacity;
        for (String id : memberUserIds) {
            r.members.put(id, member(id, id, ROLE_MEMBER));
        }
        rooms.put(roomNumber, r);
    }

    /** A member joins the call or room in progress. */
    public JRTCRoomParticipant memberJoin(String userId, String displayName, int role) {
        Session s = requireActive();
        JRTCRoomParticipant p = member(userId, displayName, role);
        s.members.put(userId, p);
        s.client.memberJoined(p);
        return p;
    }

    public void memberLeave(String userId) {
        Session s = requireActive();
        JRTCRoomParticipant p = requireMember(s, userId);
        s.members.remove(userId);
        if (p == s.agent) {
            s.agent = null;
            for (JRTCRoomParticipant m : s.members.values()) {
                s.agent = s.agent == null && (m.getRole() & ROLE_AGENT) == ROLE_AGENT ? m : s.agent;
            }
        }
        s.client.memberLeft(p, 0);
    }

    /** Changes a member's state; null leaves a value as it is. netStatus: 0 interrupted, 1 very bad, 2 bad, 3 good. */
    public void memberUpdate(String userId, Boolean audio, Boolean video, Integer volume, Integer netStatus) {
        Session s = requireActive();
        JRTCRoomParticipant p = requireMember(s, userId);
        JRTCRoomParticipant.ChangeParam change = new JRTCRoomParticipant.ChangeParam();
        if (audio != null) {
            change.audio = true;
            p.setAudio(audio);
        }
        if (video != null) {
            change.video = true;
            p.setVideo(video);
        }
        if (volume != null) {
            p.setVolume(volume);
        }
        if (netStatus != null) {
            change.netStatus = true;
            p.setNetStatus(netStatus);
        }
        s.client.memberUpdated(p, change);
    }

    /** A member (null: the agent, or the room's first member) sends an in-call message. */
    public void sendMessage(String fromUserId, String type, String content) {
        Session s = requireActive();
        s.client.messageReceived(type, content, fromUserId != null ? fromUserId : remote(s), ++counter);
    }

    /** An agent sends a message outside any call to the most recently signed-in user. */
    public void sendOnlineMessage(String message, String fromId) {
        target().onlineMessageReceived(message, fromId);
    }

    /** A member (null: the agent, or the room's first member) starts sharing a screen. */
    public void startScreenShare(String userId) {
        Session s = requireActive();
        String id = userId != null ? userId : remote(s);
        s.client.shareChanged(id, "screen-" + id);
    }

    public void stopScreenShare() {
        requireActive().client.shareChanged("", "");
    }

    /** The server-side recording of the call or room starts or stops. */
    public void setRemoteRecord(boolean recording) {
        requireActive().client.remoteRecordChanged(recording ? 2 : 0);
    }

    /** Ends a sign-in from the server side (as when the user signs in elsewhere): onLogout(2048). */
    public void kickOut(String userId) {
        Client c = clients.remove(userId);
        if (c == null) {
            throw new IllegalStateException(userId + " is not signed in");
        }
        dropSessionsOf(c);
        c.kickedOut(CLI_SERVER_LOGOUT);
    }

    // ---------------------------------------------------------------- agent side: remote control

    /** The agent invites the customer to be remote-controlled ("InviteScreenShare"). */
    public void inviteRemoteControl() {
        Session s = requireActive();
        rcAgent = remote(s);
        s.client.messageReceived("InviteScreenShare", "{}", rcAgent, ++counter);
    }

    /**
     * The agent accepts the customer's invite frame (automatic unless setAutoAcceptRemoteControl(false)): it opens
     * its P2P session and answers with an Accept frame carrying its host and port.
     */
    public void acceptRemoteControl() {
        Session s = requireActive();
        if (rcSessionId == null) {
            throw new IllegalStateException("no remote-control invite from the customer");
        }
        closeAgentP2P();
        agentP2P = new JRTCClient.JRTCP2PSession(new JRTCClient.JRTCP2PSession.Listener() {
            @Override
            public void onConnect(JRTCClient.JRTCP2PSession session, boolean ok) {
                rcConnected = ok;
            }

            @Override
            public void onMessage(JRTCClient.JRTCP2PSession session, String message) {
                remoteControlFrames.add(message);
            }

            @Override
            public void onClose(JRTCClient.JRTCP2PSession session) {
                rcConnected = false;
            }
        });
        s.client.messageReceived(REMOTE_DESKTOP, json("Command", 1, "SessionId", rcSessionId,
                "PathHost", agentP2P.getHost(), "PathPort", agentP2P.getPort()), rcAgent, ++counter);
    }

    /** The agent declines ("Decline" with the reason shown to the customer). */
    public void declineRemoteControl(String reason) {
        Session s = requireActive();
        s.client.messageReceived("Decline", json("reason_code", 0, "reason_desc", reason),
                rcAgent != null ? rcAgent : remote(s), ++counter);
    }

    /** The agent's mouse on the P2P channel: action 0 down, 1 up, 2 move. False unless connected. */
    public boolean sendRemoteMouse(int action, int x, int y) {
        return agentP2P != null && agentP2P.send(json("Command", 5, "Content",
                json("Device", 0, "Action", action, "PointX", x, "PointY", y)));
    }

    /** The agent's end of the P2P channel closes by itself (its app quits), without a Term frame. */
    public void closeRemoteControlSession() {
        closeAgentP2P();
    }

    public boolean isRemoteControlConnected() {
        return rcConnected;
    }

    // ---------------------------------------------------------------- device side (the active or last signed-in engine)

    public void raiseMemoryAvailable(double availableMb) {
        target().memoryAvailable(availableMb);
    }

    /** System telephony: 0 idle, 1 ringing, 2 off-hook. */
    public void raisePhoneState(int newState, int oldState) {
        target().phoneStateChanged(newState, oldState);
    }

    public void raiseAudioError(String reason) {
        target().audioError(reason);
    }

    /** error 1: the camera failed (it closes). */
    public void raiseVideoError(int error, String detail) {
        target().videoError(error, detail);
    }

    public void raiseSdkEvent(String errorCode, String detail) {
        target().sdkEvent(new JRTCSDKEvent(errorCode, detail));
    }

    // ---------------------------------------------------------------- records

    /** In-call messages the plugin sent, then online messages (type "online", to = the server id), in order. */
    public List<Message> getMessages() {
        return Collections.unmodifiableList(messages);
    }

    public List<Notice> getNotices() {
        return Collections.unmodifiableList(notices);
    }

    public List<SignResult> getSignResults() {
        return Collections.unmodifiableList(signResults);
    }

    /** Frames the agent side received on the remote-control P2P channel. */
    public List<String> getRemoteControlFrames() {
        return Collections.unmodifiableList(remoteControlFrames);
    }

    /** The size last requested for a member's video (key: user id), or for the screen share (key: "screen"). */
    public JRTCVideoSize getRequestedVideo(String key) {
        return requestedVideo.get(key);
    }

    /** A file the upload server stores (by file name), or the last signature image. */
    public File getUploadedFile(String fileName) {
        return new File(uploads().getDir(), fileName);
    }

    public File getSignImage() {
        return uploads().getSignImage();
    }

    // ---------------------------------------------------------------- engine side

    /** Returns 0, or the reason the sign-in is refused. */
    public int login(Client c, String userName, String appKey) {
        if (TextUtils.isEmpty(appKey)) {
            return CLI_APP_KEY_ERROR;
        }
        if (TextUtils.isEmpty(userName) || userName.trim().isEmpty()) {
            return CLI_NO_USER;
        }
        clients.remove(userName);
        clients.put(userName, c);
        return 0;
    }

    /** Signs out; a call or room of the client ends without notice. */
    public void logout(Client c) {
        clients.values().remove(c);
        dropSessionsOf(c);
    }

    public List<JRTCCallCenterGroupItem> queryGroups() {
        List<JRTCCallCenterGroupItem> list = new ArrayList<>();
        for (Group g : groups.values()) {
            list.add(new JRTCCallCenterGroupItem(g.number, g.memo));
        }
        return list;
    }

    /** Queues a call to a business group (one-to-one: straight to an agent); returns the call id. */
    public String call(Client c, String businessNumber, boolean oneToOne) {
        if (call != null) {
            drop(call);
        }
        Session s = new Session("call-" + (++counter), businessNumber, false);
        s.client = c;
        s.group = groups.get(businessNumber);
        call = active = s;
        if (s.group == null) {
            later(s, 0, () -> end(s, TERM_INVALID_PARAM));
        } else if (s.group.maxQueue > 0 && s.group.waiting >= s.group.maxQueue) {
            later(s, 0, () -> end(s, TERM_FULL));
        } else {
            s.position = oneToOne ? 0 : s.group.waiting;
            later(s, 0, () -> advance(s));
        }
        return s.id;
    }

    /** The customer answers a ringing call; false if none rings. */
    public boolean answer(Client c) {
        Session s = call;
        if (s == null || s.client != c || s.stage != INCOMING) {
            return false;
        }
        later(s, 0, () -> connect(s, s.agent));
        return true;
    }

    /** The customer cancels, rejects or hangs up the call. */
    public void term(Client c) {
        if (call != null && call.client == c) {
            drop(call);
        }
    }

    /** Moves a queued call to the head of the queue, once. */
    public boolean urgent(Client c) {
        Session s = call;
        if (s == null || s.client != c || s.stage != QUEUED || s.urgent) {
            return false;
        }
        s.urgent = true;
        s.position = 0;
        later(s, 0, () -> advance(s));
        return true;
    }

    /** An in-call message from the plugin; false outside a call or room. */
    public boolean message(Client c, String type, String content, String toUserId) {
        Session s = sessionOf(c);
        if (s == null) {
            return false;
        }
        messages.add(new Message(type, content, toUserId));
        if (REMOTE_DESKTOP.equals(type)) {
            try {
                JSONObject frame = new JSONObject(content);
                if (frame.optInt("Command", -1) == 0) {
                    // The customer, to be controlled, invites with its P2P path: the agent accepts (a protocol step).
                    rcSessionId = frame.optString("SessionId");
                    rcAgent = toUserId;
                    if (autoAcceptRemoteControl) {
                        later(s, 0, this::acceptRemoteControl);
                    }
                } else if (frame.optInt("Command", -1) == 4) {
                    closeAgentP2P();
                }
            } catch (JSONException e) {
                // not a frame: kept as a message only
            }
        }
        return true;
    }

    public void notice(Client c, JRTCNotifyMessage message, String toUserId) {
        notices.add(new Notice(message, toUserId));
    }

    public void onlineMessage(Client c, String message, String toId) {
        messages.add(new Message("online", message, toId));
    }

    /** The customer's e-signature result; a success makes the server ask for the image. */
    public void signResult(Client c, boolean result, String toUserId, String describe) {
        signResults.add(new SignResult(result, toUserId, describe));
        if (result) {
            JRTCUploadServer.Upload u = uploads().expectSign();
            c.signImageWanted(u.token, uploads().url("/sign/"), u.oid, 0);
        }
    }

    public void requestVideo(Client c, String key, JRTCVideoSize size) {
        requestedVideo.put(key, size);
    }

    /** The plugin starts or stops the server-side recording; false outside a call or room. */
    public boolean remoteRecord(Client c, boolean enable) {
        Session s = sessionOf(c);
        if (s != null) {
            c.remoteRecordChanged(enable ? 2 : 0);
        }
        return s != null;
    }

    public boolean isScreenCaptureAllowed() {
        return screenCaptureAllowed;
    }

    /** A known room (created by a join or createRoom), or null. */
    public JRTCRoomQueryInfo queryRoom(String roomNumber) {
        Session r = rooms.get(roomNumber);
        if (r == null) {
            return null;
        }
        List<String> ids = new ArrayList<>(r.members.keySet());
        if (r.client != null) {
            ids.add(r.client.userId());
        }
        return new JRTCRoomQueryInfo(r.id, TextUtils.isDigitsOnly(roomNumber) && roomNumber.length() < 10
                ? Integer.parseInt(roomNumber) : 0, ids);
    }

    /** Joins (creating the room on first join); returns 0 after Client.connected, or the refusal reason. */
    public int join(Client c, String roomNumber, String password, int capacity) {
        if (TextUtils.isEmpty(roomNumber)) {
            return CONF_NOT_FOUND;
        }
        Session r = rooms.get(roomNumber);
        if (r == null) {
            createRoom(roomNumber, password, capacity);
            r = rooms.get(roomNumber);
        } else if (!TextUtils.isEmpty(r.password) && !r.password.equals(password)) {
            return CONF_INVALID_PASSWORD;
        }
        if (r.capacity > 0 && r.members.size() + 1 > r.capacity) {
            return CONF_FULL;
        }
        r.client = c;
        active = r;
        c.connected(r.id, new ArrayList<>(r.members.values()));
        return 0;
    }

    public void leave(Client c) {
        Session r = sessionOf(c);
        if (r != null && r.room) {
            drop(r);
        }
    }

    public UploadTicket requestUpload(String callId, String fileName, String md5, long size) {
        if (TextUtils.isEmpty(fileName) || TextUtils.isEmpty(md5) || size <= 0) {
            return new UploadTicket(null, null, null, 0, 0, "file name, md5 and a size are required");
        }
        JRTCUploadServer.Upload u = uploads().request(fileName, md5, size);
        return new UploadTicket(uploads().url("/upload"), u.token, u.oid, uploads().blockSize, (int) u.received, null);
    }

    /** Returns null when the file arrived whole, or what is wrong with it. */
    public String completeUpload(String callId, String serverOid, long size, String md5) {
        return uploads().complete(serverOid, size, md5);
    }

    // ---------------------------------------------------------------- internals

    private synchronized JRTCUploadServer uploads() {
        if (uploads == null) {
            try {
                uploads = new JRTCUploadServer();
            } catch (IOException e) {
                throw new IllegalStateException("cannot start the upload server", e);
            }
        }
        return uploads;
    }

    private Handler handler() {
        if (handler == null || handler.getLooper() != Looper.getMainLooper()) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    /** Runs a timed step of a session; a newer step, or the end of the session, cancels it. */
    private void later(Session s, long delayMs, Runnable step) {
        if (s.timer != null) {
            handler().removeCallbacks(s.timer);
        }
        s.timer = () -> {
            s.timer = null;
            if (s == call || s == active) {
                step.run();
            }
        };
        handler().postDelayed(s.timer, delayMs);
    }

    /**
     * One queue step: report the position and move up, or at the head match an agent, who rings halfway through the
     * answer delay (and answers at its end).
     */
    private void advance(Session s) {
        if (s.stage != QUEUED) {
            return;
        }
        if (s.position > 0) {
            s.client.queueCount(s.position, s.position * s.group.seconds, false);
            s.position--;
            later(s, QUEUE_STEP_MS, () -> advance(s));
        } else if (!s.group.agents.isEmpty()) {
            s.stage = RINGING;
            s.client.queueCount(0, 0, false);
            later(s, ANSWER_DELAY_MS / 2, () -> {
                s.client.queueCount(0, 0, true);
                if (autoAnswer) {
                    later(s, ANSWER_DELAY_MS - ANSWER_DELAY_MS / 2, () -> connect(s, agent(s.group, null)));
                }
            });
        } else {
            s.client.queueCount(0, 0, false);
        }
    }

    private void connect(Session s, JRTCRoomParticipant agent) {
        if (s.timer != null) {
            handler().removeCallbacks(s.timer);
            s.timer = null;
        }
        s.stage = TALKING;
        s.agent = agent;
        s.members.put(agent.getUserId(), agent);
        s.client.connected(s.id, new ArrayList<>(s.members.values()));
    }

    private void end(Session s, int reason) {
        drop(s);
        s.client.ended(reason);
    }

    private void drop(Session s) {
        if (s.timer != null) {
            handler().removeCallbacks(s.timer);
            s.timer = null;
        }
        if (s == call) {
            call = null;
        }
        if (s == active) {
            active = null;
        }
        if (s.room) {
            s.client = null;
        }
        closeAgentP2P();
    }

    private void dropSessionsOf(Client c) {
        Session s = sessionOf(c);
        if (s != null) {
            drop(s);
        }
        if (call != null && call.client == c) {
            drop(call);
        }
    }

    private Session sessionOf(Client c) {
        if (call != null && call.client == c) {
            return call.stage == TALKING ? call : null;
        }
        for (Session r : rooms.values()) {
            if (r.client == c) {
                return r;
            }
        }
        return null;
    }

    private Session requireActive() {
        if (active == null || active.client == null || (!active.room && active.stage != TALKING)) {
            throw new IllegalStateException("no call or room in progress");
        }
        return active;
    }

    private Session requireCall() {
        Session s = requireActive();
        if (s.room) {
            throw new IllegalStateException("not a call");
        }
        return s;
    }

    private static JRTCRoomParticipant requireMember(Session s, String userId) {
        JRTCRoomParticipant p = s.members.get(userId);
        if (p == null) {
            throw new IllegalStateException(userId + " is not a member");
        }
        return p;
    }

    /** The default remote member: the call's agent, or the room's first member. */
    private static String remote(Session s) {
        if (s.agent != null) {
            return s.agent.getUserId();
        }
        if (s.members.isEmpty()) {
            throw new IllegalStateException("no remote member");
        }
        return s.members.keySet().iterator().next();
    }

    private Client target() {
        if (active != null && active.client != null) {
            return active.client;
        }
        Client last = null;
        for (Client c : clients.values()) {
            last = c;
        }
        if (last == null) {
            throw new IllegalStateException("nobody is signed in");
        }
        return last;
    }

    private static JRTCRoomParticipant member(String userId, String displayName, int role) {
        return new JRTCRoomParticipant(userId, displayName, role, "video-" + userId);
    }

    /** The named agent, or (null) the group's next agent in turn. */
    private static JRTCRoomParticipant agent(Group group, String agentUserId) {
        if (group != null && !group.agents.isEmpty()) {
            for (String[] a : group.agents) {
                if (a[0].equals(agentUserId)) {
                    return member(a[0], a[1], ROLE_AGENT);
                }
            }
            if (agentUserId == null) {
                String[] a = group.agents.get(group.next++ % group.agents.size());
                return member(a[0], a[1], ROLE_AGENT);
            }
        }
        if (agentUserId == null) {
            throw new IllegalStateException("the group has no agent");
        }
        return member(agentUserId, agentUserId, ROLE_AGENT);
    }

    private void closeAgentP2P() {
        if (agentP2P != null) {
            agentP2P.close();
            agentP2P = null;
        }
        rcConnected = false;
    }

    private static String json(Object... keyValues) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i < keyValues.length; i += 2) {
                o.put((String) keyValues[i], keyValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return o.toString();
    }
}
