// Stand-in for the outside RTC SDK: the options of a room join. It holds what it is given; the engine and the
// in-process server read the password, capacity, own audio/video and SVC resolution list.
package com.zenrimex.rtc;

/**
 * Holds the join options given through its setters, though only audio upload, video upload,
 * capacity, password and SVC resolution can be read back. Video upload reads true only while both
 * the upload-local-video and video flags are set, and both flags start true.
 */
public class JRTCRoomJoinParam {

    private boolean uploadLocalAudio = true, uploadLocalVideo = true, video = true, enableRemoteRecord, smoothMode;
    private int capacity, heartbeatTime, heartbeatTimeout, maxFrameRate, securityType, videoEncodeType,
            audioEncodeType, maxResolution, videoDefinition;
    private String cdn, password, svcResolution, traceId, serialId, extraSerialId;
    private float wholeRatio;

    public void setUploadLocalAudio(boolean uploadLocalAudio) { this.uploadLocalAudio = uploadLocalAudio; }
    public void setCapacity(int capacity) { this.capacity = capacity; }
    public void setCdn(String cdn) { this.cdn = cdn; }
    public void setEnableRemoteRecord(boolean enableRemoteRecord) { this.enableRemoteRecord = enableRemoteRecord; }
    public void setHeartbeatTime(int heartbeatTime) { this.heartbeatTime = heartbeatTime; }
    public void setHeartbeatTimeout(int heartbeatTimeout) { this.heartbeatTimeout = heartbeatTimeout; }
    public void setMaxFrameRate(int maxFrameRate) { this.maxFrameRate = maxFrameRate; }
    public void setSecurityType(int securityType) { this.securityType = securityType; }
    public void setPassword(String password) { this.password = password; }
    public void setSvcResolution(String svcResolution) { this.svcResolution = svcResolution; }
    public void setVideoEncodeType(int videoEncodeType) { this.videoEncodeType = videoEncodeType; }
    public void setAudioEncodeType(int audioEncodeType) { this.audioEncodeType = audioEncodeType; }
    public void setSmoothMode(boolean smoothMode) { this.smoothMode = smoothMode; }
    public void setVideo(boolean video) { this.video = video; }
    public void setMaxResolution(int maxResolution) { this.maxResolution = maxResolution; }
    public void setWholeRatio(float wholeRatio) { this.wholeRatio = wholeRatio; }
    public void setUploadLocalVideo(boolean uploadLocalVideo) { this.uploadLocalVideo = uploadLocalVideo; }
    public void setVideoDefinition(int videoDefinition) { this.videoDefinition = videoDefinition; }
    public void setTraceId(String traceId) { this.traceId = traceId; }
    public void setSerialId(String serialId) { this.serialId = serialId; }
    public void setExtraSerialId(String extraSerialId) { this.extraSerialId = extraSerialId; }

    public boolean isUploadLocalAudio() {
        return uploadLocalAudio;
    }

    public boolean isUploadLocalVideo() {
        return uploadLocalVideo && video;
    }

    public int getCapacity() {
        return capacity;
    }

    public String getPassword() {
        return password;
    }

    public String getSvcResolution() {
        return svcResolution;
    }
}
