/*
 * Adapts the guest RTC engine held in the inherited mCommonEngine to the guest manager API. It
 * forwards calls and queries, turning a missing engine into false, null, an empty string, an empty
 * list or a no-op. It also keeps the guest call parameters, a lazily created custom config and a
 * duplicate-free callback list that signRequestComplete walks. term stops audio playback and the
 * camera before ending the call, and control requests go through the inherited
 * mRemoteControlManager to the main agent.
 */
package com.zenrimex.cc.plugin;

import android.text.TextUtils;

import com.zenrimex.rtc.JRTCRoomParticipant;
import com.zenrimex.rtc.JRTCVideoSize;
import com.zenrimex.rtc.kit.IJRTCGuestCallback;
import com.zenrimex.rtc.kit.JRTCGuestEngine;

import java.util.ArrayList;
import java.util.List;

public class GuestManager extends CommonManager<IJRTCGuestCallback, JRTCGuestEngine, JCCGuestCallback> {
    private JCCGuestCallParam mGuestCallParam;

    @Override
    public JCCCommonCustomConfig getCustomConfig() {
        // Created on first read, so later reads return the same object until mCustomConfig is
        // replaced.
        if (null == mCustomConfig) {
            mCustomConfig = new JCCGuestCustomConfig();
        }
        return mCustomConfig;
    }

    @Override
    public void addCallback(JCCGuestCallback callback) {
        // The contains check keeps each callback once, so registering it again does not deliver
        // events twice.
        if (!mCallbackList.contains(callback)) {
            mCallbackList.add(callback);
        }
    }

    @Override
    public void removeCallback(JCCGuestCallback callback) {
        mCallbackList.remove(callback);
    }

    @Override
    public JRTCGuestEngine getEngine() {
        return mCommonEngine;
    }

    @Override
    public void setCallParam(JCCGuestCallParam callParam) {
        mGuestCallParam = callParam;
    }

    @Override
    public JCCGuestCallParam getCallParam() {
        return mGuestCallParam;
    }

    @Override
    public boolean answer() {
        // A default param is created even without an engine, so getCallParam returns non-null
        // after any answer call.
        if (null == mGuestCallParam) {
            mGuestCallParam = new JCCGuestCallParam();
        }
        // False without an engine; otherwise the engine's own result.
        return mCommonEngine != null && mCommonEngine.answer();
    }

    @Override
    public boolean term() {
        if (mCommonEngine != null) {
            // Audio playback and the camera are stopped first; the return value is term's result,
            // or false without an engine.
            stopPlayFromAudioFile();
            mCommonEngine.stopCamera();
            return mCommonEngine.term();
        }
        return false;
    }

    @Override
    public boolean isTalking() {
        // 4: talking
        return mCommonEngine != null && mCommonEngine.getCallState() == 4;
    }

    @Override
    public boolean isAudioCall() {
        // 0: audio call
        return mCommonEngine != null && mCommonEngine.getCallType() == 0;
    }

    @Override
    public boolean isHeldCall() {
        return mCommonEngine != null && mCommonEngine.getHoldState();
    }

    @Override
    public boolean isOnewayVideoCall() {
        return mCommonEngine != null && mCommonEngine.isOnewayVideo();
    }

    @Override
    public JRTCRoomParticipant getMySelfPart() {
        return mCommonEngine != null ? mCommonEngine.getSelfParticipant() : null;
    }

    @Override
    public void signRequestComplete(boolean result, String filePath) {
        if (mCallbackList != null) {
            // Callbacks run in registration order on the calling thread.
            for (JCCGuestCallback callBack : mCallbackList) {
                callBack.onSignRequestComplete(result, filePath);
            }
        }
    }

    @Override
    public boolean requestUrgent() {
        return mCommonEngine != null && mCommonEngine.requestUrgent();
    }

    @Override
    public boolean isUrgent() {
        // Read from the stored param, not the engine; false until a param is set or answer creates
        // one.
        return mGuestCallParam != null && mGuestCallParam.urgent;
    }

    @Override
    public List<JRTCRoomParticipant> getParticipants() {
        // Unlike getOtherParticipants, this returns null when there is no engine.
        return mCommonEngine != null ? mCommonEngine.getParticipants() : null;
    }

