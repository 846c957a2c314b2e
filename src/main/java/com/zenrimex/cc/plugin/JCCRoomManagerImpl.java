/*
 * Implements the room manager on top of JRTCRoomEngine and also acts as that engine's callback.
 * Calls flow out through join, leave, query and sendMessage, while engine events flow back through
 * the on* methods. initEngine must run first: it creates the engine, hands it and the shared
 * presenter, remote-control and callback state to RoomManager, and prepares the keep-alive service
 * intent. Engine events become updates to CommonManager's layout data, the presenter views and the
 * registered JCCRoomCallback list. A successful join starts the call timer and keep-alive service,
 * and a leave tears them down after a configured delay.
 */
package com.zenrimex.cc.plugin;

import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;

import com.zenrimex.rtc.JRTCMediaDeviceVideoCanvas;
import com.zenrimex.rtc.JRTCNotifyMessage;
import com.zenrimex.rtc.JRTCRoom;
import com.zenrimex.rtc.JRTCRoomJoinParam;
import com.zenrimex.rtc.JRTCRoomParticipant;
import com.zenrimex.rtc.JRTCRoomQueryInfo;
import com.zenrimex.rtc.kit.IJRTCRoomCallback;
import com.zenrimex.rtc.kit.JRTCCommonEngine;
import com.zenrimex.rtc.kit.JRTCEngineConfig;
import com.zenrimex.rtc.kit.JRTCRoomEngine;

import java.util.List;

class JCCRoomManagerImpl extends JCCRoomManager implements IJRTCRoomCallback {


    /**
     * Built once in initEngine and reused both to start and to stop AliveService; while it is
     * null, the start and stop helpers do nothing.
     */
    private Intent mIntent;

    /**
     * Runs the inherited teardown first, then uninitialises CommonManager.
     */
    @Override
    void destroyObject(int reason) {
        super.destroyObject(reason);
        CommonManager.getInstance().unInit();
    }

    /**
     * The callback always goes into the inherited list, but it is registered on RoomManager only
     * once an engine exists; before initEngine, only the inherited list holds it.
     */
    @Override
    public void addCallback(JCCRoomCallback callback) {
        super.addCallback(callback);
        if (mEngine != null) {
            RoomManager roomManager = (RoomManager) RoomManager.getInstance();
            roomManager.addCallback(callback);
        }
    }

    /**
     * Mirrors addCallback: removal from RoomManager is skipped while no engine exists.
     */
    @Override
    public void removeCallback(JCCRoomCallback callback) {
        super.removeCallback(callback);
        if (mEngine != null) {
            RoomManager roomManager = (RoomManager) RoomManager.getInstance();
            roomManager.removeCallback(callback);
        }
    }

    /**
     * Returns -1 when no engine exists yet; otherwise it returns the engine's operation id, which
     * onQuery later reports back.
     */
    @Override
    public int query(String aggrNumber) {
        return mEngine != null ? mEngine.query(aggrNumber) : -1;
    }

