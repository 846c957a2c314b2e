/*
 * Receives events common to the managers: login and logout results, online and in-call messages,
 * file upload results, errors and view events, which return a boolean.
 */
package com.zenrimex.cc.plugin;

public interface JCCCommonCallback {
    void onLogin(boolean success, int reason);
    void onLogout(int reason);
    void onOnlineMessageSendResult(boolean success, int reason);
    void onOnlineMessageReceived(String userId, String message);
    void onUploadFileResult(String name, String fileUrl);
    void onUploadFileError(String name, Exception e);
    void onMessageInCallReceived(String messageType, String message, String fromUserId);
    void onError(String code, String reason);

    boolean onViewEvent(int viewEvent);
}