    @Override
    public List<JRTCRoomParticipant> getOtherParticipants() {
        // Empty rather than null without an engine. TextUtils.equals treats two nulls as equal, so
        // a participant with a null id is dropped when the own id is also null.
        List<JRTCRoomParticipant> remoteParticipants = new ArrayList<>();
        if (mCommonEngine != null) {
            List<JRTCRoomParticipant> participants = mCommonEngine.getParticipants();
            for (JRTCRoomParticipant participant : participants) {
                if (!TextUtils.equals(participant.getUserId(), mCommonEngine.getUserId())) {
                    remoteParticipants.add(participant);
                }
            }
        }
        return remoteParticipants;
    }

    @Override
    public void requestVideo(JRTCRoomParticipant participant, JRTCVideoSize videoSize) {
        if (mCommonEngine != null) {
            mCommonEngine.requestVideo(participant, videoSize);
        }
    }

    @Override
    public String getUserId() {
        // These id getters fall back to an empty string, not null.
        return mCommonEngine != null ? mCommonEngine.getUserId() : "";
    }

    @Override
    public String getShareStreamId() {
        return mCommonEngine != null ? mCommonEngine.getShareStreamId() : "";
    }

    @Override
    public String getShareUserId() {
        return mCommonEngine != null ? mCommonEngine.getShareUserId() : "";
    }

    @Override
    public String getSerialNumber() {
        return mCommonEngine != null ? mCommonEngine.getSerialNumber() : "";
    }

    @Override
    public String getCallId() {
        return mCommonEngine != null ? mCommonEngine.getCallId() : "";
    }

    @Override
    public boolean isSelfShareScreen() {
        if (mCommonEngine != null) {
            // True only when a share user id exists and equals the local user id.
            return (mCommonEngine.getShareUserId() != null && TextUtils.equals(mCommonEngine.getShareUserId(), mCommonEngine.getUserId()));
        } else {
            return false;
        }
    }

    @Override
    public boolean isShareScreen() {
        if (mCommonEngine != null) {
            // TextUtils.isEmpty counts both null and "" as no active share.
            return (!TextUtils.isEmpty(mCommonEngine.getShareUserId()));
        } else {
            return false;
        }
    }

    @Override
    public boolean isSubScreenShare() {
        return (mCommonEngine != null && mCommonEngine.isSubScreenShare());
    }

    @Override
    public void requestScreenVideo(JRTCVideoSize size) {
        // Skipped when the local user is the sharer, and also when both ids are null.
        if (mCommonEngine != null && !TextUtils.equals(mCommonEngine.getUserId(), mCommonEngine.getShareUserId())) {
            mCommonEngine.requestScreenVideo(size);
        }
    }

    @Override
    public List<JRTCVideoSize> getSupportVideoSizes() {
        return mCommonEngine != null ? mCommonEngine.getSupportVideoSizes() : null;
    }

    @Override
    public String getShareScreenName() {
        if (mCommonEngine != null && !TextUtils.isEmpty(mCommonEngine.getShareUserId())) {
            // Example: share user "u1" gives "u1的屏幕共享".
            return (mCommonEngine.getShareUserId() + "的屏幕共享");
        }
        return "";
    }

    @Override
    public String getStatistics() {
        return mCommonEngine != null ? mCommonEngine.getStatistics() : "";
    }

    @Override
    public void requestControlled() {
        if (mRemoteControlManager != null && mCommonEngine != null) {
            // Nothing happens unless both the control manager and the engine exist and the engine
            // reports a main agent.
            JRTCRoomParticipant mainAgent = mCommonEngine.getMainAgentParticipant();
            if (mainAgent != null) {
                mRemoteControlManager.requestControlled(mainAgent.getUserId());
            }
        }
    }

    @Override
    public void requestControlled(String userId) {
    }

    @Override
    public void tipSignResult(boolean result, String fromUserId, String describe) {
        if (mCommonEngine != null) {
            // Forwards the sign result to the engine; ignored when there is none.
            mCommonEngine.responseSignResult(result, fromUserId, describe);
        }
    }
}
