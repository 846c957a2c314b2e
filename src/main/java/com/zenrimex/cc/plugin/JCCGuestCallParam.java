package com.zenrimex.cc.plugin;

import android.support.annotation.NonNull;

/**
 * Call parameters
 */

public class JCCGuestCallParam {
    // Whether to record
    boolean autoRecord = true;
    // Whether to enable urgent
    boolean urgent = true;
    // VIP power
    int vipPower = 0;
    // Extra information
    String extraInfo;
    // Video aspect ratio
    float wholeRatio = 1.77777f;
    // SVC video maximum frame rate
    int maxFrameRate = 24;
    // Maximum resolution supported by SVC
    int maxResolution = 1;
    // SVC resolution priority
    String svcResolution = "1 180 250 360 600 720 1400";
    // Video quality
    int videoDefinition = 0;
    // Heartbeat timeout
    int hbTimeout = 60;
    // Heartbeat interval
    int hbTime = 20;
    // Recording extra information
    String recordExtraInfo;
    // Video security type
    int securityType = 1;
    // Video encoding type
    int videoEncodeType = 0;
    // Audio encoding type
    int audioEncodeType = 0;
    // Single video aspect ratio
    float ratio = 0.5625f;
    // Channel ID
    String channelId;
    // Local recording file save path
    String localRecordFilePath;
    // Local video capture resolution
    int captureResolutionType = 0;
    // Local video capture frame rate
    int captureFrameRate = 24;

    /**
     * Kept only for older callers; it writes the same field as setTraceId.
     */
    @Deprecated
    public void setBusinessId(String businessId) {
        // This shares traceId with setTraceId, so whichever of the two runs last decides the
        // value.
        traceId = businessId;
    }

    // Trace ID
    String traceId;
    // Serial number 1
    String serialId;
    // Serial number 2
    String extraSerialId;

    /**
     * Set whether enable urgent
     *
     * @param urgent whether enable urgent
     */
    public void setUrgent(boolean urgent) {
        // Defaults to true, like autoRecord, so a caller only needs this setter to switch urgent
        // mode off.
        this.urgent = urgent;
    }

    /**
     * Set configuration parameters
     *
     * @param extraInfo configuration parameters
     */
    public void setExtraInfo(String extraInfo) {
        // The value is stored as given. It stays null unless set, and toString then prints it as
        // 'null'.
        this.extraInfo = extraInfo;
    }

    /**
     * Set whether recording is enabled
     *
     * @param autoRecord whether to enable recording
     */
    public void setAutoRecord(boolean autoRecord) {
        // Defaults to true, so recording is on unless a caller passes false here.
        this.autoRecord = autoRecord;
    }

    /**
     * Set video aspect ratio
     *
     * @param wholeRatio video aspect ratio
     *                   <p>1. The effects of this parameter fall into the following specific scenarios.
     *                   <p>1.1 For video main recording calls and video calls, this parameter is valid, and both parties will use this aspect ratio to establish a connection.
     *                   <p>1.2 When video main recording calls are used, the local resolution can be adjusted according to the local supported resolution to meet the requirements of aspect ratio.
     *                   <p>1.3 In video main recording calls and video calls, this parameter is valid, and both parties will establish connection with this ratio.
     *                   <p>1.4 When video mirror recording calls are used, the channel resolution can be adjusted according to the local supported resolution to meet the requirements of ratio and various parameters set before the request.
     *                   <p>2. The aspect ratio is defined by wholeRatio=width/height.
     *                   <p>2.1: representative landscape aspect ratio
     *                   <p>0.5625: 16:9
     *                   <p>0.75: 4:3
     *                   <p>1.33333:4:3
     *                   <p>1.77777:16:9
     *                   <p>1.5: 3:2
     *                   <p>0: Ignore width/height
     */
    public void setWholeRatio(float wholeRatio) {
        // No range check is made here. The default 1.77777 is 16/9 rounded down (16 / 9 = 1.7778),
        // a landscape shape, while 0 asks to ignore width/height entirely.
        this.wholeRatio = wholeRatio;
    }

    /**
     * Set maximum supported resolution
     *
     * @param maxResolution resolution
     *                      <p>1. The effect of this parameter is divided into the following specific scenarios.
     *                      <p>1.1 For video main recording calls, the local resolution can be adjusted according to the maximum support.
     *                      <p>1.2 In a video call, the remote end is allowed to adjust the cloud side resolution according to this parameter before sending.
     *                      <p>2. Specific value:
     *                      <p>0 VGA (640x480)
     *                      <p>1 LV720P (1280x720)
     *                      <p>2 3M (2048x1536)
     */
    public void setMaxResolution(int maxResolution) {
        // The default 1 selects 1280x720 from the table above. A value outside 0 to 2 is still
        // stored unchanged.
        this.maxResolution = maxResolution;
    }