    /**
     * The chat flag is recorded on RoomManager before anything else, even when no engine exists
     * and the join then returns false.
     */
    @Override
    public boolean join(String aggrNumber, JCCRoomJoinParam joinParam, boolean showChat) {
        ((RoomManager) RoomManager.getInstance()).setShowChat(showChat);
        // Copies the caller's options field by field into a fresh engine parameter; joinParam must
        // be non-null because its fields are read directly.
        JRTCRoomJoinParam param = new JRTCRoomJoinParam();
        param.setUploadLocalAudio(joinParam.uploadLocalAudio);
        param.setCapacity(joinParam.capacity);
        param.setCdn(joinParam.cdn);
        param.setEnableRemoteRecord(joinParam.enableRemoteRecord);
        param.setHeartbeatTime(joinParam.heartbeatTime);
        param.setHeartbeatTimeout(joinParam.heartbeatTimeout);
        param.setMaxFrameRate(joinParam.maxFrameRate);
        param.setSecurityType(joinParam.securityType);
        param.setPassword(joinParam.password);
        param.setSvcResolution(joinParam.svcResolution);
        param.setVideoEncodeType(joinParam.videoEncodeType);
        param.setAudioEncodeType(joinParam.audioEncodeType);

        param.setSmoothMode(joinParam.smoothMode);
        param.setVideo(joinParam.video);
        param.setMaxResolution(joinParam.maxResolution);
        param.setWholeRatio(joinParam.wholeRatio);
        param.setUploadLocalVideo(joinParam.uploadLocalVideo);
        param.setVideoDefinition(joinParam.videoDefinition);
        param.setTraceId(joinParam.traceId);
        param.setSerialId(joinParam.serialId);
        param.setExtraSerialId(joinParam.extraSerialId);
        // The 640x360 default covers every captureResolutionType other than 1 or 2; for example,
        // the default type 1 gives 1280x720.
        int width = 640;
        int height = 360;
        if (joinParam.captureResolutionType == 1) {
            width = 1280;
            height = 720;
        } else if (joinParam.captureResolutionType == 2) {
            width = 1920;
            height = 1080;
        }
        // Stored even when no engine exists, so a join that returns false still leaves the path
        // set.
        RoomManager.getInstance().mLocalRecordFilepath = joinParam.localRecordFilePath;
        if (mEngine != null) {
            // The camera settings reach the engine ahead of the join call and its parameters.
            mEngine.setCameraProperty(width, height, joinParam.captureFrameRate);
        }
        return mEngine != null && mEngine.join(aggrNumber, param);
    }

    /**
     * Clears the chat flag first, even when no engine exists; the call timer, service and call
     * state are torn down later in onLeave.
     */
    @Override
    public boolean leave() {
        ((RoomManager) RoomManager.getInstance()).setShowChat(false);
        return mEngine != null && mEngine.leave();
    }

    @Override
    public boolean sendMessage(String type, String content, String userId) {
        return mEngine != null && mEngine.sendMessage(type, content, userId);
    }

    /**
     * The start mode is set before the engine is created. The engine gets this object as its
     * callback, and RoomManager receives the same engine, managers and callback list, so both
     * managers share them.
     */
    @Override
    void initEngine(JRTCEngineConfig engineConfig) {
        CommonManager.startMode = CommonManager.START_MODE_ROOM;
        mEngine = JRTCRoomEngine.create(mApplication, this, engineConfig);
        RoomManager roomManager = (RoomManager) RoomManager.getInstance();
        roomManager.init(mApplication, mEngine, mPresenterManager, mRemoteControlManager, mCallbackList);
        mIntent = new Intent(mApplication, AliveService.class);
    }

    @Override
    void notifyToBackGround() {

    }

    @Override
    void notifyToForeground() {

    }

    @Override
    void sendNotifyMessage(JRTCNotifyMessage notifyMessage, String toUserId) {

    }

    /**
     * Looks up the local user among the engine's participants; it reads mEngine without a null
     * check, so initEngine must have run.
     */
    @Override
    JRTCRoomParticipant getSelfParticipant() {
        return mEngine.getParticipant(mEngine.getUserId());
    }

    @Override
    public boolean sendMessageInCall(String type, String content, String toUserId) {
        if (mEngine != null) {
            return mEngine.sendMessage(type, content, toUserId);
        } else {
            return false;
        }

    }

    /**
     * Returns an empty string rather than null when no engine exists.
     */
    @Override
    public String getCallId() {
        return mEngine != null ? mEngine.getCallId() : "";
    }

    /**
     * Forwards only the state and reason; the room object is not passed on.
     */
    @Override
    public void onRoomStateChanged(int stateCode, int reason, JRTCRoom room) {
        for (JCCRoomCallback callback : mCallbackList) {
            callback.onRoomStateChanged(stateCode, reason);
        }
    }

    @Override
    public void onInviteSipUserResult(int operationId, boolean success, int reason, JRTCRoom room) {

    }

    @Override
    public void onDeliveryAbort(boolean fromServer, String intorim, String reason, JRTCRoom room) {

    }

