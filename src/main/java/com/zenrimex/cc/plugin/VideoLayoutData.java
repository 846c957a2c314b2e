/*
 * Describes one video tile: whether it is the local user, whether it shows a screen share, and its
 * participant. From these it derives display values, with defaults when the participant is null.
 */
package com.zenrimex.cc.plugin;

import android.text.TextUtils;

import com.zenrimex.rtc.JRTCRoomParticipant;

class VideoLayoutData {
    private boolean self;
    private boolean screenShare;
    private JRTCRoomParticipant participant;

    public VideoLayoutData(boolean screenShare) {
        this.screenShare = screenShare;
    }

    public VideoLayoutData(boolean self, boolean screenShare, JRTCRoomParticipant participant) {
        this.self = self;
        this.screenShare = screenShare;
        this.participant = participant;
    }

    public boolean isScreenShare() {
        return screenShare;
    }

    public boolean isVideo() {
        // A screen-share tile never counts as video, whatever the participant sends.
        return !screenShare && participant != null && participant.isVideo();
    }

    public JRTCRoomParticipant getParticipant() {
        return participant;
    }

    public void setParticipant(JRTCRoomParticipant participant) {
        this.participant = participant;
    }

    public String getUserId() {
        return participant == null ? "" : participant.getUserId();
    }

    public boolean isMute() {
        return participant != null && !participant.isAudio();
    }

    public double getVolumePercent() {
        // Volume is divided by 100, so 50 gives 0.5; with no participant the result is 0.
        return participant == null ? 0 : participant.getVolume() / 100.0;
    }

    public String getName() {

        // The name is chosen in this order: screen-share name, the fixed self label, the display
        // name (or the user id when that is empty), then an empty string.
        if (screenShare) {
            return CommonManager.getInstance().getShareScreenName();
        }
        if (self) {
            return "我";
        }
        if (participant != null) {
            return TextUtils.isEmpty(participant.getDisplayName()) ? participant.getUserId() : participant.getDisplayName();
        }

        return "";
    }

    public boolean isAgent() {
        // True only when every bit of 0x46 is set in the role: 0x47 gives true, 0x06 gives false.
        return !screenShare && participant != null && (participant.getRole() & 0x46) == 0x46;
    }

}