    /**
     * Set maximum frame rate for SVC video
     *
     * @param maxFrameRate maximum frame rate
     *                     <p>1. The effect of this parameter is divided into the following specific scenarios.
     *                     <p>1.1 For video main recording calls, the local frame rate can be adjusted according to the maximum support.
     *                     <p>1.2 In a video call, the remote end is allowed to adjust the transmission frame rate according to this parameter before sending it.
     */
    public void setMaxFrameRate(int maxFrameRate) {
        // The default 24 matches the default captureFrameRate, so capture and the SVC cap start
        // out equal.
        this.maxFrameRate = maxFrameRate;
    }

    /**
     * SVC resolution priority
     *
     * @param svcResolution SVC resolution priority, space separated
     *                      <p>1. The effects of this parameter fall into the following specific scenarios.
     *                      <p>1.1 For video main recording calls, the local resolution can be adjusted according to the maximum support.
     *                      <p>1.2 During video call, the remote end is allowed to adjust the cloud side resolution according to this parameter before sending it.
     *                      <p>2. All supported resolutions will be placed in front in the corresponding priority order
     */
    public void setSvcResolution(String svcResolution) {
        // This is kept as one raw space-separated string and is not split or checked here. The
        // order of the entries is the priority order.
        this.svcResolution = svcResolution;
    }

    /**
     * Set video definition
     *
     * @param videoDefinition video definition
     */
    public void setVideoDefinition(int videoDefinition) {
        // Defaults to 0 and is stored without a range check.
        this.videoDefinition = videoDefinition;
    }

    /**
     * Set video security encoding type
     *
     * @param securityType video security encoding type
     *                     <p>1. The effects of this parameter fall into the following specific scenarios.
     *                     <p>2. Built-in security encoding
     *                     <p>2.1 For video main recording calls, the effect is the same as setting to: 0.
     *                     <p>2.2 In a video call, if the peer can be identified as SDK, the call will be rejected.
     *                     <p>1 Built-in security encoding
     *                     <p>1.1 For video main recording calls, the local end will turn off recording after encountering security problems, and the packaging format must be encoded with the original camera data.
     *                     <p>1.2 In a video call, if the peer security encoding type is different, it will turn off the video call, and the packaging format must be encoded using a consistent original camera data.
     *                     <p>2: Custom security encoding type.
     *                     <p>2.1 For video main recording calls, the local end will turn off recording after encountering security problems, and the packaging format must be encoded with the original camera data.
     *                     <p>2.2 In video calls, it does not matter if peer security encoding types are different, and packaging formats do not necessarily need to be encoded with raw camera data.
     */
    public void setSecurityType(int securityType) {
        // The default 1 is the built-in security encoding described above. A caller mixing modes
        // with a peer must pick the type that matches the peer.
        this.securityType = securityType;
    }

    /**
     * Set video encoding type
     *
     * @param videoEncodeType video encoding type, refer to video encoding type in callback onVideoCodeChange
     *                        <p>The effects of this parameter fall into the following specific scenarios:
     *                        <p>1. For video agent recording, the local end will use the current packaging format to encode it locally.
     *                        <p>2. In video call, the local end will first send SSRC according to this parameter, and after the peer end responds, it will send packets locally
     */
    public void setVideoEncodeType(int videoEncodeType) {
        // Defaults to 0. The codes follow onVideoCodeChange, and nothing here checks them against
        // that list.
        this.videoEncodeType = videoEncodeType;
    }

    /**
     * Set audio encoding type
     *
     * @param audioEncodeType audio encoding type, refer to audio encoding type in callback onAudioCodeChange
     *                        <p>The effect of this parameter is divided into the following specific scenarios
     *                        <p>1. For video agent recording, the local end will use the current packaging format to encode it locally.
     *                        <p>2. When in a video call, the local end will first send SSRC according to this parameter. After the peer end responds, it will send packets locally
     */
    public void setAudioEncodeType(int audioEncodeType) {
        // Defaults to 0. The codes follow onAudioCodeChange, and nothing here checks them against
        // that list.
        this.audioEncodeType = audioEncodeType;
    }

    /**
     * Set heartbeat interval
     *
     * @param hbTime heartbeat interval in seconds
     */
    public void setHbTime(int hbTime) {
        // Defaults to 20 seconds, one third of the default hbTimeout of 60. Nothing here checks
        // that the interval stays below the timeout.
        this.hbTime = hbTime;
    }

    /**
     * Set heartbeat timeout
     *
     * @param hbTimeout heartbeat timeout
     */
    public void setHbTimeout(int hbTimeout) {
        // Defaults to 60. Setting it at or below hbTime is not rejected here.
        this.hbTimeout = hbTimeout;
    }

