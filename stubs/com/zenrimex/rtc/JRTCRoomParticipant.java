// Stand-in for the outside RTC SDK: one member of a call or room (the self member included). The engine, or the
// in-process server for remote members, keeps one instance per member and updates it in place, so the plugin can
// use the instance as a map key.
package com.zenrimex.rtc;

public class JRTCRoomParticipant {

    private final String userId;
    private final String displayName;
    private final int role;
    private final String streamId;
    private boolean audio = true;
    private boolean video = true;
    private int volume;
    /** 0 interrupted, 1 very bad, 2 bad, 3 good. */
    private int netStatus = 3;

    public JRTCRoomParticipant(String userId, String displayName, int role, String streamId) {
        this.userId = userId;
        this.displayName = displayName;
        this.role = role;
        this.streamId = streamId;
    }

    public String getUserId() {
        return userId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getRole() {
        return role;
    }

    public String getStreamId() {
        return streamId;
    }

    public boolean isAudio() {
        return audio;
    }

    public void setAudio(boolean audio) {
        this.audio = audio;
    }

    public boolean isVideo() {
        return video;
    }

    public void setVideo(boolean video) {
        this.video = video;
    }

    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public int getNetStatus() {
        return netStatus;
    }

    public void setNetStatus(int netStatus) {
        this.netStatus = netStatus;
    }

    /**
     * What changed in a member update.
     */
    public static class ChangeParam {
        public boolean netStatus;
        public boolean audio;
        public boolean video;
    }
}
