// Stand-in for the outside RTC SDK kit: the events every engine reports to its owner, on the main looper.
package com.zenrimex.rtc.kit;

import com.zenrimex.rtc.JRTCClient;
import com.zenrimex.rtc.JRTCMediaDeviceVideoCanvas;
import com.zenrimex.rtc.JRTCSDKEvent;
import com.zenrimex.rtc.JRTCUploadFileInfo;

import java.util.List;

/**
 * Groups the events an engine reports: sign-in and client state, online messages, SDK events,
 * camera and rendering, audio route and media errors, local recording, phone state, memory, P2P
 * sessions and file uploads. onVideoError has one overload taking only a detail string and another
 * taking an error number with its string.
 */
public interface IJRTCCommonEngineCallback {
    void onLogin(boolean loginResult, int errorCode);

    void onLogout(int errorCode);

    void onClientStateChanged(int newState, int oldState);

    void onOnlineMessageSendResult(boolean success, int operatorId);

    void onOnlineMessageReceived(String msg, String cvcServerId);

    void onSDKEvent(JRTCSDKEvent event);

    void onCameraUpdate();

    void onRenderReceived(JRTCMediaDeviceVideoCanvas canvas, double scale);

    void onRenderResized(JRTCMediaDeviceVideoCanvas canvas, double scale);

    void onRenderStart(JRTCMediaDeviceVideoCanvas canvas, double time);

    void onScreenSharePermissionResult(boolean requestResult);

    void onSnapshotComplete(String localUrl, int width, int height);

    void onAudioError(String reason);

    void onVideoError(String errorDetail);

    void onVideoError(int error, String errorStr);

    void onAudioRouteTypeChanged(int routeType);

    void onRingPlayFinish();

    void onFileAudioInputDidFinish();

    void onTessarEvent(int code, String msg);

    void onVideoCaptureDidStart(String path, double time);

    void onVideoCaptureRecordEnd(String path, long duration);

    void onVideoCaptureRecordFileSlice(String path, boolean isLast);

    void onVideoCaptureRecordError(String msg);

    void onSystemPhoneStateChanged(int newState, int oldState);

    void onMemoryAvailable(double availableMb);

    void onP2PSessionCreate(JRTCClient.JRTCP2PSession session, boolean result);

    void onP2PSessionConnect(JRTCClient.JRTCP2PSession session, boolean result);

    void onP2PSessionClose(JRTCClient.JRTCP2PSession session);

    void onP2PMessageReceived(JRTCClient.JRTCP2PSession session, String message);

    void onGetUploadUrlResponse(boolean success, String signUuid, String url, String fileUid, long currentByte);

    void onRequestFileUploadInfoResponse(int operatorId, boolean success, String url, String token,
                                         long requestTimestamp, String extraInfo, long fileSize, int offset,
                                         String fileType, String serverOid, String err);

    void onCompleteFileUploadResponse(int operatorId, boolean success, String fileName, String extraInfo,
                                      String fileType, String err);

    void onGetUploadFileInfoResponse(int operatorId, boolean success, List<JRTCUploadFileInfo> fileInfoList,
                                     String extraInfo, String err);

    void onFileUploadPlatformNotify(boolean success, String serialId, JRTCUploadFileInfo info);
}