    /**
     * Set recording extra information
     *
     * @param recordExtraInfo recording extra information
     */
    public void setRecordExtraInfo(String recordExtraInfo) {
        this.recordExtraInfo = recordExtraInfo;
    }

    /**
     * Set single video aspect ratio
     *
     * @param ratio single video aspect ratio
     *              <p>1. This parameter is valid in video main recording calls and video calls. Once set inside the session, it cannot be adjusted.
     *              <p>2. This parameter is defined as width/height.
     *              <p>2.1: representative landscape aspect ratio
     *              <p>0.5625: 16:9
     *              <p>0.75: 4:3
     *              <p>1.33333:4:3
     *              <p>1.77777:16:9
     *              <p>1.5: 3:2
     *              <p>0: Ignore width/height
     */
    public void setRatio(float ratio) {
        // The default 0.5625 is exactly 9/16. Because the ratio is width/height, this is a frame
        // taller than it is wide. Once set inside a session it cannot be adjusted.
        this.ratio = ratio;
    }

    /**
     * Set VIP power
     *
     * @param vipPower VIP power
     *                 <p>1. The effects of this parameter fall into the following specific scenarios.
     *                 <p>1.1 For video main recording calls and video calls, video transmission priority can be set for calls.
     *                 <p>2. This parameter may have different definitions under different operators. For details, please consult the operator
     */
    public void setVipPower(int vipPower) {
        // Defaults to 0. Its meaning depends on the operator, so no range is enforced.
        this.vipPower = vipPower;
    }

    /**
     * Set channel ID
     *
     * @param channelId channel ID
     */
    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    /**
     * Set trace ID
     *
     * @param traceId trace ID
     */
    public void setTraceId(String traceId) {
        // This is the same field that the deprecated setBusinessId writes.
        this.traceId = traceId;
    }

    /**
     * Set local recording file storage path
     *
     * @param localRecordFilePath storage path
     */
    public void setLocalRecordFilePath(String localRecordFilePath) {
        // The path is stored as given. Its existence and writability are not checked here.
        this.localRecordFilePath = localRecordFilePath;
    }

    /**
     * Set local video capture resolution
     *
     * @param captureResolutionType resolution:
     *                              <p>0 VGA (640x480)
     *                              <p>1 LV720P (1280x720)
     *                              <p>2 3M (2048x1536)
     */
    public void setCaptureResolutionType(int captureResolutionType) {
        // The default 0 selects 640x480, which is lower than the default maxResolution of 1
        // (1280x720).
        this.captureResolutionType = captureResolutionType;
    }

    /**
     * Set local video capture frame rate
     *
     * @param captureFrameRate video frame rate
     */
    public void setCaptureFrameRate(int captureFrameRate) {
        this.captureFrameRate = captureFrameRate;
    }

    /**
     * Set serial number 1
     *
     * @param serialId serial number
     */
    public void setSerialId(String serialId) {
        // Serial numbers 1 and 2 are independent and may both stay null.
        this.serialId = serialId;
    }

    /**
     * Set serial number 2
     *
     * @param extraSerialId serial number
     */
    public void setExtraSerialId(String extraSerialId) {
        this.extraSerialId = extraSerialId;
    }

    @NonNull
    @Override
    public String toString() {
        // This lists all 23 fields, including traceId, serialId and extraSerialId declared after
        // setBusinessId. Any new field needs to be added here as well.
        return "JCCGuestCallParam{" +
                "autoRecord=" + autoRecord +
                ", urgent=" + urgent +
                ", extraInfo='" + extraInfo + '\'' +
                ", wholeRatio=" + wholeRatio +
                ", maxFrameRate=" + maxFrameRate +
                ", maxResolution=" + maxResolution +
                ", svcResolution='" + svcResolution + '\'' +
                ", videoDefinition=" + videoDefinition +
                ", hbTimeout=" + hbTimeout +
                ", hbTime=" + hbTime +
                ", recordExtraInfo='" + recordExtraInfo + '\'' +
                ", securityType=" + securityType +
                ", videoEncodeType=" + videoEncodeType +
                ", audioEncodeType=" + audioEncodeType +
                ", ratio=" + ratio +
                ", vipPower=" + vipPower +
                ", channelId='" + channelId + '\'' +
                ", localRecordFilePath='" + localRecordFilePath + '\'' +
                ", captureResolutionType=" + captureResolutionType +
                ", captureFrameRate=" + captureFrameRate +
                ", traceId='" + traceId + '\'' +
                ", serialId='" + serialId + '\'' +
                ", extraSerialId='" + extraSerialId + '\'' +
                '}';
    }
}
