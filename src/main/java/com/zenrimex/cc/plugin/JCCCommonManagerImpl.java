/*
 * Connects an RTC engine to the call-center plugin and forwards the engine's events to the
 * registered listeners, the presenter and the remote-assistance manager. Activity lifecycle
 * callbacks track whether the app is in the foreground. Each login rebuilds the engine
 * configuration and managers. A failed login or any logout posts a teardown that releases
 * listeners, managers and the engine. File upload is a chain: uploadFile asks the engine for
 * upload info, the response starts block-by-block HTTP posts on a single-thread executor, and
 * reaching the file length triggers completeFileUpload, whose response is reported to the
 * listeners. Subclasses create the engine, react to foreground and background changes, send notify
 * messages and supply the local participant.
 */
package com.zenrimex.cc.plugin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.zenrimex.jrtcdoodle.JRTCDoodleScrawlView;
import com.zenrimex.rtc.JRTCClient;
import com.zenrimex.rtc.JRTCClientLoginParam;
import com.zenrimex.rtc.JRTCCompleteFileUploadParam;
import com.zenrimex.rtc.JRTCLog;
import com.zenrimex.rtc.JRTCLogParam;
import com.zenrimex.rtc.JRTCMediaDeviceVideoCanvas;
import com.zenrimex.rtc.JRTCNotifyMessage;
import com.zenrimex.rtc.JRTCRequestFileUploadParam;
import com.zenrimex.rtc.JRTCRoomParticipant;
import com.zenrimex.rtc.JRTCSDKEvent;
import com.zenrimex.rtc.JRTCUploadFileInfo;
import com.zenrimex.rtc.JRTCVersion;
import com.zenrimex.rtc.kit.IJRTCCommonEngineCallback;
import com.zenrimex.rtc.kit.JRTCCommonEngine;
import com.zenrimex.rtc.kit.JRTCEngineConfig;
import com.zenrimex.rtc.kit.view.toast.JRTCToastManager;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Because the class implements the engine callback interface, engine events arrive directly in the
 * public on* methods below. F is the listener type kept in mCallbackList, and T is the engine type
 * held in mEngine.
 */
