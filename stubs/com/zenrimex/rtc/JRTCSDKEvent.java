// Stand-in for the outside RTC SDK: an SDK event; an empty error code means it is not an error.
package com.zenrimex.rtc;

public class JRTCSDKEvent {

    private final String errorCode;
    private final String errorCodeDetail;

    public JRTCSDKEvent(String errorCode, String errorCodeDetail) {
        this.errorCode = errorCode;
        this.errorCodeDetail = errorCodeDetail;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorCodeDetail() {
        return errorCodeDetail;
    }
}