    /**
     * An empty share stream id means sharing stopped, so the share canvas and layout entry are
     * removed, and the share view is hidden if this client was subscribed. If the sharer is the
     * local user, only the local share view is shown. For a remote sharer, the view and, when
     * configured, a layout entry are added only while subscribed. A record-state change is handled
     * only when the screen-share flag is not set.
     */
    @Override
    public void onRoomPropertyChanged(JRTCRoom.PropChangeParam param, JRTCRoom room) {
        if (param.screenShare) {
            if (TextUtils.isEmpty(mEngine.getShareStreamId())) {
                CanvasManager.getInstance().removeShareScreenCanvas();
                CommonManager.getInstance().removeVideoLayoutData(true, null);
                if (mEngine.isSubScreenShare()) {
                    mPresenterManager.updateShareScreenView(false, false);
                    mPresenterManager.checkMiniCallWindow(true, null);
                }
            } else {
                if (TextUtils.equals(mEngine.getShareUserId(), mEngine.getUserId())) {
                    mPresenterManager.updateShareScreenView(true, true);
                } else {
                    if (mEngine.isSubScreenShare()) {
                        if (CommonManager.getInstance().getCustomConfig().getTalkingConfig().isShowShareCanvas()) {
                            CommonManager.getInstance().addVideoLayoutData(true, null);
                        }
                        mPresenterManager.updateShareScreenView(true, false);
                    }
                }
            }
        } else if (param.remoteRecordState) {
            mPresenterManager.updateRemoteRecordState();
        }
        // Runs independently of the branch above: when a share stream exists and the subscription
        // flag changed, the layout entry and share view follow the current subscription state.
        if (!TextUtils.isEmpty(mEngine.getShareStreamId()) && param.unSubScreenShare) {
            if (mEngine.isSubScreenShare()) {
                CommonManager.getInstance().addVideoLayoutData(true, null);
                mPresenterManager.updateShareScreenView(true, false);
            } else {
                CommonManager.getInstance().removeVideoLayoutData(true, null);
                mPresenterManager.updateShareScreenView(false, false);
            }
        }
    }

    /**
     * On success, the call start time and keep-alive notification are set up before the callbacks
     * run; callbacks are told of failures too.
     */
    @Override
    public void onJoin(boolean success, int reason, String ccs, JRTCRoom room) {
        if (success) {
            CommonManager.getInstance().setStartCallTime(SystemClock.elapsedRealtime());
            CommonManager.getInstance().startCall();
            startAliveService("通话", "正在通话中", TalkActivity.class.getName());
        }
        for (JCCRoomCallback callback : mCallbackList) {
            callback.onJoin(success, reason);
        }
    }

    /**
     * Callbacks hear of the leave at once, but the cleanup is delayed.
     */
    @Override
    public void onLeave(int reason, String ccs, JRTCRoom room) {
        for (JCCRoomCallback callback : mCallbackList) {
            callback.onLeave(reason);
        }
        // The configured delay is in seconds and is multiplied by 1000 for postDelayed; for
        // example, 3 becomes 3000 ms, and 0 posts the cleanup to run as soon as the handler
        // reaches it.
        long delayDismissDuration = CommonManager.getInstance().getCustomConfig().getTalkingConfig().getDelayDismissDuration();
        mHandler.postDelayed(() -> {
            // Resetting the start time to 0, stopping the service and destroying the call all
            // happen together after the delay.
            CommonManager.getInstance().setStartCallTime(0);
            stopAliveService();
            CommonManager.getInstance().callDestroy();
        }, delayDismissDuration * 1000);
    }


    /**
     * Callbacks always receive a non-null info object; when the engine supplies none, its fields
     * stay at null and 0.
     */
    @Override
    public void onQuery(int operationId, boolean success, int reason, JRTCRoomQueryInfo queryInfo, JRTCRoom room) {
        JCCRoomQueryInfo jccRoomQueryInfo = new JCCRoomQueryInfo();
        if (queryInfo != null) {
            jccRoomQueryInfo.setMemberCount(queryInfo.getMemberCount());
            jccRoomQueryInfo.setRoomId(queryInfo.getRoomId());
            jccRoomQueryInfo.setRoomNumber(queryInfo.getRoomNumber());
            jccRoomQueryInfo.setMemberUserIdList(queryInfo.getMemberUserIdList());
        }
        for (JCCRoomCallback callback : mCallbackList) {
            callback.onQuery(operationId, success, reason, jccRoomQueryInfo);
        }
    }


