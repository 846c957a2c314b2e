// Stand-in for the outside RTC SDK kit: the base of both engines. It keeps the engine's own state (sign-in state, the
// self member and the remote members of the call or room, camera through JRTCMediaDevice, mic, speaker, screen share,
// recordings, canvases), talks to the in-process server (com.zenrimex.rtc.server.JRTCServer) and hears from it
// through its Link, posts every callback on the main looper, and calls onEngineStateChanged() on its bound views
// after each change of its own state. Canvases are real SurfaceViews on which nothing is drawn.
package com.zenrimex.rtc.kit;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.SurfaceView;

import com.zenrimex.rtc.JRTCClient;
import com.zenrimex.rtc.JRTCClientLoginParam;
import com.zenrimex.rtc.JRTCCompleteFileUploadParam;
import com.zenrimex.rtc.JRTCMediaDevice;
import com.zenrimex.rtc.JRTCMediaDeviceVideoCanvas;
import com.zenrimex.rtc.JRTCRequestFileUploadParam;
import com.zenrimex.rtc.JRTCRoom;
import com.zenrimex.rtc.JRTCRoomParticipant;
import com.zenrimex.rtc.JRTCSDKEvent;
import com.zenrimex.rtc.JRTCVideoSize;
import com.zenrimex.rtc.kit.view.IJRTCView;
import com.zenrimex.rtc.server.JRTCServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class JRTCCommonEngine<B extends IJRTCCommonEngineCallback> implements IJRTCCommonEngine<B> {

    /** Sign-in states, numbered as the plugin's JCCConstants.STATE_*. */
    public static final int STATE_NOT_INIT = 0, STATE_IDLE = 1, STATE_LOGINING = 2, STATE_LOGINED = 3,
            STATE_LOGOUTING = 4;
    /** Audio routes: 0 receiver, 1 speaker (2 headset and 3 bluetooth never occur in the stand-in). */
    public static final int ROUTE_RECEIVER = 0, ROUTE_SPEAKER = 1;

    final B callback;
    final JRTCServer server = JRTCServer.getInstance();
    final Link link = newLink();
    private final Context context;
    private final JRTCEngineConfig config;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final JRTCMediaDevice mediaDevice = new JRTCMediaDevice(this::cameraChanged);
    private final List<IJRTCView<JRTCCommonEngine<B>, B>> views = new ArrayList<>();
    private final List<JRTCMediaDeviceVideoCanvas> canvases = new ArrayList<>();
    /** The remote members of the current call or room, by user id. */
    final Map<String, JRTCRoomParticipant> remotes = new LinkedHashMap<>();
    JRTCRoomParticipant self;
    String callId = "";
    String svcResolution;
    int operationId;
    private int state = STATE_IDLE;
    private String userId = "";
    private String displayName = "";
    private String shareUserId = "";
    private String shareStreamId = "";
    private boolean subScreenShare;
    private boolean speakerOn;
    private boolean frontCamera = true;
    private int remoteRecordState;
    private int videoAngle = -1;
    private int captureWidth = 640, captureHeight = 360, captureFrameRate = 24;
    private String localRecordPath;
    private long localRecordStart;

    JRTCCommonEngine(Context context, B callback, JRTCEngineConfig config) {
        this.context = context;
        this.callback = callback;
        this.config = config;
        self = newSelf();
    }

    // ---------------------------------------------------------------- what differs between the engines

    abstract Link newLink();

    /** In a call that is connected, or in a room that is joined. */
    abstract boolean inSession();

    /** Resets the engine's own call or room state when a session ends (no callback). */
    abstract void resetSession();

    abstract void onConnected();

    abstract void onEnded(int reason);

    abstract void reportMemberJoin(JRTCRoomParticipant member);

    abstract void reportMemberLeave(JRTCRoomParticipant member, int reason);

    abstract void reportMemberUpdate(JRTCRoomParticipant member, JRTCRoomParticipant.ChangeParam change);

    abstract void reportProperty(JRTCRoom.PropChangeParam change);

    abstract void reportMessage(String type, String content, String fromUserId, int messageId);

    // ---------------------------------------------------------------- views

    @Override
    public void bind(List<IJRTCView<JRTCCommonEngine<B>, B>> list) {
        for (IJRTCView<JRTCCommonEngine<B>, B> view : list) {
            if (view != null && !views.contains(view)) {
                views.add(view);
                view.bindEngine(this);
            }
        }
    }

    @Override
    public void unBind(List<IJRTCView<JRTCCommonEngine<B>, B>> list) {
        for (IJRTCView<JRTCCommonEngine<B>, B> view : list) {
            if (views.remove(view)) {
                view.unBindEngine();
            }
        }
    }

    // ---------------------------------------------------------------- sign-in

    public void setDisplayName(String nickName) {
        displayName = nickName == null ? "" : nickName;
    }

    /** Signs in; the server's answer arrives in onLogin. The password is not checked by the stand-in. */
    public boolean login(String userName, String password, JRTCClientLoginParam param) {
        if (state != STATE_IDLE) {
            return false;
        }
        setState(STATE_LOGINING);
        report(() -> {
            if (state != STATE_LOGINING) {
                return;
            }
            int reason = server.login(link, userName, config.getAppKey());
            if (reason == 0) {
                userId = userName;
                self = newSelf();
            }
            setState(reason == 0 ? STATE_LOGINED : STATE_IDLE);
            callback.onLogin(reason == 0, reason);
        });
        return true;
    }

    /** Signs out (a call or room in progress ends with it); onLogout follows. */
    public boolean logout() {
        if (state != STATE_LOGINED) {
            return false;
        }
        setState(STATE_LOGOUTING);
        report(() -> {
            server.logout(link);
            clearSession();
            setState(STATE_IDLE);
            callback.onLogout(0);
        });
        return true;
    }

    public int getState() {
        return state;
    }

    /** Releases the engine: signs out without callbacks, stops the canvases and reports nothing more. */
    public void destroy() {
        if (state == STATE_LOGINED || state == STATE_LOGOUTING) {
            server.logout(link);
        }
        clearSession();
        for (JRTCMediaDeviceVideoCanvas canvas : canvases) {
            canvas.release();
        }
        canvases.clear();
        views.clear();
        mediaDevice.stopCamera();
        state = STATE_NOT_INIT;
        handler.removeCallbacksAndMessages(null);
    }

    private void setState(int newState) {
        int oldState = state;
        state = newState;
        report(() -> callback.onClientStateChanged(newState, oldState));
        changed();
    }

    // ---------------------------------------------------------------- config and devices

    public String getAppKey() {
        return config.getAppKey();
    }

    public String getAppName() {
        return config.getAppName();
    }

    public JRTCMediaDevice getMediaDevice() {
        return mediaDevice;
    }

    public int getAudioRouteType() {
        return speakerOn ? ROUTE_SPEAKER : ROUTE_RECEIVER;
    }

    public boolean isSpeakerOn() {
        return speakerOn;
    }

    public boolean enableSpeaker(boolean enable) {
        if (speakerOn != enable) {
            speakerOn = enable;
            int route = getAudioRouteType();
            report(() -> callback.onAudioRouteTypeChanged(route));
            changed();
        }
        return true;
    }

    public boolean isCameraOpen() {
        return mediaDevice.isCameraOpen();
    }

    public boolean startCamera() {
        return mediaDevice.startCamera();
    }

    public boolean stopCamera() {
        return mediaDevice.stopCamera();
    }

    public boolean isFrontCamera() {
        return frontCamera;
    }

    public void switchCamera() {
        frontCamera = !frontCamera;
        cameraChanged();
    }

    private void cameraChanged() {
        report(callback::onCameraUpdate);
        changed();
    }

    public void setCameraProperty(int width, int height, int frameRate) {
        captureWidth = width;
        captureHeight = height;
        captureFrameRate = frameRate;
    }

    public void setVideoAngle(int angle) {
        videoAngle = angle;
    }

    /** The angle last set (-1: automatic). */
    public int getVideoAngle() {
        return videoAngle;
    }

    /** Own audio: the self member's isAudio. */
    public boolean isMicOn() {
        return self.isAudio();
    }

    public void enableMic(boolean on) {
        if (self.isAudio() != on) {
            self.setAudio(on);
            JRTCRoomParticipant.ChangeParam change = new JRTCRoomParticipant.ChangeParam();
            change.audio = true;
            reportMemberUpdate(self, change);
            changed();
        }
    }

    /** Own video upload: the self member's isVideo. */
    public boolean isVideoOn() {
        return self.isVideo();
    }

    public void enableVideo(boolean on) {
        if (self.isVideo() != on) {
            self.setVideo(on);
            JRTCRoomParticipant.ChangeParam change = new JRTCRoomParticipant.ChangeParam();
            change.video = true;
            reportMemberUpdate(self, change);
            changed();
        }
    }

    // ---------------------------------------------------------------- canvases

    public JRTCMediaDeviceVideoCanvas startCameraVideo(int renderType) {
        return newCanvas(self.getStreamId(), renderType);
    }

    /** A canvas for a member's stream or the share stream; null for a stream that does not exist. */
    public JRTCMediaDeviceVideoCanvas startVideo(String streamId, int renderType) {
        boolean known = !TextUtils.isEmpty(streamId) && streamId.equals(shareStreamId);
        for (JRTCRoomParticipant p : getParticipants()) {
            known |= !TextUtils.isEmpty(streamId) && streamId.equals(p.getStreamId());
        }
        return known ? newCanvas(streamId, renderType) : null;
    }

    public void stopVideo(JRTCMediaDeviceVideoCanvas canvas) {
        if (canvases.remove(canvas)) {
            canvas.release();
        }
    }

    private JRTCMediaDeviceVideoCanvas newCanvas(String streamId, int renderType) {
        JRTCMediaDeviceVideoCanvas canvas = new JRTCMediaDeviceVideoCanvas(new SurfaceView(context), streamId,
                renderType);
        canvases.add(canvas);
        return canvas;
    }

    // ---------------------------------------------------------------- members, share, recording, messages

    public String getUserId() {
        return userId;
    }

    /** The self member first, then the remote members of the call or room. */
    public List<JRTCRoomParticipant> getParticipants() {
        List<JRTCRoomParticipant> list = new ArrayList<>();
        list.add(self);
        list.addAll(remotes.values());
        return list;
    }

    public String getCallId() {
        return callId;
    }

    public String getShareUserId() {
        return shareUserId;
    }

    public String getShareStreamId() {
        return shareStreamId;
    }

    /**
     * Whether the share stream is subscribed. The stand-in subscribes every share (its own included) and keeps the
     * flag when the share ends, so that the "share ended" property change still tells the share had been shown; the
     * flag is cleared when the call or room ends.
     */
    public boolean isSubScreenShare() {
        return subScreenShare;
    }

    /** The stand-in never pauses a share. */
    public boolean isSuspendScreenShare() {
        return false;
    }

    public boolean isScreenSharing() {
        return !userId.isEmpty() && userId.equals(shareUserId);
    }

    /**
     * Starts or stops sharing the own screen. Starting asks the user for screen capture
     * (onScreenSharePermissionResult; JRTCServer.setScreenCaptureAllowed decides the answer) and then reports the
     * share as a property change.
     */
    public boolean enableScreenShare(boolean enable) {
        if (!enable) {
            if (!isScreenSharing()) {
                return false;
            }
            setShare("", "");
            return true;
        }
        if (!inSession() || isScreenSharing()) {
            return false;
        }
        boolean granted = server.isScreenCaptureAllowed();
        report(() -> callback.onScreenSharePermissionResult(granted));
        if (granted) {
            setShare(userId, "screen-" + userId);
        }
        return granted;
    }

    void setShare(String uid, String streamId) {
        shareUserId = uid;
        shareStreamId = streamId;
        subScreenShare |= !streamId.isEmpty();
        JRTCRoom.PropChangeParam change = new JRTCRoom.PropChangeParam();
        change.screenShare = true;
        reportProperty(change);
        changed();
    }

    /** 0 idle, 2 recording. */
    public int getRemoteRecordState() {
        return remoteRecordState;
    }

    /** Starts or stops the server-side recording; the server reports the new state as a property change. */
    public boolean enableRemoteRecord(boolean enable, String extra) {
        return inSession() && server.remoteRecord(link, enable);
    }

    public boolean isLocalRecording() {
        return localRecordPath != null;
    }

    /** Records the call locally (the stand-in keeps the state and reports start and end; it writes no file). */
    public boolean startLocalRecord(String path) {
        if (isLocalRecording() || TextUtils.isEmpty(path) || !inSession()) {
            return false;
        }
        localRecordPath = path;
        localRecordStart = SystemClock.elapsedRealtime();
        report(() -> callback.onVideoCaptureDidStart(path, 0));
        changed();
        return true;
    }

    public void stopLocalRecord() {
        if (isLocalRecording()) {
            String path = localRecordPath;
            long duration = SystemClock.elapsedRealtime() - localRecordStart;
            localRecordPath = null;
            report(() -> callback.onVideoCaptureRecordEnd(path, duration));
            changed();
        }
    }

    /** An in-call data message; false outside a connected call or joined room. */
    public boolean sendMessage(String type, String content, String toUserId) {
        return inSession() && server.message(link, type, content, toUserId);
    }

    /** A message outside any call; returns the operation id (-1 when not signed in). */
    public int sendOnlineMessage(String msg, String cvcServerId) {
        if (state != STATE_LOGINED) {
            return -1;
        }
        int op = ++operationId;
        server.onlineMessage(link, msg, cvcServerId);
        report(() -> callback.onOnlineMessageSendResult(true, op));
        return op;
    }

    public void requestVideo(JRTCRoomParticipant participant, JRTCVideoSize size) {
        if (participant != null && size != null) {
            server.requestVideo(link, participant.getUserId(), size);
        }
    }

    public void requestScreenVideo(JRTCVideoSize size) {
        if (size != null && !shareStreamId.isEmpty()) {
            server.requestVideo(link, "screen", size);
        }
    }

    /**
     * The sizes offered for subscribed video, one 16:9 size per height of the SVC resolution list
     * ("mode height kbps height kbps ..."); a new list on each call.
     */
    public List<JRTCVideoSize> getSupportVideoSizes() {
        List<JRTCVideoSize> sizes = new ArrayList<>();
        String[] t = TextUtils.isEmpty(svcResolution) ? new String[0] : svcResolution.trim().split("\\s+");
        try {
            for (int i = 1; i + 1 < t.length; i += 2) {
                int height = Integer.parseInt(t[i]);
                sizes.add(new JRTCVideoSize(height * 16 / 9, height));
            }
        } catch (NumberFormatException e) {
            sizes.clear();
        }
        if (sizes.isEmpty()) {
            sizes.add(new JRTCVideoSize(320, 180));
            sizes.add(new JRTCVideoSize(640, 360));
            sizes.add(new JRTCVideoSize(1280, 720));
        }
        return sizes;
    }

    /** Statistics built from the engine's state: "Config", "Network", "Transport" and "Participants". */
    public String getStatistics() {
        try {
            JSONObject json = new JSONObject();
            json.put("Config", "AppKey: " + config.getAppKey() + "\nServer: " + config.getServer()
                    + "\nCapture: " + captureWidth + "x" + captureHeight + "@" + captureFrameRate
                    + "\nCamera: " + (isCameraOpen() ? (frontCamera ? "front" : "back") : "closed")
                    + "\nVideoAngle: " + videoAngle + "\nSvcResolution: " + svcResolution);
            json.put("Network", "NetStatus: " + self.getNetStatus() + "\nRemoteMembers: " + remotes.size()
                    + "\nShareStream: " + shareStreamId);
            json.put("Transport", "Server: 127.0.0.1 (in process)\nCallId: " + callId
                    + "\nRemoteRecord: " + remoteRecordState + "\nLocalRecord: " + isLocalRecording());
            JSONArray participants = new JSONArray();
            for (JRTCRoomParticipant p : getParticipants()) {
                participants.put(new JSONObject().put(p.getUserId(), "DisplayName: " + p.getDisplayName()
                        + "\nRole: " + p.getRole() + "\nAudio: " + p.isAudio() + "\nVideo: " + p.isVideo()
                        + "\nVolume: " + p.getVolume() + "\nNetStatus: " + p.getNetStatus()));
            }
            json.put("Participants", participants);
            return json.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- uploads and remote control

    /** Asks the upload server where to post a file; the answer arrives in onRequestFileUploadInfoResponse. */
    public boolean requestFileUploadInfo(String callId, JRTCRequestFileUploadParam param) {
        int op = ++operationId;
        long requestTimestamp = System.currentTimeMillis();
        JRTCServer.UploadTicket t = state == STATE_LOGINED
                ? server.requestUpload(callId, param.getFileName(), param.getFileMd5sum(), param.getFileSize())
                : null;
        String err = t == null ? "not signed in" : t.error;
        report(() -> callback.onRequestFileUploadInfoResponse(op, err == null, t != null ? t.url : null,
                t != null ? t.token : null, requestTimestamp, callId, t != null ? t.blockSize : 0,
                t != null ? t.offset : 0, param.getFileType(), t != null ? t.serverOid : null, err == null ? "" : err));
        return true;
    }

    /** Asks the upload server to check a posted file; the answer arrives in onCompleteFileUploadResponse. */
    public boolean completeFileUpload(String callId, JRTCCompleteFileUploadParam param) {
        int op = ++operationId;
        String err = server.completeUpload(callId, param.getServerOid(), param.getFileSize(), param.getFileMd5sum());
        report(() -> callback.onCompleteFileUploadResponse(op, err == null, param.getFileName(), "",
                param.getFileType(), err == null ? "" : err));
        return true;
    }

    /** A P2P channel for remote control; onP2PSessionCreate reports the same object. */
    public JRTCClient.JRTCP2PSession createP2PSession() {
        JRTCClient.JRTCP2PSession session = new JRTCClient.JRTCP2PSession(new JRTCClient.JRTCP2PSession.Listener() {
            @Override
            public void onConnect(JRTCClient.JRTCP2PSession s, boolean ok) {
                report(() -> callback.onP2PSessionConnect(s, ok));
            }

            @Override
            public void onMessage(JRTCClient.JRTCP2PSession s, String message) {
                report(() -> callback.onP2PMessageReceived(s, message));
            }

            @Override
            public void onClose(JRTCClient.JRTCP2PSession s) {
                report(() -> callback.onP2PSessionClose(s));
            }
        });
        report(() -> callback.onP2PSessionCreate(session, true));
        return session;
    }

    // ---------------------------------------------------------------- internals

    private JRTCRoomParticipant newSelf() {
        return new JRTCRoomParticipant(userId, displayName, JRTCServer.ROLE_MEMBER, "video-" + userId);
    }

    /** Posts a callback on the main looper; a destroyed engine reports nothing. */
    void report(Runnable r) {
        handler.post(() -> {
            if (state != STATE_NOT_INIT) {
                r.run();
            }
        });
    }

    /** Tells the bound views that the engine's state changed. */
    void changed() {
        report(() -> {
            for (IJRTCView<JRTCCommonEngine<B>, B> view : new ArrayList<>(views)) {
                view.onEngineStateChanged();
            }
        });
    }

    /** Ends the engine's part of a call or room: members, share, recordings (no callback). */
    void clearSession() {
        stopLocalRecord();
        remotes.clear();
        callId = "";
        shareUserId = "";
        shareStreamId = "";
        subScreenShare = false;
        remoteRecordState = 0;
        resetSession();
        changed();
    }

    /** What the server pushes to this engine. */
    class Link implements JRTCServer.Client {

        @Override
        public String userId() {
            return userId;
        }

        @Override
        public boolean isGuest() {
            return false;
        }

        @Override
        public void kickedOut(int reason) {
            clearSession();
            setState(STATE_IDLE);
            report(() -> callback.onLogout(reason));
        }

        @Override
        public void connected(String sessionId, List<JRTCRoomParticipant> members) {
            callId = sessionId;
            for (JRTCRoomParticipant m : members) {
                remotes.put(m.getUserId(), m);
            }
            onConnected();
            changed();
            // Audio starts after the connection: the route follows the media device's default at that time.
            report(() -> enableSpeaker(mediaDevice.defaultSpeakerOn));
        }

        @Override
        public void ended(int reason) {
            clearSession();
            onEnded(reason);
        }

        @Override
        public void memberJoined(JRTCRoomParticipant member) {
            remotes.put(member.getUserId(), member);
            reportMemberJoin(member);
            changed();
        }

        @Override
        public void memberLeft(JRTCRoomParticipant member, int reason) {
            remotes.remove(member.getUserId());
            reportMemberLeave(member, reason);
            if (member.getUserId().equals(shareUserId)) {
                setShare("", "");
            }
            changed();
        }

        @Override
        public void memberUpdated(JRTCRoomParticipant member, JRTCRoomParticipant.ChangeParam change) {
            reportMemberUpdate(member, change);
            changed();
        }

        @Override
        public void shareChanged(String uid, String streamId) {
            setShare(uid, streamId);
        }

        @Override
        public void remoteRecordChanged(int recordState) {
            remoteRecordState = recordState;
            JRTCRoom.PropChangeParam change = new JRTCRoom.PropChangeParam();
            change.remoteRecordState = true;
            reportProperty(change);
            changed();
        }

        @Override
        public void messageReceived(String type, String content, String fromUserId, int messageId) {
            reportMessage(type, content, fromUserId, messageId);
        }

        @Override
        public void onlineMessageReceived(String message, String fromId) {
            report(() -> callback.onOnlineMessageReceived(message, fromId));
        }

        @Override
        public void signImageWanted(String signUuid, String url, String fileUid, long offset) {
            report(() -> callback.onGetUploadUrlResponse(true, signUuid, url, fileUid, offset));
        }

        @Override
        public void memoryAvailable(double availableMb) {
            report(() -> callback.onMemoryAvailable(availableMb));
        }

        @Override
        public void phoneStateChanged(int newState, int oldState) {
            report(() -> callback.onSystemPhoneStateChanged(newState, oldState));
        }

        @Override
        public void audioError(String reason) {
            report(() -> callback.onAudioError(reason));
        }

        @Override
        public void videoError(int error, String detail) {
            if (error == 1) {
                mediaDevice.stopCamera();
            }
            report(() -> callback.onVideoError(error, detail));
        }

        @Override
        public void sdkEvent(JRTCSDKEvent event) {
            report(() -> callback.onSDKEvent(event));
        }
    }
}
