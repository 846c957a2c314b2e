/*
 * Declares the operations a plugin manager offers, typed by its config T, callback F and engine E.
 * These cover setup, login and logout with a state query, online and in-call messaging, file
 * upload, call id, custom config, video angle, talking-window control, version and callback
 * registration.
 */
package com.zenrimex.cc.plugin;

import android.app.Application;
import android.content.Context;

import com.zenrimex.rtc.kit.JRTCCommonEngine;

public interface JCCCommonManager<T extends JCCCommonCustomConfig,
        F extends JCCCommonCallback, E extends JRTCCommonEngine> {
    void init(Application application);
    E getEngine();
    boolean login(Context context, JCCLoginParam loginParam);
    boolean logout();
    int getClientLoginState();
    int sendOnlineMessage(String channelNo, String text);
    boolean sendMessageInCall(String messageType, String message, String userId);

    /**
     *@deprecated use {@link #uploadFile(JCCUploadFileParam)} instead
     */
    @Deprecated
    void uploadFile(String path, int fileType, String name, String description);
    void uploadFile(JCCUploadFileParam param);
    String getCallId();
    void setCustomConfig(T customConfig);
    void setVideoAngle(int videoAngle);
    void miniTalkingWindow();
    void restoreTalkingWindow();
    JCCVersion getVersion();
    void addCallback(F callback);
    void removeCallback(F callback);

}
