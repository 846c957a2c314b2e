/*
 * Holds the options a caller sets before joining a room. Each setter only stores its argument,
 * with no checking. The fields are package-private, so JCCRoomManagerImpl.join reads them directly
 * and copies them into the engine's join parameter. Fields left unset keep the defaults declared
 * here: a fresh instance already asks for video, audio and video upload, a 1280x720 capture at 24
 * frames per second, and a capacity of six.
 */
package com.zenrimex.cc.plugin;

import android.support.annotation.NonNull;

/**
 * A plain mutable holder: no setter validates or returns anything, and there are no getters, so
 * only code in this package can read the values.
 */
public class JCCRoomJoinParam {

    boolean video = true;
    boolean enableRemoteRecord;
    String cdn;
    String password;
    boolean smoothMode;
    /**
     * Width-to-height value close to 16/9 (16 divided by 9 is 1.7777...), passed unchanged to the
     * engine's setWholeRatio.
     */
    float wholeRatio = 1.77777F;
    int maxFrameRate = 24;
    int maxResolution = 1;
    /**
     * Space-separated list handed as one string to the engine's setSvcResolution; nothing here
     * parses or checks it.
     */
    String svcResolution = "1 180 250 360 600 720 1400";
    int videoDefinition = 0;
    int heartbeatTime = 20;
    int heartbeatTimeout = 60;
    int capacity = 6;
    boolean uploadLocalAudio = true;
    boolean uploadLocalVideo = true;
    int securityType = 1;
    int videoEncodeType = 0;
    int audioEncodeType = 0;
    /**
     * The 9f makes this a float division, giving 0.5625; written as 9 / 16 it would be integer
     * division and yield 0.
     */
    float ratio = 9f / 16;
    /**
     * Not sent to the engine; join stores it on RoomManager.mLocalRecordFilepath, and a null
     * leaves that field null.
     */
    String localRecordFilePath;
    /**
     * Read by join to pick the camera size: 1 gives 1280x720, 2 gives 1920x1080, and any other
     * value falls back to 640x360.
     */
    int captureResolutionType = 1;
    /**
     * Passed with the chosen width and height to the engine's setCameraProperty, and only when an
     * engine exists.
     */
    int captureFrameRate = 24;
    /**
     * Written by both setTraceId and the deprecated setBusinessId, so whichever runs last decides
     * the value.
     */
    String traceId;
    String serialId;

    String extraSerialId;

    public void setVideo(boolean video) {
        this.video = video;
    }

    public void setEnableRemoteRecord(boolean enableRemoteRecord) {
        this.enableRemoteRecord = enableRemoteRecord;
    }

    public void setCdn(String cdn) {
        this.cdn = cdn;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setSmoothMode(boolean smoothMode) {
        this.smoothMode = smoothMode;
    }

    public void setWholeRatio(float wholeRatio) {
        this.wholeRatio = wholeRatio;
    }

    public void setMaxResolution(int maxResolution) {
        this.maxResolution = maxResolution;
    }

    public void setMaxFrameRate(int maxFrameRate) {
        this.maxFrameRate = maxFrameRate;
    }

    public void setSvcResolution(String svcResolution) {
        this.svcResolution = svcResolution;
    }

    public void setVideoDefinition(int videoDefinition) {
        this.videoDefinition = videoDefinition;
    }

    public void setHeartbeatTime(int heartbeatTime) {
        this.heartbeatTime = heartbeatTime;
    }

    public void setHeartbeatTimeout(int heartbeatTimeout) {
        this.heartbeatTimeout = heartbeatTimeout;
    }

    public void setCapacity(int capacity) {
        this.capacity = capacity;
    }

    public void setUploadLocalAudio(boolean uploadLocalAudio) {
        this.uploadLocalAudio = uploadLocalAudio;
    }

    public void setUploadLocalVideo(boolean uploadLocalVideo) {
        this.uploadLocalVideo = uploadLocalVideo;
    }

    public void setSecurityType(int securityType) {
        this.securityType = securityType;
    }

    public void setVideoEncodeType(int videoEncodeType) {
        this.videoEncodeType = videoEncodeType;
    }

    public void setAudioEncodeType(int audioEncodeType) {
        this.audioEncodeType = audioEncodeType;
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    public void setCaptureResolutionType(int captureResolutionType) {
        this.captureResolutionType = captureResolutionType;
    }

    public void setCaptureFrameRate(int captureFrameRate) {
        this.captureFrameRate = captureFrameRate;
    }

    public void setLocalRecordFilePath(String localRecordFilePath) {
        this.localRecordFilePath = localRecordFilePath;
    }

    /**
     * @deprecated 废弃除，请使用{@link #setTraceId(String)}
     */
    @Deprecated
    public void setBusinessId(String businessId) {
        // Adds no behaviour of its own beyond forwarding.
        setTraceId(businessId);
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public void setSerialId(String serialId) {
        this.serialId = serialId;
    }

    public void setExtraSerialId(String extraSerialId) {
        this.extraSerialId = extraSerialId;
    }

    @NonNull
    @Override
    public String toString() {
        // Built by plain concatenation, so a null string shows as the word null inside the quotes;
        // the field order here differs from the declaration order, with traceId before the capture
        // fields.
        return "JCCRoomJoinParam{" +
                "video=" + video +
                ", enableRemoteRecord=" + enableRemoteRecord +
                ", cdn='" + cdn + '\'' +
                ", password='" + password + '\'' +
                ", smoothMode=" + smoothMode +
                ", wholeRatio=" + wholeRatio +
                ", maxFrameRate=" + maxFrameRate +
                ", maxResolution=" + maxResolution +
                ", svcResolution='" + svcResolution + '\'' +
                ", videoDefinition=" + videoDefinition +
                ", heartbeatTime=" + heartbeatTime +
                ", heartbeatTimeout=" + heartbeatTimeout +
                ", capacity=" + capacity +
                ", uploadLocalAudio=" + uploadLocalAudio +
                ", uploadLocalVideo=" + uploadLocalVideo +
                ", securityType=" + securityType +
                ", videoEncodeType=" + videoEncodeType +
                ", audioEncodeType=" + audioEncodeType +
                ", ratio=" + ratio +
                ", localRecordFilePath='" + localRecordFilePath + '\'' +
                ", traceId='" + traceId + '\'' +
                ", captureResolutionType=" + captureResolutionType +
                ", captureFrameRate=" + captureFrameRate +
                ", serialId='" + serialId + '\'' +
                ", extraSerialId='" + extraSerialId + '\'' +
                '}';
    }
}
