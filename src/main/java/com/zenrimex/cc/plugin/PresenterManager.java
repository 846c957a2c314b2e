/*
 * Holds one shared instance that keeps the application context and the currently registered wait,
 * talk and call presenters, and forwards call events to whichever of them is set, doing nothing
 * when the target presenter is null. Screens register their presenters through the setters, and
 * the manager drops them again when it hands off to the talk screen or on exit. startTalkActivity
 * passes control from the wait presenter, else the call presenter, else launches TalkActivity
 * itself. initialize must run before startWaitActivity or startCallActivity, which throw without a
 * context. Member network changes also raise toasts, and interruption toasts are tracked per user
 * so they can be dismissed when that user's network recovers.
 */
package com.zenrimex.cc.plugin;

import android.content.Context;
import android.content.Intent;

import com.zenrimex.rtc.JRTCMediaDeviceVideoCanvas;
import com.zenrimex.rtc.JRTCRoomParticipant;
import com.zenrimex.rtc.kit.IJRTCCommonEngineCallback;
import com.zenrimex.rtc.kit.view.function.window.JRTCMiniCallWindow;
import com.zenrimex.rtc.kit.view.toast.JRTCToastManager;
import com.zenrimex.rtc.kit.view.toast.JRTCToastMsg;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Presenter的管理类
 */
class PresenterManager {

    /**
     * Created on the first getInstance call and never reset in this class.
     */
    private static PresenterManager instance;

    /**
     * Non-null while a wait screen is registered; isShowWait reports exactly this. Cleared when
     * control passes to the talk screen and on exit.
     */
    private WaitPresenter mWaitPresenter;

    private TalkPresenter<IJRTCCommonEngineCallback> mTalkPresenter;

    /**
     * Non-null while a call screen is registered; isShowCall reports this. Cleared after it starts
     * the talk screen and on exit.
     */
    private CallPresenter mCallPresenter;

    /**
     * Application context from initialize, used to build intents, read string resources and reach
     * the mini call window.
     */
    private Context mContext;

    private PresenterManager() {
    }

    public static PresenterManager getInstance() {
        if (instance == null) {
            instance = new PresenterManager();
        }
        return instance;
    }

    /**
     * 初始化
     * @param applicationContext applicationContext
     */
    public void initialize(Context applicationContext) {
        mContext = applicationContext;
    }

    /**
     * 设置Wait视图的管理器
     *
     * @param presenter WaitPresenter
     */
    public void setWaitPresenter(WaitPresenter presenter) {
        mWaitPresenter = presenter;
    }

    /**
     * 设置Talk视图的管理器
     *
     * @param talkPresenter TalkPresenter
     */
    public void setTalkPresenter(TalkPresenter<IJRTCCommonEngineCallback> talkPresenter) {
        mTalkPresenter = talkPresenter;
    }

    public TalkPresenter<IJRTCCommonEngineCallback> getTalkPresenter() {
        return mTalkPresenter;
    }

    /**
     * 设置Call视图
     *
     * @param callPresenter CallPresenter
     */
    public void setCallPresenter(CallPresenter callPresenter) {
        mCallPresenter = callPresenter;
    }

    /**
     * 是否显示等待界面
     *
     * @return 是否显示等待界面
     */
    public boolean isShowWait() {
        return mWaitPresenter != null;
    }

    /**
     * 开始等待界面
     *
     * @param isWait 是否等待
     */
    public void startWaitActivity(boolean isWait) {
        // Fails fast with a RuntimeException instead of building an intent without a context.
        if (mContext == null) {
            throw new RuntimeException("Context is not be null!");
        }
        Intent intent = new Intent(mContext, WaitActivity.class);
        // NEW_TASK is needed to start an activity from a non-activity context; CLEAR_TOP with
        // SINGLE_TOP reuses an existing WaitActivity instead of stacking a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("isWait", isWait);
        mContext.startActivity(intent);
    }

