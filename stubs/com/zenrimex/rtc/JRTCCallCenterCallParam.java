// Stand-in for the outside RTC SDK: the options of a call-centre call. It holds what it is given; the engine reads
// the SVC resolution list (for the sizes it offers), the serial id and the extra info.
package com.zenrimex.rtc;

public class JRTCCallCenterCallParam {

    private String extraInfo, recordExtraInfo, svcResolution, channelId, traceId, serialId, extraSerialId;
    private int securityType, videoEncodeType, audioEncodeType, hbTime, hbTimeOut, maxResolution, maxFrameRate,
            videoDefinition, vipPower;
    private boolean autoRecord;

    public void setExtraInfo(String extraInfo) { this.extraInfo = extraInfo; }
    public void setRecordExtraInfo(String recordExtraInfo) { this.recordExtraInfo = recordExtraInfo; }
    public void setSecurityType(int securityType) { this.securityType = securityType; }
    public void setAutoRecord(boolean autoRecord) { this.autoRecord = autoRecord; }
    public void setSvcResolution(String svcResolution) { this.svcResolution = svcResolution; }
    public void setVideoEncodeType(int videoEncodeType) { this.videoEncodeType = videoEncodeType; }
    public void setAudioEncodeType(int audioEncodeType) { this.audioEncodeType = audioEncodeType; }
    public void setHbTime(int hbTime) { this.hbTime = hbTime; }
    public void setHbTimeOut(int hbTimeOut) { this.hbTimeOut = hbTimeOut; }
    public void setMaxResolution(int maxResolution) { this.maxResolution = maxResolution; }
    public void setMaxFrameRate(int maxFrameRate) { this.maxFrameRate = maxFrameRate; }
    public void setVideoDefinition(int videoDefinition) { this.videoDefinition = videoDefinition; }
    public void setVipPower(int vipPower) { this.vipPower = vipPower; }
    public void setChannelId(String channelId) { this.channelId = channelId; }
    public void setTraceId(String traceId) { this.traceId = traceId; }
    public void setSerialId(String serialId) { this.serialId = serialId; }
    public void setExtraSerialId(String extraSerialId) { this.extraSerialId = extraSerialId; }

    public String getSvcResolution() {
        return svcResolution;
    }

    public String getSerialId() {
        return serialId;
    }

    public String getExtraInfo() {
        return extraInfo;
    }
}
