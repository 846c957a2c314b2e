// Stand-in for the outside RTC SDK: the versions of its modules. These are the versions of this stand-in.
package com.zenrimex.rtc;

public class JRTCVersion {

    private static final String STAND_IN = "1.0.0-standin";

    public static String getSDKVersion() {
        return STAND_IN;
    }

    public static String getMtcVersion() {
        return STAND_IN;
    }

    public static String getLemonVersion() {
        return STAND_IN;
    }

    public static String getAvatarVersion() {
        return STAND_IN;
    }

    public static String getGiraffeVersion() {
        return STAND_IN;
    }

    public static String getGrapeVersion() {
        return STAND_IN;
    }

    public static String getWatermelonVersion() {
        return STAND_IN;
    }

    public static String getMelonVersion() {
        return STAND_IN;
    }

    public static String getJsmVersion() {
        return STAND_IN;
    }
}
