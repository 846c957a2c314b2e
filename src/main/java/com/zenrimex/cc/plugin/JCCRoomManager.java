/*
 * Public entry point for room calls: getInstance hands out one shared JCCRoomManagerImpl, and
 * callers use query, join and leave on it.
 */
package com.zenrimex.cc.plugin;

import com.zenrimex.rtc.kit.IJRTCRoomCallback;
import com.zenrimex.rtc.kit.JRTCRoomEngine;

public abstract class JCCRoomManager extends JCCCommonManagerImpl<IJRTCRoomCallback, JRTCRoomEngine,
        JCCRoomCustomConfig, JCCRoomCallback> implements JCCCommonManager<JCCRoomCustomConfig, JCCRoomCallback, JRTCRoomEngine> {

    /**
     * The instance is created when getInstance first touches this class, and JVM class
     * initialisation makes that happen once even with concurrent callers.
     */
    @SuppressWarnings({"AlibabaLowerCamelCaseVariableNaming", "AlibabaConstantFieldShouldBeUpperCase"})
    private static final class JCCRoomManagerHolder {
        static final JCCRoomManager instance = new JCCRoomManagerImpl();
    }

    public static JCCRoomManager getInstance() {
        return JCCRoomManagerHolder.instance;
    }

    /**
     * 查询房间信息
     *
     * @param aggrNumber 房间号
     * @return 操作id
     */
    public abstract int query(String aggrNumber);

    /**
     * The shown implementation returns false when no engine has been created yet.
     */
    public abstract boolean join(String aggrNumber, JCCRoomJoinParam joinParam, boolean showChat);

    public abstract boolean leave();
}
