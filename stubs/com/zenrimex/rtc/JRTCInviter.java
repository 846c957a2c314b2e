// Stand-in for the outside RTC SDK: the agent who rings or invites the customer.
package com.zenrimex.rtc;

public class JRTCInviter {

    private final String userId;
    private final String displayName;
    private final String businessNumber;
    private final String extraInfo;

    public JRTCInviter(String userId, String displayName, String businessNumber, String extraInfo) {
        this.userId = userId;
        this.displayName = displayName;
        this.businessNumber = businessNumber;
        this.extraInfo = extraInfo;
    }

    public String getUserId() {
        return userId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getBusinessNumber() {
        return businessNumber;
    }

    public String getExtraInfo() {
        return extraInfo;
    }
}
