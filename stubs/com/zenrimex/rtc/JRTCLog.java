// Stand-in for the outside RTC SDK: its logger, writing each record through android.util.Log.
package com.zenrimex.rtc;

import android.util.Log;

public class JRTCLog {

    public static void info(String tag, JRTCLogParam param) {
        Log.i(tag, String.valueOf(param));
    }

    public static void error(String tag, JRTCLogParam param) {
        Log.e(tag, String.valueOf(param));
    }
}
