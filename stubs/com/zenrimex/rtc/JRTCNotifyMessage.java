// Stand-in for the outside RTC SDK: an event notice sent to agents (event code, description, extra detail).
package com.zenrimex.rtc;

public class JRTCNotifyMessage {

    private int eventCode;
    private String desc;
    private String extra;

    public int getEventCode() {
        return eventCode;
    }

    public void setEventCode(int eventCode) {
        this.eventCode = eventCode;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
