/*
 * Adapts the room engine to the CommonManager contract used across the plugin. Room queries and
 * actions are forwarded to mCommonEngine, each guarded so a missing engine yields an empty string,
 * null, false or an empty list instead of failing. Call-only features such as answer, urgent
 * requests, sign results and call parameters are fixed no-ops. Two local values, chat visibility
 * and user type, are stored here for the host to read back.
 */
package com.zenrimex.cc.plugin;

import android.text.TextUtils;

import com.zenrimex.rtc.JRTCRoomParticipant;
import com.zenrimex.rtc.JRTCVideoSize;
import com.zenrimex.rtc.kit.IJRTCRoomCallback;
import com.zenrimex.rtc.kit.JRTCRoomEngine;

import java.util.ArrayList;
import java.util.List;

public class RoomManager extends CommonManager<IJRTCRoomCallback, JRTCRoomEngine, JCCRoomCallback> {

    private boolean showChat;
    private int userType;

    @Override
    public JCCCommonCustomConfig getCustomConfig() {
        // Created on first request and reused afterwards, as a room-specific config.
        if (mCustomConfig == null) {
            mCustomConfig = new JCCRoomCustomConfig();
        }
        return mCustomConfig;
    }

    @Override
    public void addCallback(JCCRoomCallback callback) {
        // Skips a callback already registered, so the list holds no duplicates.
        if (!mCallbackList.contains(callback)) {
            mCallbackList.add(callback);
        }
    }

    @Override
    public void removeCallback(JCCRoomCallback callback) {
        mCallbackList.remove(callback);
    }

    @Override
    public JRTCRoomEngine getEngine() {
        return mCommonEngine;
    }

    @Override
    public void setCallParam(JCCGuestCallParam callParam) {

    }

    @Override
    public JCCGuestCallParam getCallParam() {
        return null;
    }

    @Override
    public boolean answer() {
        return false;
    }

    @Override
    public boolean term() {
        // Stops audio-file playback and the camera before leaving; the result is that of leave, or
        // false with no engine.
        if (mCommonEngine != null) {
            stopPlayFromAudioFile();
            mCommonEngine.stopCamera();
            return mCommonEngine.leave();
        }
        return false;
    }


    @Override
    public boolean isTalking() {
        // True only while the engine reports room state 2.
        return mCommonEngine != null &&
                mCommonEngine.getRoomState() == 2;
    }

    @Override
    public boolean requestUrgent() {
        return false;
    }

    @Override
    public void signRequestComplete(boolean accept, String toUserId) {

    }

    @Override
    public boolean isUrgent() {
        return false;
    }

    @Override
    public List<JRTCRoomParticipant> getParticipants() {
        // Returns null without an engine, unlike getOtherParticipants, which returns an empty
        // list.
        return mCommonEngine != null ? mCommonEngine.getParticipants() : null;
    }

    @Override
    public List<JRTCRoomParticipant> getOtherParticipants() {
        // Leaves out the local participant by comparing each user id with the engine's own.
        List<JRTCRoomParticipant> otherParticipants = new ArrayList<>();
        if (mCommonEngine != null) {
            List<JRTCRoomParticipant> participantList = mCommonEngine.getParticipants();
            for (JRTCRoomParticipant part : participantList) {
                if (!TextUtils.equals(part.getUserId(), mCommonEngine.getUserId())) {
                    otherParticipants.add(part);
                }
            }
        }
        return otherParticipants;
    }

    @Override
    public void requestVideo(JRTCRoomParticipant part, JRTCVideoSize size) {
        if (mCommonEngine != null) {
            mCommonEngine.requestVideo(part, size);
        }
    }

    @Override
    public String getUserId() {
        // Empty string rather than null when there is no engine.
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
        return null;
    }

    @Override
    public String getCallId() {
        return mCommonEngine != null ? mCommonEngine.getCallId() : "";
    }

    @Override
    public boolean isAudioCall() {
        return false;
    }

    @Override
    public boolean isHeldCall() {
        return false;
    }

    @Override
    public boolean isOnewayVideoCall() {
        return false;
    }

    @Override
    public JRTCRoomParticipant getMySelfPart() {
        // Looks up the local participant by the engine's user id.
        return mCommonEngine != null ? mCommonEngine.getParticipant(mCommonEngine.getUserId()) : null;
    }

    @Override
    public boolean isSelfShareScreen() {
        if (mCommonEngine == null) {
            return false;
        }
        // True only when a share is active and this user is the sharer.
        return isShareScreen() && TextUtils.equals(mCommonEngine.getShareUserId(), mCommonEngine.getUserId());
    }

    @Override
    public boolean isShareScreen() {
        if (mCommonEngine == null) {
            return false;
        }
        // A non-empty sharer id means a screen share is in progress.
        return !TextUtils.isEmpty(mCommonEngine.getShareUserId());
    }

    @Override
    public boolean isSubScreenShare() {
        return mCommonEngine != null && mCommonEngine.isSubScreenShare();
    }

    @Override
    public void requestScreenVideo(JRTCVideoSize size) {
        // Skipped when this user is the sharer.
        if (mCommonEngine != null && !TextUtils.equals(
                mCommonEngine.getUserId(), mCommonEngine.getShareUserId())) {
            mCommonEngine.requestScreenVideo(size);
        }
    }

    @Override
    public List<JRTCVideoSize> getSupportVideoSizes() {
        return mCommonEngine != null ? mCommonEngine.getSupportVideoSizes() : null;
    }

    @Override
    public String getShareScreenName() {
        if (mCommonEngine == null) {
            return "";
        }
        // Builds a label from the sharer's user id plus a fixed suffix; empty when nobody shares.
        if (!TextUtils.isEmpty(mCommonEngine.getShareUserId())) {
            return mCommonEngine.getShareUserId() + "的屏幕共享";
        }
        return "";
    }

    @Override
    public String getStatistics() {
        return mCommonEngine != null ? mCommonEngine.getStatistics() : "";
    }

    @Override
    public void requestControlled() {

    }

    @Override
    public void requestControlled(String targetId) {
        // Starts the target side of remote control toward targetId through mRemoteControlManager,
        // if it is set; the no-argument overload above does nothing.
        if (mRemoteControlManager != null){
            mRemoteControlManager.requestControlled(targetId);
        }
    }

    @Override
    public void tipSignResult(boolean cancel, String callId, String userId) {

    }

    public void setShowChat(boolean showChat) {
        this.showChat = showChat;
    }

    public boolean enableShowChat() {
        return showChat;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public boolean isAgent() {
        // True only when the stored user type equals 1.
        return this.userType == 1;
    }


}
