// Stand-in for the outside RTC SDK: the room handed to room callbacks (one instance per join), and the flags that
// say which call or room property changed.
package com.zenrimex.rtc;

public class JRTCRoom {

    /**
     * Which property changed: the screen share (then read the share user and stream from the engine), the
     * subscription to the share stream, or the server-side recording.
     */
    public static class PropChangeParam {
        public boolean screenShare;
        public boolean unSubScreenShare;
        public boolean remoteRecordState;
    }
}
