/*
 * Bridges the guest-side RTC engine to the call-center plugin. It creates the engine with itself
 * as the engine callback and forwards public API calls (dialing, answering, messaging) to the
 * engine or to the shared CommonManager. It turns engine events into UI actions, a keep-alive
 * service and calls on each registered JCCGuestCallback. State is shared through the CommonManager
 * and PresenterManager singletons and the inherited engine, handler and callback list. initEngine
 * must run first: until then the engine-guarded methods return false or do nothing, and the
 * service intent is absent.
 */
package com.zenrimex.cc.plugin;

import android.content.Intent;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.zenrimex.rtc.JRTCCallCenterCallParam;
import com.zenrimex.rtc.JRTCCallCenterGroupItem;
import com.zenrimex.rtc.JRTCInviter;
import com.zenrimex.rtc.JRTCLog;
import com.zenrimex.rtc.JRTCLogParam;
import com.zenrimex.rtc.JRTCMediaDeviceVideoCanvas;
import com.zenrimex.rtc.JRTCNotifyMessage;
import com.zenrimex.rtc.JRTCRoom;
import com.zenrimex.rtc.JRTCRoomParticipant;
import com.zenrimex.rtc.kit.IJRTCGuestCallback;
import com.zenrimex.rtc.kit.JRTCCommonEngine;
import com.zenrimex.rtc.kit.JRTCEngineConfig;
import com.zenrimex.rtc.kit.JRTCGuestEngine;
import com.zenrimex.rtc.kit.view.function.JRTCOnClickStateListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class JCCGuestManagerImpl extends JCCGuestManager implements IJRTCGuestCallback {

    /**
     * Aspect ratio from the last call's parameters, applied once the call reaches talking. -1
     * means none was set and leaves the engine untouched.
     */
    private float mRatio = -1;
    /**
     * Intent for AliveService, built once in initEngine and reused. Each start overwrites its
     * title, content and class extras, and stopAliveService stops that same service. It is null
     * before initEngine, which makes both service helpers no-ops.
     */
    private Intent mIntent;

    @Override
    public String getCallId() {
        return mEngine != null ? mEngine.getCallId() : null;
    }

    @Override
    void notifyToBackGround() {
        // Both visibility hooks send the same thing. notifyAgentBackgroundOrForeground picks
        // foreground or background from mTopActivitySize, so it reports whatever that count holds
        // when this runs.
        if (mEngine != null) {
            notifyAgentBackgroundOrForeground(mEngine.getAgentParticipants());
        }
    }

    @Override
    void notifyToForeground() {
        if (mEngine != null) {
            notifyAgentBackgroundOrForeground(mEngine.getAgentParticipants());
        }
    }

    @Override
    void sendNotifyMessage(JRTCNotifyMessage notifyMessage, String toUserId) {
        if (mEngine != null) {
            mEngine.sendNotifyMessage(notifyMessage, toUserId);
        }
    }

    @Override
    JRTCRoomParticipant getSelfParticipant() {
        return mEngine.getSelfParticipant();
    }

    @Override
    void initEngine(JRTCEngineConfig engineConfig) {
        // Guest mode is marked before the engine is created. The cast below relies on
        // CommonManager.getInstance() returning a GuestManager.
        CommonManager.startMode = CommonManager.START_MODE_GUEST;
        mEngine = JRTCGuestEngine.create(mApplication, this, engineConfig);
        GuestManager guestManager = (GuestManager) CommonManager.getInstance();
        // Passes the inherited callback list itself, so callbacks added before this point reach
        // GuestManager through it. Later ones are also registered in addCallback.
        guestManager.init(mApplication, mEngine, mPresenterManager, mRemoteControlManager, mCallbackList);
        mIntent = new Intent(mApplication, AliveService.class);
    }

    @Override
    void destroyObject(int id) {
        super.destroyObject(id);
        // Shared CommonManager state is torn down after the base cleanup for the id.
        CommonManager.getInstance().unInit();
    }

    @Override
    public void addCallback(JCCGuestCallback guestCallback) {
        super.addCallback(guestCallback);
        // Before initEngine only the inherited list is updated. initEngine later hands that list
        // to GuestManager.
        if (mEngine != null) {
            GuestManager guestManager = (GuestManager) CommonManager.getInstance();
            guestManager.addCallback(guestCallback);
        }

    }

    @Override
    public void removeCallback(JCCGuestCallback guestCallback) {
        super.removeCallback(guestCallback);
        if (mEngine != null) {
            GuestManager guestManager = (GuestManager) CommonManager.getInstance();
            guestManager.removeCallback(guestCallback);
        }
    }

    @Override
    public boolean queryAllGroups() {
        if (mEngine != null) {
            return mEngine.queryAllGroups();
        }
        return false;
    }

    @Override
    public boolean sendMessageInCall(String messageType, String message, String userId) {
        if (mEngine != null) {
            return mEngine.sendMessage(messageType, message, userId);
        }
        return false;
    }

    @Override
    public boolean call(String businessNumber, JCCGuestCallParam callParam, boolean isOneToOne) {
        if (mEngine != null) {
            // Copies each caller field into the engine's parameter type one by one, so a field
            // added to JCCGuestCallParam is not sent unless it is copied here. callParam must be
            // non-null.
            JRTCCallCenterCallParam rtcCallParam = new JRTCCallCenterCallParam();
            rtcCallParam.setExtraInfo(callParam.extraInfo);
            rtcCallParam.setRecordExtraInfo(callParam.recordExtraInfo);
            rtcCallParam.setSecurityType(callParam.securityType);
            rtcCallParam.setAutoRecord(callParam.autoRecord);
            rtcCallParam.setSvcResolution(callParam.svcResolution);
            rtcCallParam.setVideoEncodeType(callParam.videoEncodeType);
            rtcCallParam.setAudioEncodeType(callParam.audioEncodeType);
            rtcCallParam.setHbTime(callParam.hbTime);
            rtcCallParam.setHbTimeOut(callParam.hbTimeout);
            rtcCallParam.setMaxResolution(callParam.maxResolution);
            rtcCallParam.setMaxFrameRate(callParam.maxFrameRate);
            rtcCallParam.setVideoDefinition(callParam.videoDefinition);
            rtcCallParam.setVipPower(callParam.vipPower);
            rtcCallParam.setChannelId(callParam.channelId);
            rtcCallParam.setTraceId(callParam.traceId);
            rtcCallParam.setSerialId(callParam.serialId);
            rtcCallParam.setExtraSerialId(callParam.extraSerialId);
            // Audio focus and the stored parameters are set before dialing, so later UI and state
            // handlers can read them from CommonManager.
            CommonManager.getInstance().requestAudioFocus(mApplication);
            CommonManager.getInstance().setCallParam(callParam);
            // Capture size comes from captureResolutionType: 1 gives 1280x720, 2 gives 1920x1080,
            // and any other value, e.g. 0 or 5, keeps 640x360.
            int width = 640;
            int height = 360;
            if (callParam.captureResolutionType == 1) {
                width = 1280;
                height = 720;
            } else if (callParam.captureResolutionType == 2) {
                width = 1920;
                height = 1080;
            }
            mEngine.setCameraProperty(width, height, callParam.captureFrameRate);
            // Kept for onCallStateChanged, which applies it when talking starts.
            mRatio = callParam.ratio;
            GuestManager.getInstance().mLocalRecordFilepath = callParam.localRecordFilePath;
            // isOneToOne chooses between the engine's one-to-one and regular call entry points
            // with the same parameters. The engine's result is returned.
            if (isOneToOne) {
                return mEngine.oneToOneCall(businessNumber, rtcCallParam);
            } else {
                return mEngine.call(businessNumber, rtcCallParam);
            }
        }
        return false;
    }

    @Override
    public boolean answer() {
        return CommonManager.getInstance().answer();
    }

    @Override
    public boolean term() {
        return CommonManager.getInstance().term();
    }

    @Override
    public void showSignView() {
        if (mPresenterManager != null) {
            mPresenterManager.showSignView();
        }
    }

    @Override
    public void showTalkingView() {
        CommonManager.getInstance().startCall();
    }

    @Override
    public void setCallParam(JCCGuestCallParam callParam) {
        CommonManager.getInstance().setCallParam(callParam);
    }

    public void onGetAllGroups(boolean result, List<JRTCCallCenterGroupItem> systemGroupItem){
        // A new list is built for each callback, so one callback changing its list does not affect
        // the others. A null engine list yields an empty list, passed with the original result.
        for (JCCGuestCallback guestCallback : mCallbackList) {
            List<JCCGroupItem> groupItemList = new ArrayList<>();
            if (systemGroupItem != null) {
                for (JRTCCallCenterGroupItem groupItem : systemGroupItem) {
                    JCCGroupItem item = new JCCGroupItem();
                    item.businessNumber = groupItem.getBusinessNumber();
                    item.memo = groupItem.getMemo();
                    groupItemList.add(item);
                }
            }
            guestCallback.onGetAllGroups(result, groupItemList);
        }
    }

    /**
     * Any UI action for the state runs first, then the licence limit prompt. Callbacks are
     * notified for every state, including those with no action here.
     */
    public void onCallStateChanged(int state, int incomingType, JRTCInviter inviter, int code) {
        switch (state) {
            case JCCConstants.GUEST_CHANGE_TYPE_CALLING:
                // The waiting screen and keep-alive notification are shown only when isUseThirdACD
                // is false and the call view is not already showing.
                if (!CommonManager.getInstance().getCustomConfig().getTalkingConfig().isUseThirdACD() && !mPresenterManager.isShowCall()) {
                    mPresenterManager.startWaitActivity(false);
                    startAliveService("呼叫", "正在呼叫中", WaitActivity.class.getName());
                }
                break;
            case JCCConstants.GUEST_CHANGE_TYPE_INCOMING:
                // With custom incoming enabled nothing is shown here. Otherwise incomingType 1
                // opens DialogActivity with the inviter's details, 3 opens the call activity, and
                // other values show nothing.
                if (!((JCCGuestCustomConfig) CommonManager.getInstance().getCustomConfig()).getIncomingConfig().isUseCustomIncoming()) {
                    switch (incomingType) {
                        case 1:
                            Intent dialog = new Intent();
                            dialog.putExtra("userId", inviter.getUserId());
                            dialog.putExtra("businessNumber", inviter.getBusinessNumber());
                            dialog.putExtra("extraInfo", inviter.getExtraInfo());
                            dialog.setClass(mApplication, DialogActivity.class);
                            // Required because the activity is started from the application
                            // context rather than from an activity.
                            dialog.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mApplication.startActivity(dialog);
                            break;
                        case 3:
                            mPresenterManager.startCallActivity(inviter.getDisplayName());
                            break;
                        default:
                            break;
                    }
                }
                break;
            case JCCConstants.GUEST_CHANGE_TYPE_TALKING:
                // Tells agents the app's current foreground or background state as soon as talking
                // begins.
                notifyAgentBackgroundOrForeground(mEngine.getAgentParticipants());
                // Uses elapsedRealtime, which keeps counting across wall-clock changes. TERMED
                // resets it to 0.
                CommonManager.getInstance().setStartCallTime(SystemClock.elapsedRealtime());
                if (!CommonManager.getInstance().getCustomConfig().getTalkingConfig().isUseThirdACD()) {
                    CommonManager.getInstance().startCall();
                }
                if (mRatio != -1) {
                    mEngine.setRatio(mRatio);
                }
                startAliveService("通话", "正在通话中", TalkActivity.class.getName());
                break;
            case JCCConstants.GUEST_CHANGE_TYPE_TERMED:
                // Teardown waits the configured duration in seconds, converted to milliseconds: 3
                // waits 3000 ms. The call time reset, call destruction and service stop all run
                // later on mHandler.
                long time = CommonManager.getInstance().getCustomConfig().getTalkingConfig().getDelayDismissDuration();
                mHandler.postDelayed(() -> {
                    CommonManager.getInstance().setStartCallTime(0L);
                    CommonManager.getInstance().callDestroy();
                    stopAliveService();
                }, time * 1000);
                break;
            default:
                break;
        }
        // Checked after the state switch, whatever the state. Without an application context the
        // method returns here, so callbacks are not notified.
        if (code == JCCConstants.TERM_REASON_JOIN_LICENCE_LIMIT) {
            if (mApplication == null) {
                JRTCLog.error(TAG, new JRTCLogParam.Builder(DM).content("mCurrentActivityWeakRef is null").build());
                return;
            }

            // The prompt is posted 500 ms later rather than shown at once.
            mHandler.postDelayed(() -> DialogUtils.showMemoryPromptsDialog(mApplication, "提示", "加入失败，会场人数已达上限"), 500);
        }

        // Callbacks receive null when the engine gave no inviter.
        JCCInviter jccInviter = null;
        if (inviter != null) {
            jccInviter = new JCCInviter();
            jccInviter.setUserId(inviter.getUserId());
            jccInviter.setDisplayName(inviter.getDisplayName());
            jccInviter.setBusinessNumber(inviter.getBusinessNumber());
            jccInviter.setExtraInfo(inviter.getExtraInfo());
        }
        for (JCCGuestCallback guestCallback : mCallbackList) {
            guestCallback.onCallStateChanged(state, jccInviter, code);
        }
    }

    public void onCallQueueCount(int count, int queueInfo) {
        mPresenterManager.setCallQueueCount(count, queueInfo);
    }

    public void onCallQueueCount(int count, int queueInfo, boolean agentRinging) {
        mPresenterManager.setCallQueueCount(count, queueInfo, agentRinging);
    }

    public void onMemberJoin(JRTCRoomParticipant participant) {
        CommonManager.getInstance().addVideoLayoutData(false, participant);
        mPresenterManager.changeMember();
        // The visibility notice goes only to a joining participant whose role has every bit of
        // 0x46 set: role 0x47 passes, 0x06 does not.
        if ((participant.getRole() & 0x46) == 0x46) {
            List<JRTCRoomParticipant> participants = new ArrayList<>();
            participants.add(participant);
            notifyAgentBackgroundOrForeground(participants);
        }
    }

    public void onMemberUpdate(JRTCRoomParticipant participant, JRTCRoomParticipant.ChangeParam changeParam) {
        mPresenterManager.onMemberUpdate(participant, changeParam);
    }

    public void onUrgentResultResponse(boolean result) {
        mPresenterManager.onUrgentResult(result);
    }

    public void onMemberLeave(JRTCRoomParticipant participant) {
        // Canvas and layout entry are removed first, so the size check below counts only the
        // remaining entries.
        CanvasManager.getInstance().removeVideoCanvas(participant);
        CommonManager.getInstance().removeVideoLayoutData(false, participant);
        List<VideoLayoutData> dataList = CommonManager.getInstance().getVideoLayoutDataList();
        // With more than one entry left the layout is refreshed and the mini window rechecked.
        // Otherwise the call UI exits; e.g. a list of 2 that drops to 1 exits.
        if (dataList.size() > 1) {
            mPresenterManager.changeMember();
            mPresenterManager.checkMiniCallWindow(false, participant);
        } else {
            mPresenterManager.exit(JCCConstants.REASON_NONE);
        }
    }

    public void onCallPropertyChanged(JRTCRoom.PropChangeParam propChangeParam) {
        if (propChangeParam.screenShare) {//共享状态改变
            // An empty share stream id means sharing stopped. The share canvas and layout entry
            // are removed, and the view changes only if the share was subscribed.
            if (TextUtils.isEmpty(mEngine.getShareStreamId())) {
                CanvasManager.getInstance().removeShareScreenCanvas();
                CommonManager.getInstance().removeVideoLayoutData(true, null);
                if (mEngine.isSubScreenShare()) {
                    mPresenterManager.updateShareScreenView(false, false);
                    mPresenterManager.checkMiniCallWindow(true, null);
                }
            } else if (TextUtils.equals(mEngine.getShareUserId(), mEngine.getUserId())) {
                CommonManager.getInstance().addVideoLayoutData(true, null);
                mPresenterManager.updateShareScreenView(true, true);
            } else if (mEngine.isSubScreenShare()) {
                if (CommonManager.getInstance().getCustomConfig().getTalkingConfig().isShowShareCanvas()) {
                    CommonManager.getInstance().addVideoLayoutData(true, null);
                }
                mPresenterManager.updateShareScreenView(true, false);
            }
        }
        // Independent of the block above. A subscription change while a share stream exists adds
        // or removes the layout entry to match isSubScreenShare.
        if (!TextUtils.isEmpty(mEngine.getShareStreamId()) && propChangeParam.unSubScreenShare) {
            if (mEngine.isSubScreenShare()) {
                CommonManager.getInstance().addVideoLayoutData(true, null);
                mPresenterManager.updateShareScreenView(true, false);
            } else {
                CommonManager.getInstance().removeVideoLayoutData(true, null);
                mPresenterManager.updateShareScreenView(false, false);
            }
        }

    }

    public void onHoldStateChanged(boolean hold) {
        // Hold plays the configured held audio when a custom config exists and records the hold
        // start. Release clears the start to 0 and stops playback. The presenter is told in both
        // cases.
        if (hold) {
            if (CommonManager.getInstance().getCustomConfig() != null) {
                CommonManager.getInstance().playFromAudioFile(CommonManager.getInstance().getCustomConfig().getTalkingConfig().getHeldAudioPath());
            }
            CommonManager.getInstance().setStartHoldTime(SystemClock.elapsedRealtime());
        } else {
            CommonManager.getInstance().setStartHoldTime(0L);
            CommonManager.getInstance().stopPlayFromAudioFile();
        }
        mPresenterManager.onHeldNotify(hold);
    }

    public void onCallTypeChanged(int callType) {
        // Ignored unless the engine call state is above 2. callType 0 also clears the video
        // canvases before the presenter is told.
        if (mEngine.getCallState() > 2) {
            if (callType == 0) {
                CanvasManager.getInstance().clearVideoCanvas(false);
            }
            mPresenterManager.onCallTypeTurnedNotify(callType);
        }
    }

    public void onMessageReceived(String message, String messageType, int messageId, String fromUserId) {
        // Remote-control message types go only to the remote control manager and never reach
        // callbacks or the presenter. Other types reach both.
        if (RemoteControlManager.isRemoteControlCommand(messageType)) {
            if (mRemoteControlManager != null) {
                mRemoteControlManager.dealMessage(message, messageType, fromUserId);
            }
        } else {
            if (mCallbackList != null) {
                for (JCCGuestCallback guestCallback : mCallbackList) {
                    guestCallback.onMessageInCallReceived(messageType, message, fromUserId);
                }
            }
            mPresenterManager.onMessageReceived(message, messageType, messageId, fromUserId);
        }
    }

    /**
     * Engine notifications with empty bodies here and below are accepted and ignored.
     */
    public void onNotifyMessageReceived(JRTCNotifyMessage notifyMessage, String fromUserId) {

    }

    public void onSignRequest(String from, String extraInfo) {
        mPresenterManager.onSignRequestRecvNotify(from);
    }

    public void onDeliveryAbort(boolean abort, String from, String jni) {

    }

    public void onOnewayVideoChanged(boolean oneway) {
        // Reads the engine's current one-way flag rather than the oneway argument, and removes
        // agent video canvases when it is set. The presenter always gets the argument.
        if (mEngine.isOnewayVideo()) {
            List<JRTCRoomParticipant> participantList = mEngine.getAgentParticipants();
            // remove agent canvas
            for (JRTCRoomParticipant participant : participantList) {
                CanvasManager.getInstance().removeVideoCanvas(participant);
            }

        }
        mPresenterManager.onOnewayVideoRecvNotify(oneway);
    }

    public void onCallForwarding() {
        // Ends the current call state and returns to the waiting screen. Waiting audio then plays
        // if a custom config exists.
        CommonManager.getInstance().callDestroy();
        mPresenterManager.startWaitActivity(true);
        if (CommonManager.getInstance().getCustomConfig() != null) {
            CommonManager.getInstance().playFromAudioFile(((JCCGuestCustomConfig) CommonManager.getInstance().getCustomConfig()).getWaitingConfig().getWaitingAudioPath());
        }
    }

    public void onAudioRouteTypeChanged(int audioRouteType) {

    }

    public void onTessarEvent(int code, String msg) {

    }

    public void onVideoCaptureDidStart(String captureFilePath, double time) {

    }

    public void onVideoCaptureRecordEnd(String captureFilePath, long time) {

    }

    public void onVideoCaptureRecordFileSlice(String captureFilePath, boolean isLast) {

    }

    public void onVideoCaptureRecordError(String msg) {

    }

    public void onRingPlayFinish() {

    }

    public void onFileAudioInputDidFinish() {

    }

    public void onRenderStart(JRTCMediaDeviceVideoCanvas canvas, double time) {

    }

    @Override
    public void onSystemPhoneStateChanged(int state, int oldState) {
        // Acts only when the engine call state is 4. Phone states other than idle, ringing and
        // offhook send nothing.
        if (mEngine.getCallState() == 4) {
            JRTCNotifyMessage message = new JRTCNotifyMessage();
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    message.setEventCode(112075);
                    message.setDesc("系统通话状态空闲");
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    message.setEventCode(112067);
                    message.setDesc("收到系统来电");
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    message.setEventCode(112068);
                    message.setDesc("系统通话中");
                    break;
                default:
                    return;
            }
            // The extra carries newState and oldState as JSON. If building it fails, the message
            // is still sent without it.
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("newState", state);
                jsonObject.put("oldState", oldState);
                message.setExtra(jsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Sent to each agent participant. A null list sends nothing.
            List<JRTCRoomParticipant> participantList = mEngine.getAgentParticipants();
            if (participantList != null) {
                for (JRTCRoomParticipant participant : participantList) {
                    sendNotifyMessage(message, participant.getUserId());
                }
            }
        }
    }

    @Override
    public boolean sendMessage(String messageType, String message, String userId) {
        if (mEngine != null) {
            return mEngine.sendMessage(messageType, message, userId);
        }
        return false;
    }

    private void startAliveService(String title, String content, String className) {
        if (mIntent != null) {
            mIntent.putExtra("title", title);
            mIntent.putExtra("content", content);
            mIntent.putExtra("class", className);
            mApplication.startService(mIntent);
        }
    }

    private void stopAliveService() {
        if (mIntent != null) {
            mApplication.stopService(mIntent);
        }
    }

    /**
     * Builds one notice from mTopActivitySize: above zero gives the foreground code and text, zero
     * or less the background ones. It is sent to each given participant, and a missing engine or
     * null list sends nothing.
     */
    private void notifyAgentBackgroundOrForeground(List<JRTCRoomParticipant> participants) {
        JRTCNotifyMessage message = new JRTCNotifyMessage();
        if (mTopActivitySize > 0) {
            message.setEventCode(111066);
            message.setDesc("应用进入前台");

        } else {
            message.setEventCode(111061);
            message.setDesc("应用进入后台");
        }
        if (mEngine != null && participants != null) {
            for (JRTCRoomParticipant participant : participants) {
                mEngine.sendNotifyMessage(message, participant.getUserId());
            }
        }
    }

    @Override
    public void openButton(JCCTalkingConfig.JCCToolBarButtons button) {
        // Delegates to the talk presenter held by the PresenterManager singleton.
        PresenterManager.getInstance().getTalkPresenter().openButton(button);
    }

    @Override
    public void closeButton(JCCTalkingConfig.JCCToolBarButtons button) {
        PresenterManager.getInstance().getTalkPresenter().closeButton(button);
    }

    @Override
    public void setJRTCOnClickStateListener(JCCTalkingConfig.JCCToolBarButtons button, JRTCOnClickStateListener onClickStateListener) {
        // Only the mic and camera buttons are forwarded to the talk presenter. Listeners for any
        // other button are dropped.
        if (button == JCCTalkingConfig.JCCToolBarButtons.JCCMicButton) {
            PresenterManager.getInstance().getTalkPresenter().setJRTCOnClickStateListener(button, onClickStateListener);
        } else if (button == JCCTalkingConfig.JCCToolBarButtons.JCCCameraButton) {
            PresenterManager.getInstance().getTalkPresenter().setJRTCOnClickStateListener(button, onClickStateListener);
        }
    }

}