    /**
     * Adds a layout entry for the newcomer before asking the presenter to refresh the members.
     */
    @Override
    public void onParticipantJoin(JRTCRoomParticipant participant, JRTCRoom room) {
        CommonManager.getInstance().addVideoLayoutData(false, participant);
        mPresenterManager.changeMember();
    }

    /**
     * The canvas and layout entry are removed first. The member refresh is skipped once the layout
     * list is empty, while the mini-window check always runs.
     */
    @Override
    public void onParticipantLeft(JRTCRoomParticipant participant, int reason, JRTCRoom room) {
        CanvasManager.getInstance().removeVideoCanvas(participant);
        CommonManager.getInstance().removeVideoLayoutData(false, participant);
        List<VideoLayoutData> videoLayoutDataList = CommonManager.getInstance().getVideoLayoutDataList();
        if (videoLayoutDataList.size() != 0) {
            mPresenterManager.changeMember();
        }
        mPresenterManager.checkMiniCallWindow(false, participant);
    }

    @Override
    public void onParticipantUpdate(JRTCRoomParticipant participant, JRTCRoomParticipant.ChangeParam param, JRTCRoom room) {
        mPresenterManager.onMemberUpdate(participant, param);
    }


    /**
     * Remote-control commands go only to the remote-control manager and are dropped if it is
     * absent; all other messages reach every callback and then the presenter.
     */
    @Override
    public void onMessageReceived(String type, String content, String sentFrom, JRTCRoom room) {
        if (RemoteControlManager.isRemoteControlCommand(type)) {
            if (mRemoteControlManager != null) {
                mRemoteControlManager.dealMessage(content, type, sentFrom);
            }
        } else {
            if (mCallbackList != null) {
                for (JCCRoomCallback callback : mCallbackList) {
                    callback.onMessageInCallReceived(type, content, sentFrom);
                }
            }
            mPresenterManager.onMessageReceived(content, type, 1, sentFrom);
        }
    }

    /**
     * The engine events from here down are accepted and ignored.
     */
    @Override
    public void onTessarEvent(int event, String extraInfo) {

    }

    @Override
    public void onFileAudioInputFinish(JRTCRoom room) {

    }

    @Override
    public void onVideoCaptureDidStart(String errLogDesc, double periodTime) {

    }

    @Override
    public void onVideoCaptureRecordEnd(String strRecordFilePath, long duration) {

    }

    @Override
    public void onVideoCaptureRecordFileSlice(String path, boolean bVideoOrAudio) {

    }

    @Override
    public void onVideoCaptureRecordError(String desc) {

    }

    @Override
    public void onEnableRemoteAdvancedRecordResult(JRTCRoom room, boolean success, String sErr) {

    }

    @Override
    public void onAudioError(String message) {

    }

    @Override
    public void onAudioRouteTypeChanged(int routeType) {

    }

    @Override
    public void onRingPlayFinish() {

    }

    @Override
    public void onRenderStart(JRTCMediaDeviceVideoCanvas canvas, double periodTime) {

    }

    @Override
    public void onFileAudioInputDidFinish() {

    }

    /**
     * Passes the title, content and target class as extras; because the same intent is reused,
     * each start overwrites the previous extras.
     */
    private void startAliveService(String title, String content, String targetClass) {
        if (mIntent != null) {
            mIntent.putExtra("title", title);
            mIntent.putExtra("content", content);
            mIntent.putExtra("class", targetClass);
            mApplication.startService(mIntent);
        }
    }

    /**
     * Stops the service using the same intent that initEngine built.
     */
    private void stopAliveService() {
        if (mIntent != null) {
            mApplication.stopService(mIntent);
        }
    }

}