    /**
     * 开始TalkActivity
     */
    public void startTalkActivity() {
        // Order of preference is wait presenter, then call presenter, then a direct launch.
        // Clearing the presenter after handing off means a later call falls through to the next
        // branch.
        if (mWaitPresenter != null) {
            mWaitPresenter.startTalkActivity();
            mWaitPresenter = null;
        } else if (mCallPresenter != null) {
            mCallPresenter.startTalkActivity();
            mCallPresenter = null;
        } else {
            // Without a context and without either presenter, nothing happens and no error is
            // raised.
            if (mContext != null) {
                Intent intent = new Intent(mContext, TalkActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                mContext.startActivity(intent);
            }
        }
    }

    /**
     * 缩小通话窗口
     */
    public void miniTalkingWindow() {
        if (mTalkPresenter != null) {
            mTalkPresenter.miniTalkingWindow();
        }
    }

    /**
     * 恢复缩小的通话窗口
     */
    public void restoreTalkingWindow() {
        // Restoring goes through startTalkActivity, so a still-registered wait or call presenter
        // handles it before a direct TalkActivity launch.
        startTalkActivity();
    }

    /**
     * 是否显示呼叫界面
     *
     * @return 是否显示呼叫界面
     */
    public boolean isShowCall() {
        return mCallPresenter != null;
    }

    /**
     * 视频通话时展示签名功能
     */
    public void showSignView() {
        if (mTalkPresenter != null) {
            mTalkPresenter.showSignView();
        }
    }

    /**
     * 设置选中的成员
     *
     * @param participant 选中的成员
     */
    public void setSelectParticipant(JRTCRoomParticipant participant) {
        if (mTalkPresenter != null) {
            mTalkPresenter.setSelectParticipant(participant);
        }
    }

    /**
     * 视频错误回调
     *
     * @param errorType 错误类型
     * @param error     异常信息
     */
    public void onVideoError(int errorType, String error) {
        if (mTalkPresenter != null) {
            mTalkPresenter.onVideoError(errorType, error);
        }
    }

    /**
     * 开始加载TalkActivity，替换视图
     */
    public void changeMember() {
        // Both steps can run in one call: a pending wait screen first hands off to the talk
        // screen, then a registered talk presenter swaps the members shown.
        if (mWaitPresenter != null) {
            mWaitPresenter.startTalkActivity();
            mWaitPresenter = null;
        }
        if (mTalkPresenter != null) {
            mTalkPresenter.changeMember();
        }
    }

    /**
     * 检查迷你通话窗口
     *
     * @param screenShareStop  屏幕共享是否停止
     * @param leftParticipant  离开的成员
     */
    public void checkMiniCallWindow(boolean screenShareStop, JRTCRoomParticipant leftParticipant) {
        if (mTalkPresenter != null) {
            mTalkPresenter.checkMiniCallWindow(screenShareStop, leftParticipant);
        }
    }

    /**
     * 会议成员更新
     *
     * @param roomParticipant 成员
     * @param changeParam          变更原因
     */
    public void onMemberUpdate(JRTCRoomParticipant roomParticipant, JRTCRoomParticipant.ChangeParam changeParam) {
        if (mTalkPresenter != null) {
            // The change flags are checked independently, so one update can trigger the network,
            // audio and video handlers together.
            if (changeParam.netStatus) {
                mTalkPresenter.netStatusChange(roomParticipant);
                participantsNetStatusChange(roomParticipant.getUserId(), roomParticipant.getNetStatus());
            }
            if (changeParam.audio) {
                mTalkPresenter.audioChange(roomParticipant);
            }
            if (changeParam.video) {
                // The participant's video canvas is removed when video is off, before the talk
                // presenter redraws for the change.
                if (!roomParticipant.isVideo()) {
                    CanvasManager.getInstance().removeVideoCanvas(roomParticipant);
                }
                mTalkPresenter.videoChange(roomParticipant);
            }
            // Runs on every update for a participant with audio, whatever the change flags say.
            if (roomParticipant.isAudio()) {
                mTalkPresenter.volumeStatusChange(roomParticipant);
            }
        }
    }

    /**
     * Parallel lists: the tip at index i belongs to the user ID at index i. Entries are added only
     * for interruptions (status 0) and removed when that user reports any other status.
     */
    private List<String> networkErrorUserIds;
    private List<JRTCToastMsg> networkErrorTips;

    /**
     * 网络状态：0 中断，1 很差，2 较差
     */
    private void participantsNetStatusChange(String userId, int netStatus) {
        String user = userId;
        boolean isSelf = false;
        // For the local user, the label becomes the localized string for oneself, and isSelf
        // selects the self-reconnecting message for an interruption.
        if (CommonManager.getInstance().getEngine().getUserId().equals(userId)) {
            user = mContext.getString(R.string.guest_me);
            isSelf = true;
        }
        // Both lists are created together on first use, which keeps their indexes aligned.
        if (networkErrorUserIds == null) {
            networkErrorUserIds = new CopyOnWriteArrayList<>();
            networkErrorTips = new CopyOnWriteArrayList<>();
        }
        // 网络不再中断时，关闭该用户之前的中断提示
        for (int i = 0; i < networkErrorUserIds.size(); i++) {
            // Only a non-zero status dismisses a stored interruption tip. The break stops after
            // the first match, so one call removes at most one entry and the index shift from
            // remove does not skip items.
            if (userId.equals(networkErrorUserIds.get(i))
                    && netStatus != 0) {
                JRTCToastMsg resolveTips = networkErrorTips.get(i);
                resolveTips.setDisAppear();
                networkErrorUserIds.remove(i);
                networkErrorTips.remove(i);
                break;
            }
        }
        // Example: status 1 for user "u1" first dismisses u1's stored interruption tip, if any,
        // then shows the very-bad-network toast. Values other than 0, 1 and 2 show no new toast.
        switch (netStatus) {
            case 1:
                String veryUnStableTips = mContext.getString(R.string.guest_net_very_bad, user);

                JRTCToastMsg msg = new JRTCToastMsg.Builder().tipText(veryUnStableTips).buildNormalTip(mContext);
                JRTCToastManager.getInstance().addMessageTip(msg);

                break;
            case 2:
                String unStableTips = mContext.getString(R.string.guest_net_bad, user);
                JRTCToastMsg unStableMsg = new JRTCToastMsg.Builder().tipText(unStableTips).buildNormalTip(mContext);
                JRTCToastManager.getInstance().addMessageTip(unStableMsg);

                break;
            case 0:
                String subTips = mContext.getString(R.string.guest_overtime_auto_break);
                String tips;
                if (isSelf) {
                    tips = user + mContext.getString(R.string.guest_net_disconnected_auto_reconnecting);
                } else {
                    tips = mContext.getString(R.string.guest_waiting_reconnecting, user);
                }
                // Interruption uses a progress-bar tip with the auto-disconnect subtext, and it is
                // stored so the recovery path above can hide it.
                JRTCToastMsg interruptMsg = new JRTCToastMsg.Builder().tipText(tips).buildProcessBarTip(subTips, mContext);
                networkErrorTips.add(interruptMsg);
                networkErrorUserIds.add(userId);
                JRTCToastManager.getInstance().addMessageTip(interruptMsg);

                break;
        }
    }

    /**
     * 退出
     *
     * @param reason 退出原因
     */
    public void exit(int reason) {
        if (mTalkPresenter != null) {
            // A server logout shows an exit dialog instead of closing the talk screen immediately.
            if (reason == JCCConstants.REASON_CLI_SERVER_LOGOUT) {
                mTalkPresenter.showExitDialog();
            } else {
                mTalkPresenter.exit();
            }
        }
        // The wait and call presenters are told to exit as well, whatever the reason.
        if (mWaitPresenter != null) {
            mWaitPresenter.exit();
        }
        if (mCallPresenter != null) {
            mCallPresenter.exit();
        }
        // Audio focus is released even when no presenter is registered.
        CommonManager.getInstance().releaseTheAudioFocus();

        // References are cleared after the exit calls, so later events find null presenters and
        // are ignored.
        mTalkPresenter = null;
        mWaitPresenter = null;
        mCallPresenter = null;
    }

    /**
     * 开始CallActivity
     *
     * @param displayName 显示名称
     */
    public void startCallActivity(String displayName) {
        if (mContext == null) {
            throw new RuntimeException("Context is not be null!");
        }
        Intent intent = new Intent(mContext, CallActivity.class);
        // Same flags as the wait screen: NEW_TASK for the non-activity context, CLEAR_TOP with
        // SINGLE_TOP to reuse an existing CallActivity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("displayName", displayName);
        mContext.startActivity(intent);
    }

    /**
     * 更新小窗口
     *
     * @param canvas 小窗口
     * @param scale                    比例
     */
    public void updateMiniWindow(JRTCMediaDeviceVideoCanvas canvas, double scale) {
        // Only the scale is passed to the talk presenter.
        if (mTalkPresenter != null) {
            mTalkPresenter.changeMinStateView(scale);
        }
    }

    /**
     * 共享屏幕结果
     *
     * @param isSuccess true成功
     */
    public void recvScreenSharePermissionResult(boolean isSuccess) {
        if (mTalkPresenter != null) {
            mTalkPresenter.recvScreenSharePermissionResult(isSuccess);
        }
    }

    /**
     * 更新共享屏幕
     *
     * @param isShare      是否共享
     * @param isMyselfShare 是否自己共享
     */
    public void updateShareScreenView(boolean isShare, boolean isMyselfShare) {
        if (mTalkPresenter != null) {
            mTalkPresenter.updateShareScreenView(isShare, isMyselfShare);
        }
    }

    /**
     * 视频录制状态
     */
    public void updateRemoteRecordState() {
        if (mTalkPresenter != null) {
            mTalkPresenter.updateRemoteRecordState();
        }
    }

    /**
     * 接收签名请求
     *
     * @param fromUserId 发起者Id
     */
    public void onSignRequestRecvNotify(String fromUserId) {
        if (mTalkPresenter != null) {
            mTalkPresenter.recvSignRequest(fromUserId);
        }
    }

    /**
     * 消息接收
     *
     * @param content     消息内容
     * @param contentType 内容类型
     * @param messageType 消息类型
     * @param fromUserId  发送者Id
     */
    public void onMessageReceived(String content, String contentType, int messageType, String fromUserId) {
        if (mTalkPresenter != null) {
            mTalkPresenter.onMessageReceived(content, contentType, messageType, fromUserId);
        }
    }

    /**
     * 加急结果回调
     *
     * @param isSuccess true成功
     */
    public void onUrgentResult(boolean isSuccess) {
        if (mWaitPresenter != null) {
            mWaitPresenter.onUrgentResult(isSuccess);
        }
    }

    /**
     * 保持状态通知
     *
     * @param remoteHeld 是否被保持
     */
    public void onHeldNotify(boolean remoteHeld) {
        if (mTalkPresenter != null) {
            mTalkPresenter.onHeldNotify(remoteHeld);
        }
    }

    public void onOnewayVideoRecvNotify(boolean recv) {
        if (mTalkPresenter != null) {
            mTalkPresenter.onOnewayVideoRecvNotify(recv);
        }
    }

    /**
     * 会议类型发生改变
     *
     * @param newCallType 新的会议类型，0为音频
     */
    public void onCallTypeTurnedNotify(int newCallType) {
        if (mTalkPresenter != null) {
            // While the mini call window is showing, only the minimized view is refreshed with 0;
            // the audio/video switch and camera update run only when it is not showing.
            if (JRTCMiniCallWindow.getInstance(mContext).isShowing()) {
                mTalkPresenter.changeMinStateView(0);
            } else {
                // 0 selects the audio layout and any other value the video layout, then the camera
                // view is brought in line with it.
                if (newCallType == 0) {
                    mTalkPresenter.setAudioCall();
                } else {
                    mTalkPresenter.setVideoCall();
                }
                mTalkPresenter.changeCameraViewState();
            }
        }
    }

    /**
     * session关闭
     */
    public void sessionClose() {
        if (mTalkPresenter != null) {
            mTalkPresenter.sessionClose();
        }
    }

    /**
     * 显示收到的远程控制邀请
     *
     * @param mRemoteControlManager RemoteControlManager
     * @param fromUserId            邀请者Id
     * @param isControlled          是否被控制
     */
    public void showRecvInvite(RemoteControlManager mRemoteControlManager, String fromUserId, boolean isControlled) {
        if (mTalkPresenter != null) {
            mTalkPresenter.showRecvInvite(mRemoteControlManager, fromUserId, isControlled);
        }
    }

    /**
     * 设置呼叫队列数量
     *
     * @param ahead 当前位置前面还有几个用户
     * @param time  预计等待时间
     */
    public void setCallQueueCount(int ahead, int time) {
        // Formats seconds as minutes:seconds, padding each part below 10 with one zero. Example:
        // 125 gives min 2 and sec 5, so "02:05"; 3725 gives "62:05" because minutes are not
        // capped.
        String waitT = "";
        int min = time / 60;
        int sec = time % 60;
        if (min < 10) {
            waitT += "0";
        }
        waitT += min + ":";
        if (sec < 10) {
            waitT += "0";
        }
        waitT += sec;

        // The text is built even without a wait presenter and is then dropped.
        if (mWaitPresenter != null) {
            mWaitPresenter.setQueueParam(ahead, waitT);
        }
    }

    /**
     * 设置呼叫队列数量
     *
     * @param ahead 当前位置前面还有多少人
     * @param time  预计等待时间
     * @param agentRinging 坐席是否振铃
     */
    public void setCallQueueCount(int ahead, int time, boolean agentRinging) {
        // Same minutes:seconds formatting as the two-argument overload, with the agent-ringing
        // flag also passed to the wait presenter.
        String waitT = "";
        int min = time / 60;
        int sec = time % 60;
        if (min < 10) {
            waitT += "0";
        }
        waitT += min + ":";
        if (sec < 10) {
            waitT += "0";
        }
        waitT += sec;

        if (mWaitPresenter != null) {
            mWaitPresenter.setQueueParam(ahead, waitT, agentRinging);
        }
    }
}
