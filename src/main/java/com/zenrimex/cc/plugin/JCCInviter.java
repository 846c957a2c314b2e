/*
 * Holds four strings describing the agent side of a call, with a getter and a setter for each and
 * no validation. Every field is null until its setter runs. ExampleApp reads only the display
 * name, and only when an inviter is passed.
 */
package com.zenrimex.cc.plugin;

/**
 * The agent side of a call, handed to JCCGuestCallback.onCallStateChanged.
 */
public class JCCInviter {

    private String userId;
    private String displayName;
    private String businessNumber;
    private String extraInfo;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getBusinessNumber() {
        return businessNumber;
    }

    public void setBusinessNumber(String businessNumber) {
        this.businessNumber = businessNumber;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }
}