abstract class JCCCommonManagerImpl<B extends IJRTCCommonEngineCallback, T extends JRTCCommonEngine<B>,
        E extends JCCCommonCustomConfig, F extends JCCCommonCallback> implements JCCCommonManager<E, F, T>,
        IJRTCCommonEngineCallback, RemoteControlManager.Proxy {

    /**
     * TAG is the log tag, and DM is passed to every JRTCLogParam.Builder in this class.
     */
    String TAG = JCCCommonManagerImpl.class.getSimpleName(), DM = "C35";

    /**
     * A Handler built without a Looper argument binds to the constructing thread's Looper, so the
     * instance must be created on a Looper thread. destroyObject is posted through it so that
     * teardown runs after the listeners have been notified, not inside the engine callback.
     */
    Handler mHandler = new Handler();

    /**
     * 已启动（处于前台）的 activity 数量
     */
    int mTopActivitySize = 0;

    /**
     * Set by init, or lazily by initialize from the login context. It is used for toasts and for
     * the screen metrics in receivePoint and onP2PSessionCreate.
     */
    Application mApplication;

    // 当前SDK
    T mEngine;

    // 监听回调列表
    List<F> mCallbackList = new CopyOnWriteArrayList<>();

    /**
     * Read by onGetUploadUrlResponse as the file to send. It must be non-null by then, because new
     * File(null) throws NullPointerException.
     */
    String mSignPath;

    /**
     * Built lazily for one upload-URL response and reset to null after every response, so each
     * response starts from fresh parameters.
     */
    private FileParams mFileParams;

    /**
     * 界面管理类
     */
    PresenterManager mPresenterManager = PresenterManager.getInstance();

    /**
     * 远程协助管理类
     */
    RemoteControlManager mRemoteControlManager;

    /**
     * A single worker thread, so upload blocks are posted one at a time and in offset order. Each
     * task queues the next block from this same thread.
     */
    private final ExecutorService mExecutorService = Executors.newSingleThreadExecutor();
    /**
     * Block size in bytes, 1024 * 1024 = 1,048,576 by default. It is overwritten by the fileSize
     * field of each successful upload-info response and cast to int when a block is read.
     */
    private long blockLength = 1024 * 1024;

    /**
     * Registers the lifecycle callbacks once per call, so calling init twice would count every
     * activity twice.
     */
    @Override
    public void init(Application application) {
        mApplication = application;
        // 添加前后台回调
        application.registerActivityLifecycleCallbacks(
                new Application.ActivityLifecycleCallbacks() {
                    @Override
                    public void onActivityCreated(Activity activity, Bundle bundle) {
                    }

                    /**
                     * app前后台不同状态通知
                     */
                    @Override
                    public void onActivityStarted(Activity activity) {
                        // Foreground is reported on every activity start, not only the first. A
                        // second activity opening over a visible one calls notifyToForeground
                        // again.
                        mTopActivitySize++;
                        JRTCLog.info(TAG, new JRTCLogParam.Builder(DM).eventCode(111066).content("Application enter foreground").build());
                        notifyToForeground();
                    }

                    @Override
                    public void onActivityResumed(Activity activity) {
                    }

                    @Override
                    public void onActivityPaused(Activity activity) {
                    }

                    @Override
                    public void onActivityStopped(Activity activity) {
                        // Background is reported only when the started count falls back to zero.
                        // For example, A starts (1), B starts (2), A stops (1), B stops (0), and
                        // only the last stop calls notifyToBackGround.
                        mTopActivitySize--;
                        if (mTopActivitySize == 0) {
                            JRTCLog.info(TAG, new JRTCLogParam.Builder(DM).eventCode(111061).content("Application enter background").build());
                            notifyToBackGround();
                        }
                    }

                    @Override
                    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
                    }

                    @Override
                    public void onActivityDestroyed(Activity activity) {
                    }
                });
    }

    /**
     * Always returns true. It binds the presenter and a fresh RemoteControlManager to the
     * application context, then hands the built config to the subclass through initEngine.
     */
    private boolean initialize(Context context, JCCLoginParam config) {
        Context applicationContext = context.getApplicationContext();

        if (mApplication == null) {
            // The application context of an Android Context is the Application, so this cast holds
            // when init was never called.
            mApplication = (Application) applicationContext;
        }
        mPresenterManager.initialize(applicationContext);
        // Uninitialises the previous manager so that repeated logins never leave two managers
        // registered.
        if (mRemoteControlManager != null) {
            mRemoteControlManager.unInit();
        }
        mRemoteControlManager = new RemoteControlManager(applicationContext);
        mRemoteControlManager.init(this);

        // engine 配置
        JRTCEngineConfig engineConfig = new JRTCEngineConfig();
        engineConfig.setAppKey(config.getAppKey());
        engineConfig.setServer(config.getServer());
        // 业务应用包名
        engineConfig.setAppName(config.getAppName());
        // sdk 本地存放路径
        engineConfig.setSDKInfoDir(config.getSdkInfoDir());
        // 是否输出日志到控制台
        engineConfig.setLogConsole(config.isLogConsole());
        // 是否开启本地log 写入文件记录，方便在终端分析
        engineConfig.setLogLocalFile(config.isLogLocalFile());
        // 是否开启客户端宽松超时控制
        engineConfig.setLooseTimeoutControl(config.isLooseTimeoutControl());
        // 是否使用camera2
        engineConfig.setUseCamera2(config.isUseCamera2());
        // 引擎初始化
        initEngine(engineConfig);
        // Logged after initEngine returns; nothing here checks whether the engine was actually
        // created.
        JRTCLog.info(TAG, new JRTCLogParam.Builder(DM).content("Plugin initialized successfully Plugin Ver=%s", new Object[]{"2302.1.43(202408151)"}).build());
        return true;
    }

    /**
     * 获取engine
     */
    @Override
    public T getEngine() {
        return mEngine;
    }

    @Override
    public void setCustomConfig(JCCCommonCustomConfig customConfig) {
        CommonManager.getInstance().setCustomConfig(customConfig);
    }

    @Override
    public void miniTalkingWindow() {
        CommonManager.getInstance().miniTalkingWindow();
    }

    @Override
    public void restoreTalkingWindow() {
        CommonManager.getInstance().restoreTalkingWindow();
    }

    @Override
    public boolean login(Context context, JCCLoginParam loginParam) {
        // initialize always returns true. Each login therefore builds a new RemoteControlManager
        // (the previous one is uninitialised) and calls initEngine again.
        if (initialize(context, loginParam)) {
            // Copies the caller's terminal, token, certificate and accelerate settings into the
            // engine's login parameters.
            JRTCClientLoginParam param = new JRTCClientLoginParam();
            param.setTerminalType(loginParam.getTerminalType());
            param.setDeviceId(loginParam.getDeviceId());
            // 设置token
            param.setTokenType(loginParam.getTokenType());
            param.setToken(loginParam.getToken());
            // 设置证书server认证
            param.setCertificate(loginParam.getCertificate());
            param.setAcceptExpiredCertificate(loginParam.isAcceptExpiredCertificate());
            param.setAccountEntry(loginParam.getAccountEntry());
            // 设置加速key
            param.setAccelerateKey(loginParam.getAccelerateKey());
            param.setAccelerateKeySecret(loginParam.getAccelerateKeySecret());
            // 设置用户的昵称
            mEngine.setDisplayName(loginParam.getNickName());
            if (mEngine != null) {
                param.setLogFilter("CallCenter-Android");
                // Returns the engine's immediate result; the final outcome arrives later through
                // onLogin.
                return mEngine.login(loginParam.getUserName(), "123456", param);
            }
        }
        return false;
    }

    @Override
    public boolean logout() {
        // With no engine, logout reports false, and no onLogout or teardown follows.
        if (mEngine == null) {
            return false;
        }
        return mEngine.logout();
    }

    @Override
    public int getClientLoginState() {
        // With no engine, including after teardown, the client is not initialised.
        if (mEngine == null) {
            return JCCConstants.STATE_NOT_INIT;
        }
        return mEngine.getState();
    }

    @Override
    public int sendOnlineMessage(String msg, String cvcServerId) {
        // Returns -1 when no engine exists; otherwise the engine's own result is passed through.
        if (mEngine != null) {
            return mEngine.sendOnlineMessage(msg, cvcServerId);
        }
        return -1;
    }

    @Override
    public void uploadFile(String callId, int fileType, String filePath, String fileName) {
        // This overload stamps both the begin and end timestamps with the current time.
        JCCUploadFileParam uploadFileParam = new JCCUploadFileParam();
        uploadFileParam.setFilePath(filePath);
        uploadFileParam.setFileType(fileType);
        uploadFileParam.setFileName(fileName);
        uploadFileParam.setCallId(callId);
        uploadFileParam.setBeginTimestamp(System.currentTimeMillis());
        uploadFileParam.setEndTimestamp(System.currentTimeMillis());
        uploadFile(uploadFileParam);
    }
    /**
     * Shared by the whole upload chain: request, block posts, completion and error reports. A new
     * uploadFile call replaces it, so only the latest upload is tracked.
     */
    private JCCUploadFileParam uploadFileParam;
    @Override
    public void uploadFile(JCCUploadFileParam uploadFileParam) {
        // With no engine or no file at the path, nothing is sent and no listener is notified. The
        // MD5 covers the whole file; FILE_TYPE_IMAGE maps to "Image" and any other type maps to
        // "Video".
        if (mEngine != null) {
            this.uploadFileParam = uploadFileParam;
            File file = new File(uploadFileParam.getFilePath());
            if (file.exists()) {
                JRTCRequestFileUploadParam requestFileUploadParam = new JRTCRequestFileUploadParam();
                requestFileUploadParam.setFileMd5sum(FileUtils.getFileMd5Code(uploadFileParam.getFilePath()));
                requestFileUploadParam.setFileSize(file.length());
                requestFileUploadParam.setFileName(uploadFileParam.getFileName());
                requestFileUploadParam.setFileType(uploadFileParam.getFileType() == JCCConstants.FILE_TYPE_IMAGE ? "Image" : "Video");
                requestFileUploadParam.setBeginTimestamp(uploadFileParam.getBeginTimestamp());
                // The answer arrives asynchronously in onRequestFileUploadInfoResponse.
                mEngine.requestFileUploadInfo(uploadFileParam.getCallId(), requestFileUploadParam);
            }
        }
    }

    @Override
    public void setVideoAngle(int angle) {
        if (mEngine != null) {
            mEngine.setVideoAngle(angle);
        }
    }

    @Override
    public JCCVersion getVersion() {
        // Fills each field from the matching JRTCVersion getter.
        JCCVersion model = new JCCVersion();
        model.sdk = JRTCVersion.getSDKVersion();
        model.mtc = JRTCVersion.getMtcVersion();
        model.lemon = JRTCVersion.getLemonVersion();
        model.avatar = JRTCVersion.getAvatarVersion();
        model.giraffe = JRTCVersion.getGiraffeVersion();
        model.grape = JRTCVersion.getGrapeVersion();
        model.watermelon = JRTCVersion.getWatermelonVersion();
        model.melon = JRTCVersion.getMelonVersion();
        model.jsm = JRTCVersion.getJsmVersion();
        return model;
    }

    /**
     * 添加回调
     */
    @Override
    public void addCallback(F callBack) {
        // Duplicates (by equals) are ignored. The list is copied on write, so listeners may be
        // added or removed while others are notified, from any thread.
        if (!mCallbackList.contains(callBack)) {
            mCallbackList.add(callBack);
        }
    }

    /**
     * 移除回调
     */
    @Override
    public void removeCallback(F callBack) {
        // Removing a listener that was never added leaves the list unchanged.
        if (mCallbackList != null) {
            mCallbackList.remove(callBack);
        }
    }

    @Override
    public void showRecvInvite(String inviterId, boolean active) {
        // The current RemoteControlManager is passed along, and it is null after teardown.
        mPresenterManager.showRecvInvite(mRemoteControlManager, inviterId, active);
    }

    /**
     * 远程协助弹窗
     */
    @Override
    public void showDialog(boolean active, String errorMessage, RemoteControlManager.DialogType dialogType) {
        // Only DialogType.NONE is shown here, as a toast of errorMessage; other types do nothing.
        // A null dialogType throws NullPointerException.
        if (Objects.requireNonNull(dialogType) == RemoteControlManager.DialogType.NONE) {
            JRTCToastManager.getInstance().showMessage(mApplication, errorMessage);
        }
    }

    /**
     * 收到远程被协助屏幕触摸点
     *
     * @param upAction 触摸动作
     * @param pointX   横坐标
     * @param pointY   纵坐标
     */
    @Override
    public void receivePoint(int upAction, int pointX, int pointY) {
        // Converts screen metrics to dp. The status bar height counts only above Android P (API
        // 28) and stays 0 otherwise.
        int navigationHeight = (int) JPTool.px2dip(mApplication, JPTool.getNavigationHeight(mApplication));
        int allWidth = (int) JPTool.px2dip(mApplication, JPTool.getRealHeight(mApplication));
        int allHeight = (int) JPTool.px2dip(mApplication, JPTool.getRealWidth(mApplication));
        int statusBarHeight = 0;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            statusBarHeight = (int) JPTool.px2dip(mApplication, JPTool.getStatusBarHeight(mApplication));
        }

        // Integer arithmetic truncates from left to right. With navigationHeight 48,
        // statusBarHeight 24, allWidth 800 and pointY 500, point_y = 500 - 24 - 24*500/800 (15) -
        // 48*500/800 (30) = 431. With both bar heights 0, the point passes through unchanged.
        int point_x = pointX - navigationHeight * allHeight / allWidth * pointX / allHeight - statusBarHeight * allHeight / allWidth * pointX / allHeight;
        int point_y = pointY - statusBarHeight - statusBarHeight * pointY / allWidth - navigationHeight * pointY / allWidth;
        // The adjusted dp coordinates are converted back to px before the doodle view draws them.
        JRTCDoodleScrawlView.getInstance(mApplication).receivePoint(upAction, (int) JPTool.dip2px(mApplication, point_x), (int) JPTool.dip2px(mApplication, point_y));
    }

    /**
     * 创建P2P会话
     */
    @Override
    public JRTCClient.JRTCP2PSession createP2PSession() {
        // Precondition: an engine must exist, because mEngine is dereferenced without a check.
        return mEngine.createP2PSession();
    }

    /**
     * login uses mEngine right after this call, so mEngine must be assigned here.
     */
    abstract void initEngine(JRTCEngineConfig engineConfig);

    /**
     * 应用进入后台时调用
     */
    abstract void notifyToBackGround();

    /**
     * 应用进入前台时调用
     */
    abstract void notifyToForeground();

    @Override
    public void onError(int error) {

    }

    @Override
    public void onStateChange(int state) {

    }

    /**
     * Listeners are notified before any teardown. On failure, destroyObject then clears them and
     * releases the engine.
     */
    public void onLogin(boolean loginResult, int errorCode) {
        if (mCallbackList != null) {
            for (JCCCommonCallback callBack : mCallbackList) {
                callBack.onLogin(loginResult, errorCode);
            }
        }
        if (!loginResult) {
            mHandler.post(() -> destroyObject(errorCode));
        }
    }

    /**
     * 登出回调
     *
     * @param errorCode 原因
     */
    public void onLogout(int errorCode) {
        // Every logout, whatever the error code, is followed by a posted full teardown.
        if (mCallbackList != null) {
            for (JCCCommonCallback callBack : mCallbackList) {
                callBack.onLogout(errorCode);
            }
        }
        if (mHandler != null) {
            mHandler.post(() -> destroyObject(errorCode));
        }
    }

    /**
     * 释放资源
     */
    void destroyObject(int errorCode) {
        // Listeners are cleared first, so nothing during teardown reaches them, and they must be
        // added again after the next login. Once mEngine is null, getClientLoginState returns
        // STATE_NOT_INIT.
        mCallbackList.clear();
        if (mPresenterManager != null) {
            mPresenterManager.exit(errorCode);
        }
        if (mRemoteControlManager != null) {
            mRemoteControlManager.unInit();
            mRemoteControlManager = null;
        }
        CommonManager.getInstance().unInit();
        if (mEngine != null) {
            mEngine.destroy();
            mEngine = null;
        }
    }

    public void onClientStateChanged(int newState, int oldState) {

    }

    /**
     * Fan-out over the copy-on-write list, so listeners added or removed during the loop do not
     * disturb it.
     */
    public void onOnlineMessageSendResult(boolean success, int operatorId) {
        if (mCallbackList != null) {
            for (JCCCommonCallback callBack : mCallbackList) {
                callBack.onOnlineMessageSendResult(success, operatorId);
            }
        }
    }

    public void onOnlineMessageReceived(String msg, String cvcServerId) {
        if (mCallbackList != null) {
            for (JCCCommonCallback callBack : mCallbackList) {
                callBack.onOnlineMessageReceived(msg, cvcServerId);
            }
        }
    }

    public void onSDKEvent(JRTCSDKEvent jrtcsdkEvent) {
        // Events with an empty or null error code are dropped; only those with a code reach
        // listeners as onError.
        if (mCallbackList != null && !TextUtils.isEmpty(jrtcsdkEvent.getErrorCode())) {
            for (JCCCommonCallback callBack : mCallbackList) {
                callBack.onError(jrtcsdkEvent.getErrorCode(), jrtcsdkEvent.getErrorCodeDetail());
            }
        }
    }

    public void onCameraUpdate() {

    }

    public void onRenderReceived(JRTCMediaDeviceVideoCanvas jrtcVideoCanvas, double scale) {

    }

    public void onRenderResized(JRTCMediaDeviceVideoCanvas jrtcVideoCanvas, double scale) {
        // The mini window is resized only on resize events; onRenderReceived leaves it alone.
        mPresenterManager.updateMiniWindow(jrtcVideoCanvas, scale);
    }

    public void onScreenSharePermissionResult(boolean requestResult) {
        mPresenterManager.recvScreenSharePermissionResult(requestResult);
    }

    public void onSnapshotComplete(String localUrl, int width, int height) {

    }

    public void onAudioError(String reason) {
        // Sent with no dialog id. The reason text goes in extra, and desc holds a fixed label.
        JRTCNotifyMessage jrtcNotifyMessage = new JRTCNotifyMessage();
        jrtcNotifyMessage.setEventCode(111058);
        jrtcNotifyMessage.setDesc("音频设备异常");
        jrtcNotifyMessage.setExtra(reason);
        sendNotifyMessage(jrtcNotifyMessage, null);
    }

    public void onVideoError(String errorDetail) {

    }

    /**
     * 视频设备出现错误提示信息
     *
     * @param error    错误码
     * @param errorStr 错误描述
     */
    public void onVideoError(int error, String errorStr) {
        JRTCNotifyMessage jrtcNotifyMessage = new JRTCNotifyMessage();
        jrtcNotifyMessage.setEventCode(111050);
        jrtcNotifyMessage.setDesc("视频设备异常");
        jrtcNotifyMessage.setExtra(errorStr);
        sendNotifyMessage(jrtcNotifyMessage, null);
        // Error code 1 also removes the local participant's video canvas before the presenter is
        // told.
        if (error == 1) {
            CanvasManager.getInstance().removeVideoCanvas(getSelfParticipant());
        }
        mPresenterManager.onVideoError(error, errorStr);
    }

    abstract void sendNotifyMessage(JRTCNotifyMessage jrtcNotifyMessage, String dialogId);

    abstract JRTCRoomParticipant getSelfParticipant();

    public void onSystemPhoneStateChanged(int newState, int oldState) {

    }

    /**
     * 远程协助P2P会话创建结果
     */
    public void onP2PSessionCreate(JRTCClient.JRTCP2PSession session, boolean result) {
        // Measures the full screen in dp, including the system bars, for the remote side.
        int allHeight = (int) JPTool.px2dip(mApplication, JPTool.getRealHeight(mApplication));
        int allWidth = (int) JPTool.px2dip(mApplication, JPTool.getRealWidth(mApplication));
        int navigationHeight = (int) JPTool.px2dip(mApplication, JPTool.getNavigationHeight(mApplication));
        int statusBarHeight = 0;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            statusBarHeight = (int) JPTool.px2dip(mApplication, JPTool.getStatusBarHeight(mApplication));
        }
        // Width grows in proportion to the bars added to the height. With allHeight 800, allWidth
        // 360, navigationHeight 48 and statusBarHeight 24: 360 + 21 + 10 = 391 wide, and 872 is
        // passed as the height.
        allWidth = allWidth + navigationHeight * allWidth / allHeight + statusBarHeight * allWidth / allHeight;
        mRemoteControlManager.onP2PSessionCreate(session, result, allWidth, allHeight + navigationHeight + statusBarHeight);
    }

    public void onP2PSessionConnect(JRTCClient.JRTCP2PSession session, boolean result) {
        if (mRemoteControlManager != null) {
            mRemoteControlManager.onP2PSessionConnect(session, result);
        }
    }

    /**
     * 远程协助挂断
     */
    public void onP2PSessionClose(JRTCClient.JRTCP2PSession session) {
        // Both managers are null-checked because the session may close after teardown.
        if (mRemoteControlManager != null) {
            mRemoteControlManager.onP2PSessionClose(session);
        }
        if (mPresenterManager != null) {
            mPresenterManager.sessionClose();
        }
    }

    public void onP2PMessageReceived(JRTCClient.JRTCP2PSession session, String message) {
        if (mRemoteControlManager != null) {
            mRemoteControlManager.dealMessage(session, message);
        }
    }

    /**
     * Only a success with an existing file at mSignPath sends anything. Params are built as an
     * image for the current call, and the server's currentByte is passed so the upload starts from
     * that byte.
     */
    public void onGetUploadUrlResponse(boolean success, String signUuid, String url, String fileUid, long currentByte) {
        if (success) {
            File file = new File(mSignPath);
            if (file.exists()) {
                if (mFileParams == null) {
                    mFileParams = new FileParams();
                    mFileParams.setCallId(getCallId());
                    mFileParams.setFileName(file.getName());
                    mFileParams.setFileType(JCCConstants.FILE_TYPE_IMAGE);
                    mFileParams.setTakeTime(System.currentTimeMillis());
                }
                CommonManager.getInstance().uploadFile(mFileParams, mSignPath, "", signUuid, url, 60000L, fileUid, currentByte);
            }
        }
        // Reset after every response, whether it succeeded or not.
        mFileParams = null;
    }

    /**
     * The server's fileSize becomes the block length, and its offset becomes the starting
     * position, so an upload can resume part-way. On failure, the name stored in uploadFileParam
     * is reported with err.
     */
    public void onRequestFileUploadInfoResponse(int operatorId, boolean success, String url, String token, long requestTimestamp, String extraInfo, long fileSize, int offset, String fileType, String serverOid, String err) {
        if (success) {
            blockLength = fileSize;
            postUploadFile(url, token, requestTimestamp, offset, serverOid);
        } else {
            onUploadFileError(uploadFileParam.getFileName(), new Exception(err));
        }
    }

    /**
     * Reads the block at location, posts it on the executor and, on success, calls itself with
     * location + block.length. The first call runs on the engine callback thread; later calls run
     * on the executor thread.
     */
    private void postUploadFile(String url, String token, long requestTimestamp, long location, String serverOid) {
        File file = new File(uploadFileParam.getFilePath());
        if (file.exists()) {
            long fileLength = file.length();
            // The chain ends only when location equals the file length exactly; an offset of 0 on
            // an empty file goes straight to completion.
            if (fileLength != location) {
                byte[] block = FileUtils.getBlock(location, file, (int) blockLength);
                mExecutorService.execute(() -> {
                    try {
                        boolean isSuccess = doPostUploadFileTask(block, location, url, token, requestTimestamp);
                        // A false result stops the chain here, and doPostUploadFileTask has
                        // already reported the server's message. Exceptions are reported from the
                        // executor thread.
                        if (isSuccess && block != null) {
                            postUploadFile(url, token, requestTimestamp, location + block.length, serverOid);
                        }
                    } catch (Exception e) {
                        onUploadFileError(uploadFileParam.getFileName(), e);
                    }
                });
            } else {
                // The MD5 is recomputed over the whole file, and businessId is sent empty. The
                // engine's answer arrives in onCompleteFileUploadResponse.
                JRTCCompleteFileUploadParam completeFileUploadParam = new JRTCCompleteFileUploadParam();
                completeFileUploadParam.setFileName(uploadFileParam.getFileName());
                completeFileUploadParam.setFileSize(file.length());
                completeFileUploadParam.setFileMd5sum(FileUtils.getFileMd5Code(uploadFileParam.getFilePath()));
                completeFileUploadParam.setBusinessId("");
                completeFileUploadParam.setBeginTimestamp(uploadFileParam.getBeginTimestamp());
                completeFileUploadParam.setEndTimestamp(uploadFileParam.getEndTimestamp());
                completeFileUploadParam.setFileType(uploadFileParam.getFileType() == JCCConstants.FILE_TYPE_IMAGE ? "Image" : "Video");
                completeFileUploadParam.setServerOid(serverOid);
                mEngine.completeFileUpload(uploadFileParam.getCallId(), completeFileUploadParam);
            }
        }
    }

    /**
     * Success is reported with an empty response string.
     */
    public void onCompleteFileUploadResponse(int operatorId, boolean success, String fileName, String extraInfo, String fileType, String err) {
        if (success) {
            onUploadFileResult(fileName, "");
        } else {
            onUploadFileError(fileName, new Exception(err));
        }
    }

    public void onGetUploadFileInfoResponse(int operatorId, boolean success, List<JRTCUploadFileInfo> fileInfoList, String extraInfo, String err) {

    }

    public void onFileUploadPlatformNotify(boolean success, String serialId, JRTCUploadFileInfo jrtcUploadFileInfo) {

    }

    public void onMemoryAvailable(double availableMb) {
        String mContentText = "";
        // Checks thresholds from low to high, so 150 MB gets the under-200 MB text. At 300 MB or
        // more, nothing is sent or shown.
        if (availableMb < 100) {
            mContentText = "内存已严重不足，已不足100M，可能影响软件正常使用";
        } else if (availableMb < 200) {
            mContentText = "剩余内存紧张，已不足200M";
        } else if (availableMb < 300) {
            mContentText = "剩余内存低，已不足300M";
        } else  {
            return;
        }
        JRTCNotifyMessage jrtcNotifyMessage = new JRTCNotifyMessage();
        jrtcNotifyMessage.setEventCode(111062);
        jrtcNotifyMessage.setDesc(mContentText);
        sendNotifyMessage(jrtcNotifyMessage, null);
        // The notify message is always sent; the toast needs an application context.
        if (mApplication != null) {
            JRTCToastManager.getInstance().showMessage(mApplication, mContentText);
        }
    }

    /**
     * 回传文件返回结果
     *
     * @param fileName 文件名
     * @param response 返回内容
     */
    public void onUploadFileResult(String fileName, String response) {
        // May run on the upload executor thread, so listeners must not assume the main thread.
        for (JCCCommonCallback callBack : mCallbackList) {
            callBack.onUploadFileResult(fileName, response);
        }
    }

    public void onUploadFileError(String fileName, Exception e) {
        for (JCCCommonCallback callBack : mCallbackList) {
            callBack.onUploadFileError(fileName, e);
        }
    }

    /**
     * 执行真正的上传文件任务
     *
     * @param data             数据块
     * @param offset           当前数据块起始位置
     * @param url              上传url
     * @param token            令牌
     * @param requestTimestamp 请求时间戳
     * @return 文件上传结果
     * @throws Exception 抛异常
     */
    private boolean doPostUploadFileTask(byte[] data, long offset, String url,
                                         String token, long requestTimestamp) throws Exception {
        // Sends one block as a multipart/form-data POST with the metadata fields before the file
        // part. A response whose JSON "ret" is 0 means success; any other value is reported
        // through onUploadFileError and returns false.
        boolean isSuccess = false;
        File postFile = new File(uploadFileParam.getFilePath());
        // A random boundary is made per request from dashes and the hash code of a dash-free UUID.
        String BOUNDARY = "-----------------------------"
                + UUID.randomUUID().toString().replaceAll("-", "").hashCode();// 边界标识
        // A HashMap, so field order in the body is not fixed. size and hash describe the whole
        // file, while offset marks where this block starts.
        Map<String, Object> submitForm = new HashMap<String, Object>();
        submitForm.put("appKey", mEngine.getAppKey());
        submitForm.put("serialId", uploadFileParam.getCallId());
        submitForm.put("recordBeginTimestamp",uploadFileParam.getBeginTimestamp());
        submitForm.put("requestTimestamp", requestTimestamp);
        submitForm.put("size", postFile.length());
        submitForm.put("hash", FileUtils.getFileMd5Code(uploadFileParam.getFilePath()));
        submitForm.put("token", token);
        submitForm.put("offset", offset);
        URL realUrl = new URL(url);
        /* 通过将url传给openConnection方法来生成URLConnection类。 */
        HttpURLConnection con = (HttpURLConnection) realUrl.openConnection();
        con.setRequestMethod("POST");
        con.setDoOutput(true);
        con.setDoInput(true);
        con.setUseCaches(false);
        /* 指定请求头的accept */
        con.setRequestProperty("accept", "*/*");
        con.setRequestProperty("connection", "Keep-Alive");
        con.setRequestProperty("content-type", "multipart/form-data; boundary=" + BOUNDARY);
        OutputStream out = new DataOutputStream(con.getOutputStream());
        /* 整理正文数据 */
        StringBuilder sbFormData = new StringBuilder();//先把“普通元素”也就是formData中除文件外的元素格式化为字符串;
        // Each field is written as a boundary line, a Content-Disposition header, a blank line and
        // then the value followed by CRLF.
        for (Map.Entry<String, Object> entry : submitForm.entrySet()) {
            sbFormData.append("--").append(BOUNDARY).append("\r\n");
            sbFormData.append("Content-Disposition: form-data; name=\"")
                    .append(entry.getKey()).append("\"\r\n\r\n");
            sbFormData.append(entry.getValue()).append("\r\n");
        }
        /* 输出表单的开头部分 */
        out.write(sbFormData.toString().getBytes());
        out.write(("--" + BOUNDARY + "\r\n").getBytes());
        /* 把文件以流文件的方式，写入到两个boundary中间，放在form中上传 */
        out.write(("Content-Disposition: form-data; name=\"file\"; filename=\""
                + uploadFileParam.getFileName() + "\"\r\n").getBytes());
        // This content type is sent for every block, whatever fileType is.
        out.write(("Content-Type: video/mp4\r\n\r\n").getBytes());
        /* 把文件循环写入到输出流中 */
        int bytes;
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data);
        DataInputStream in = new DataInputStream(byteArrayInputStream);
        // Copies the block to the connection in 8,192-byte chunks.
        byte[] bufferOut = new byte[1024 * 8];
        while ((bytes = in.read(bufferOut)) != -1) {
            out.write(bufferOut, 0, bytes);
        }
        in.close();
        byteArrayInputStream.close();
        /* 结尾部分，根据http，multipart/form-data信息包规定，文件的结尾根据BOUNDARY，并且前后加--，标示最终结束 */
        out.write("\r\n".getBytes());
        byte[] endData = ("--" + BOUNDARY + "--").getBytes();
        out.write(endData);
        out.flush();
        out.close();
        // 读取返回数据
        StringBuilder result = new StringBuilder();
        // HttpURLConnection throws IOException here for HTTP error statuses, and the caller's
        // catch reports it.
        BufferedReader read = new BufferedReader(new InputStreamReader(
                con.getInputStream(), StandardCharsets.UTF_8));
        String line;
        while ((line = read.readLine()) != null) {
            result.append(line);
        }
        read.close();
        con.disconnect();
        JRTCLog.info(TAG, new JRTCLogParam.Builder(DM).content("doPostUploadTask: result:%s", new Object[]{result.toString()}).build());
        // A non-JSON body throws JSONException, which reaches the same catch. optInt returns 0 for
        // a missing "ret", so such a response counts as success.
        JSONObject jsonObject = new JSONObject(result.toString());
        int code = jsonObject.optInt("ret");
        if (code == 0) {
            isSuccess = true;
        } else {
            onUploadFileError(uploadFileParam.getFileName(), new Exception(jsonObject.optString("msg")));
        }
        return isSuccess;
    }

}
