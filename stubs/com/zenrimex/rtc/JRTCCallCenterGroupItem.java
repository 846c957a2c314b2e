// Stand-in for the outside RTC SDK: one business group of the call centre (number and description).
package com.zenrimex.rtc;

public class JRTCCallCenterGroupItem {

    private final String businessNumber;
    private final String memo;

    public JRTCCallCenterGroupItem(String businessNumber, String memo) {
        this.businessNumber = businessNumber;
        this.memo = memo;
    }

    public String getBusinessNumber() {
        return businessNumber;
    }

    public String getMemo() {
        return memo;
    }
}
