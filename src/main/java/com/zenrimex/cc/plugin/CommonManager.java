/*
 * Manages one call session on top of an RTC engine: it keeps the list of video tiles for
 * participants and a screen share, picks a layout mode, shows the incoming-invitation dialog,
 * tears a call down and uploads files over HTTP. A static getInstance hands out one shared
 * GuestManager or RoomManager, chosen by the static startMode, and replaces it when the mode no
 * longer matches. init must run first, because most methods use the engine, presenter and
 * remote-control managers it stores; unInit clears them and drops the shared instance. Registered
 * callbacks get view events and upload results in list order, while each upload runs on its own
 * thread and posts progress and results through a Handler.
 */
package com.zenrimex.cc.plugin;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;

import com.zenrimex.jrtcdoodle.JRTCDoodleScrawlView;
import com.zenrimex.rtc.JRTCInviter;
import com.zenrimex.rtc.JRTCLog;
import com.zenrimex.rtc.JRTCLogParam;
import com.zenrimex.rtc.JRTCMediaDevice;
import com.zenrimex.rtc.JRTCMediaDeviceVideoCanvas;
import com.zenrimex.rtc.JRTCRoomParticipant;
import com.zenrimex.rtc.JRTCVideoSize;
import com.zenrimex.rtc.kit.IJRTCCommonEngineCallback;
import com.zenrimex.rtc.kit.JRTCCommonEngine;
import com.zenrimex.rtc.kit.view.function.doodle.JRTCScrawlView;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * B is the engine's callback type, T the engine that uses it, and F the plugin callback type held
 * in mCallbackList and given view events and upload results.
 */
public abstract class CommonManager<B extends IJRTCCommonEngineCallback, T extends JRTCCommonEngine<B>, F extends JCCCommonCallback> {

    private final static String TAG = CommonManager.class.getSimpleName();

    /**
     * Passed as the domain of every log parameter builder made by builder(), so all log lines from
     * this class carry it.
     */
    public final static String DM = "C35";

    /**
     * The shared manager. getInstance sets it, and it is dropped when the start mode changes or
     * unInit runs.
     */
    static CommonManager<?, ?, ?> instance;
    T mCommonEngine;
    /**
     * A copy-on-write list, so each dispatch loop walks a snapshot and a callback added or removed
     * during dispatch does not disturb the loop.
     */
    List<F> mCallbackList = new CopyOnWriteArrayList<>();
    PresenterManager mPresenterManager;
    RemoteControlManager mRemoteControlManager;
    /**
     * Null after callDestroy or unInit until init or getVideoLayoutDataList makes it again, so the
     * methods that use it check for null.
     */
    List<VideoLayoutData> mVideoLayoutDataList;
    String mLocalRecordFilepath;
    /**
     * getLayoutMode overwrites this on each call; a GRID value set here survives only while there
     * are more than two tiles.
     */
    LayoutMode mLayoutMode;
    JCCCommonCustomConfig mCustomConfig;
    /**
     * Bound to the looper of the thread that built the manager; upload threads post progress and
     * results through it.
     */
    private final Handler mHandler = new Handler();
    private String mSignPath;
    private AudioFocusManager mAudioFocusManager;
    private MediaPlayer mMediaPlayer;
    private Context mContext;
    /**
     * -1 means no index has been set.
     */
    private int mClickIndex = -1;
    private long mStartCallTime, mStartHoldTime;
    private JRTCRoomParticipant mSelectParticipant;
    private JRTCVideoSize mVideoSize;
    /**
     * mInviterBuilder keeps the invitation dialog so callDestroy can dismiss it;
     * mRemoteControlBuilder is dismissed and cleared by cancelRemoteControlDialog.
     */
    private CommonBuilder mInviterBuilder, mRemoteControlBuilder;
    /**
     * Open upload connections keyed by file, so a newer upload or a cancel can disconnect an older
     * one. Upload threads and the main thread both change it.
     */
    private final Map<String, HttpURLConnection> mHttpConnMap = new ConcurrentHashMap<>();


    /**
     * Start modes checked by getInstance to choose GuestManager (0) or RoomManager (1).
     */
    static public final int START_MODE_GUEST = 0, START_MODE_ROOM = 1;
    @IntDef({START_MODE_GUEST, START_MODE_ROOM})
    @Retention(RetentionPolicy.SOURCE)
    public @interface JCCStartMode {}
    /**
     * getInstance reads this on every call, so after a change the next getInstance call replaces a
     * manager of the other kind.
     */
    public static @JCCStartMode int startMode = START_MODE_GUEST;

    /**
     * Returns the shared manager and first drops it when its class does not fit startMode. For
     * example, with a RoomManager held and startMode set to START_MODE_GUEST, the RoomManager is
     * discarded and a new GuestManager is returned. The cast to X is unchecked, so a caller that
     * expects the other subclass gets a ClassCastException where it uses the result.
     */
    @SuppressWarnings("unchecked")
    static <X extends CommonManager<?, ?, ?>> X getInstance() {
        if (instance != null) {
            if (startMode == START_MODE_GUEST) {
                if (instance instanceof RoomManager) {
                    instance = null;
                }
            } else if (instance instanceof GuestManager) {
                instance = null;
            }
        }
        if (instance == null) {
            if (startMode == START_MODE_GUEST) {
                instance = new GuestManager();
            } else {
                instance = new RoomManager();
            }
        }
        return (X) instance;
    }

    /**
     * Package-private, so managers come only from this package, through getInstance and the
     * subclasses.
     */
    CommonManager() {

    }

    private static JRTCLogParam.Builder builder() {
        return new JRTCLogParam.Builder(DM);
    }

    /**
     * Must run before startCall, callDestroy, uploads and the other engine calls. The callback
     * list is replaced by the contents of callBacks, and the tile list is reused or created but
     * always left empty.
     */
    public void init(@NonNull Context context,
                     @NonNull T commonEngine,
                     @NonNull PresenterManager presenterManager,
                     @NonNull RemoteControlManager remoteControlManager,
                     @NonNull List<F> callBacks) {
        this.mContext = context;
        this.mCommonEngine = commonEngine;
        this.mPresenterManager = presenterManager;
        this.mRemoteControlManager = remoteControlManager;
        this.mCallbackList.clear();
        this.mCallbackList.addAll(callBacks);
        if (mVideoLayoutDataList == null) {
            mVideoLayoutDataList = new CopyOnWriteArrayList<>();
        } else {
            mVideoLayoutDataList.clear();
        }
    }

    /**
     * Clearing instance makes the next getInstance build a fresh manager. The context, custom
     * config and other fields stay on this object.
     */
    public void unInit() {
        mCommonEngine = null;
        mPresenterManager = null;
        mRemoteControlManager = null;
        mCallbackList.clear();
        instance = null;
        if (mVideoLayoutDataList != null) {
            mVideoLayoutDataList.clear();
            mVideoLayoutDataList = null;
        }

    }

    /**
     * 按钮的回调监听
     *
     * @param viewEvent @ViewEvent
     * @return true 事件已被某个回调拦截，否则 false.
     */
    public boolean clickEvent(@JCCConstants.JCCViewEvent int viewEvent) {
        // Dispatch stops at the first callback that returns true, so later callbacks never see
        // that event.
        for (F callback : mCallbackList) {
            if (callback.onViewEvent(viewEvent)) {
                return true;
            }
        }
        return false;
    }

    public int getClickIndex() {
        return mClickIndex;
    }

    public void setClickIndex(int mClickIndex) {
        this.mClickIndex = mClickIndex;
    }

    public void setCustomConfig(@NonNull JCCCommonCustomConfig config) {
        mCustomConfig = config;
    }

    public abstract JCCCommonCustomConfig getCustomConfig();

    /**
     * Needs init. Tiles are appended for the current participants before the speaker default is
     * set and the talk activity opens.
     */
    public void startCall() {
        initVideoLayoutDataList();
        getMediaDevice().defaultSpeakerOn = true;
        mPresenterManager.startTalkActivity();
    }

    /**
     * Null before init or after unInit.
     */
    public JRTCMediaDevice getMediaDevice() {
        if (mCommonEngine != null) {
            return mCommonEngine.getMediaDevice();
        }
        return null;
    }

    /**
     * 最小化通话窗口
     */
    public void miniTalkingWindow() {
        if (mPresenterManager != null) {
            mPresenterManager.miniTalkingWindow();
        }
    }

    /**
     * 恢复到通话窗口
     */
    public void restoreTalkingWindow() {
        if (mPresenterManager != null) {
            mPresenterManager.restoreTalkingWindow();
        }
    }

    /**
     * 设置视频大小
     *
     * @param size 视频大小
     */
    public void setVideoSize(JRTCVideoSize size) {
        this.mVideoSize = size;
    }

    public JRTCVideoSize getVideoSize() {
        return mVideoSize;
    }

    public long getStartCallTime() {
        return mStartCallTime;
    }

    public void setStartCallTime(long mStartCallTime) {
        this.mStartCallTime = mStartCallTime;
    }

    public long getStartHoldTime() {
        return mStartHoldTime;
    }

    public void setStartHoldTime(long mStartHoldTime) {
        this.mStartHoldTime = mStartHoldTime;
    }

    public JRTCRoomParticipant getSelectParticipant() {
        return this.mSelectParticipant;
    }

    /**
     * Also forwards the choice to the presenter when one is attached.
     */
    public void setSelectParticipant(JRTCRoomParticipant selectParticipant) {
        this.mSelectParticipant = selectParticipant;
        if (mPresenterManager != null) {
            mPresenterManager.setSelectParticipant(selectParticipant);
        }
    }

    /**
     * With isShare, returns the first screen-share tile and ignores participant, which may then be
     * null. Otherwise it skips share tiles and returns the first tile whose user id equals the
     * participant's. It returns null when nothing matches or the list is gone.
     */
    private VideoLayoutData getVideoLayoutData(boolean isShare, JRTCRoomParticipant participant) {
        if (mVideoLayoutDataList != null) {
            for (VideoLayoutData layoutData : mVideoLayoutDataList) {
                if (isShare) {
                    if (layoutData.isScreenShare()) {
                        return layoutData;
                    }
                } else if (!layoutData.isScreenShare()) {
                    if (TextUtils.equals(participant.getUserId(), layoutData.getUserId())) {
                        return layoutData;
                    }
                }
            }
        }
        return null;
    }


    /**
     * Update-or-insert. If a tile for participant "u1" already exists, only its participant object
     * is replaced. Otherwise a new tile is appended, marked as local when "u1" equals getUserId().
     * Share requests add at most one share tile. Nothing happens while the list is null.
     */
    public void addVideoLayoutData(boolean isShare, JRTCRoomParticipant participant) {
        if (mVideoLayoutDataList != null) {
            VideoLayoutData layoutData = getVideoLayoutData(isShare, participant);
            if (layoutData == null) {
                if (isShare) {
                    layoutData = new VideoLayoutData(true);
                } else {
                    layoutData = new VideoLayoutData(TextUtils.equals(participant.getUserId(), getUserId()),
                            false,
                            participant);
                }
                mVideoLayoutDataList.add(layoutData);
            } else {
                layoutData.setParticipant(participant);
            }
        }
    }

    public void removeVideoLayoutData(boolean isShare, JRTCRoomParticipant participant) {
        if (mVideoLayoutDataList != null) {
            // Matches are collected first and removed in one removeAll, because the copy-on-write
            // list's iterator does not support removal.
            List<VideoLayoutData> needRemoveList = new ArrayList<>();
            for (VideoLayoutData layoutData : mVideoLayoutDataList) {
                if (isShare) {
                    if (layoutData.isScreenShare()) {
                        needRemoveList.add(layoutData);
                    }
                } else {
                    if (TextUtils.equals(participant.getUserId(), layoutData.getUserId())) {
                        needRemoveList.add(layoutData);
                    }
                }
            }
            mVideoLayoutDataList.removeAll(needRemoveList);
        }
    }

    /**
     * After callDestroy or unInit this rebuilds the list from the current participants.
     */
    public List<VideoLayoutData> getVideoLayoutDataList() {
        if (mVideoLayoutDataList == null) {
            initVideoLayoutDataList();
        }
        return mVideoLayoutDataList;
    }

    /**
     * Appends and does not clear, so tiles already in the list stay. It adds one tile per
     * participant, plus a share tile only when a share is active, the local user is not the sharer
     * and the share is subscribed.
     */
    public void initVideoLayoutDataList() {

        if (mVideoLayoutDataList == null) {
            mVideoLayoutDataList = new CopyOnWriteArrayList<>();
        }

        List<JRTCRoomParticipant> participants = getParticipants();
        for (JRTCRoomParticipant participant : participants) {
            VideoLayoutData layoutData = new VideoLayoutData(TextUtils.equals(participant.getUserId(),
                    getUserId()),
                    false,
                    participant);
            mVideoLayoutDataList.add(layoutData);
        }
        if (isShareScreen()) {
            if (!isSelfShareScreen()) {
                if (isSubScreenShare()) {
                    mVideoLayoutDataList.add(new VideoLayoutData(true));
                }
            }
        }
    }

    /**
     * Only the first request creates and requests focus; later calls do nothing, and their context
     * is ignored, until releaseTheAudioFocus clears the manager.
     */
    public void requestAudioFocus(Context context) {
        if (mAudioFocusManager == null) {
            mAudioFocusManager = new AudioFocusManager();
            mAudioFocusManager.requestTheAudioFocus(context);
        }
    }

    public void releaseTheAudioFocus() {
        if (mAudioFocusManager != null) {
            mAudioFocusManager.releaseTheAudioFocus();
            mAudioFocusManager = null;
        }
    }

    /**
     * Counts the tiles: the participants, plus one for a remote share that is subscribed and shown
     * by the talking config. mCustomConfig must be set when that branch is reached. More than two
     * tiles gives SPEAKER unless GRID was already chosen, and two or fewer always gives PIP. For
     * example, two participants plus a shown remote share make 3, so SPEAKER. Two participants
     * alone make 2, so PIP, even if GRID had been set.
     */
    public LayoutMode getLayoutMode() {
        int count = 0;
        List<JRTCRoomParticipant> list = getParticipants();
        // A null participant list leaves count at 0, so PIP.
        if (list != null) {
            count = getParticipants().size();
            if (!TextUtils.isEmpty(getShareStreamId())) {
                if (!TextUtils.equals(getShareUserId(), getUserId())) {
                    if (isSubScreenShare() && mCustomConfig.getTalkingConfig().isShowShareCanvas()) {
                        count++;
                    }
                }
            }
        }
        if (count > 2) {
            if (mLayoutMode != LayoutMode.GRID) {
                mLayoutMode = LayoutMode.SPEAKER;
            }
        } else {
            mLayoutMode = LayoutMode.PIP;
        }
        return mLayoutMode;
    }

    public void setLayoutMode(LayoutMode layoutMode) {
        this.mLayoutMode = layoutMode;
    }

    /**
     * A null or empty path or a missing file returns silently. Otherwise the speaker default is
     * turned on, and the speaker is enabled unless the engine reports audio route type 2 or 3.
     * Then the file plays through the media device's ring.
     */
    public void playFromAudioFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File file = new File(path);
        if (file.exists()) {
            mCommonEngine.getMediaDevice().defaultSpeakerOn = true;
            if (mCommonEngine.getAudioRouteType() != 2 &&
                    mCommonEngine.getAudioRouteType() != 3) {
                mCommonEngine.enableSpeaker(true);
            }
            mCommonEngine.getMediaDevice().startRing(path, true);
        }
    }

    /**
     * Needs init; clears the speaker default that playFromAudioFile set.
     */
    public void stopPlayFromAudioFile() {
        mCommonEngine.getMediaDevice().defaultSpeakerOn = false;
        mCommonEngine.getMediaDevice().stopRing();
    }

    /**
     * Starts the camera at index 0 and returns its canvas, or null before init.
     */
    public JRTCMediaDeviceVideoCanvas getDeviceVideoCanvas() {
        JRTCMediaDeviceVideoCanvas videoCanvas = null;
        if (mCommonEngine != null) {
            videoCanvas = mCommonEngine.startCameraVideo(0);
        }
        return videoCanvas;
    }

    public void stopDeviceVideoCanvas(JRTCMediaDeviceVideoCanvas canvas) {
        if (mCommonEngine != null) {
            mCommonEngine.stopVideo(canvas);
        }
    }

    /**
     * 通话销毁
     */
    public void callDestroy() {
        //关闭本地摄像头
        if (mCommonEngine.isCameraOpen()) {
            mCommonEngine.stopCamera();
        }
        setVideoSize(null);
        mPresenterManager.exit(JCCConstants.REASON_NONE);

        stopPlayFromAudioFile();

        // The collaboration doodle view is dismissed even when the session's close has already
        // ended the collaboration.
        if (mRemoteControlManager != null) {
            if (isCollaboration()) {
                closeCollaboration();
            }
        }
        if (isSelfShareScreen()) {
            //如果在共享中
            mCommonEngine.enableScreenShare(false);
        }
        JRTCScrawlView.getInstance(mContext).dismiss();
        JRTCDoodleScrawlView.getInstance(mContext).dismiss();

        if (mInviterBuilder != null) {
            mInviterBuilder.dismiss();
            mInviterBuilder = null;
        }

        // With the list null, the next getVideoLayoutDataList call rebuilds it from participants.
        if (mVideoLayoutDataList != null) {
            mVideoLayoutDataList.clear();
            mVideoLayoutDataList = null;
        }
    }

    /**
     * 开启或关闭屏幕共享
     */
    public void enableScreenShare(boolean enable) {
        mCommonEngine.enableScreenShare(enable);
    }

    /**
     * 收到坐席邀请
     *
     * @param agentInviter 邀请方
     */
    public void recvAgentInvitation(final JRTCInviter agentInviter) {

        // Without a context from init, the invitation is only logged and dropped.
        if (mContext == null) {
            JRTCLog.error(TAG, builder().content("mCurrentActivityWeakRef is null").build());
            return;
        }
        mInviterBuilder = CommonDialog.builder(mContext,
                "收到来自" + agentInviter.getUserId() + "的入会邀请，是否接听？\n业务号:"
                        + agentInviter.getBusinessNumber() + "\n附加消息:" +
                        agentInviter.getExtraInfo())
                .title("通话邀请")
                .cancelable(false)
                .button("接受", "取消")
                .cancelClick((dia) -> {
                    dia.dismiss();
                    term();
                })
                .confirmClick((text, dia) -> {
                    dia.dismiss();
                    answer();
                });
        mInviterBuilder.build();
    }

    public int getControlledState() {
        if (mRemoteControlManager != null) {
            return mRemoteControlManager.getControlledState();
        }
        // Idle when there is no remote control manager.
        return RemoteControlManager.State_Idle;
    }

    public boolean isSuspendScreenShare() {
        return mCommonEngine.isSuspendScreenShare();
    }

    /**
     * True only while the remote control manager reports State_Controlled.
     */
    public boolean isCollaboration() {
        if (mRemoteControlManager != null) {
            return mRemoteControlManager.getControlledState() == RemoteControlManager.State_Controlled;
        }
        return false;
    }

    public void closeCollaboration() {
        if (mRemoteControlManager != null) {
            mRemoteControlManager.term(true, null, false);
        }
    }

    public void cancelRemoteControlDialog() {
        if (mRemoteControlBuilder != null) {
            mRemoteControlBuilder.dismiss();
            mRemoteControlBuilder = null;
        }
    }

    /**
     * 上传文件
     *
     * @param params      参数
     * @param filepath    本地文件路径
     * @param moreInfo    文件信息
     * @param token       token
     * @param url         服务器地址
     * @param timeout     超时时间
     * @param fileUid     文件ID
     * @param startOffset 起始偏移
     */
    public void uploadFile(FileParams params,
                           String filepath,
                           String moreInfo,
                           String token,
                           String url,
                           long timeout,
                           String fileUid,
                           long startOffset) {
        // The three checks below return after logging, with no callback. A file that does not
        // exist returns with no log at all.
        JRTCLog.info(TAG, builder()
                .content("uploadFile")
                .append("moreInfo", moreInfo)
                .append("url", url)
                .append("fileUid", fileUid)
                .append("offset", startOffset)
                .build());
        if (TextUtils.isEmpty(url)) {
            JRTCLog.error(TAG, builder().content("uploadFile.No url").build());
            return;
        }
        if (TextUtils.isEmpty(filepath)) {
            JRTCLog.error(TAG, builder().content("uploadFile.No file").build());
            return;
        }
        if (TextUtils.isEmpty(fileUid)) {
            JRTCLog.error(TAG, builder().content("uploadFile.No fileUid").build());
            return;
        }
        File file = new File(filepath);
        if (file.exists()) {

            try {

                // Any file type other than image and video aborts the upload.
                switch (params.getFileType()) {
                    case JCCConstants.FILE_TYPE_IMAGE:
                        url = url + "image";
                        break;
                    case JCCConstants.FILE_TYPE_VIDEO:
                        url = url + "video";
                        break;
                    default:
                        JRTCLog.error(TAG,
                                builder().content("UploadFile.No fileUid" +
                                        "UploadFile.error fileType")
                                        .build());
                        return;
                }
                url = url + paramsToString(params);
                url = url + "appKey=" + mCommonEngine.getAppKey() + "&";
                FileInputStream fis = new FileInputStream(file);
                // fileSize is the count that available() reports right after the file is opened.
                int length = fis.available();
                fis.close();
                url = url + "fileSize=" + length + "&";
                url = url + "offset=" + startOffset;
                JRTCLog.info(TAG, builder().content("uploadFile: url:%s", url).build());
                String newUrl = url;
                // A running upload with the same file name is disconnected and unregistered before
                // the new thread starts.
                cancelUpload(file.getName());
                // The url is copied to an effectively final value for the lambda, and timeout is
                // narrowed to int for the connection.
                new Thread(() -> httpPost(file, newUrl, moreInfo, token, "",
                        params, (int) timeout, startOffset)).start();

            } catch (Exception e) {
                // Errors while building the request are only printed, and no upload callback runs.
                e.printStackTrace();
            }
        }
    }

    /**
     * Walks params.getNames() in order and adds "name=value&" for each non-null value. The result
     * always starts with "?", and is just "?" when every value is null.
     */
    private String paramsToString(FileParams params) {

        HashMap<String, Object> hashMap = params.toMap();
        StringBuilder query = new StringBuilder("?");
        List<String> names = params.getNames();
        for (String name : names) {
            if (hashMap.get(name) != null) {
                query.append(name).append("=").append(hashMap.get(name)).append("&");
            }
        }
        return query.toString();
    }

    /**
     * Looks for the entry whose key equals fileName, then disconnects and removes it. When there
     * is no match, nothing happens.
     */
    public void cancelUpload(String fileName) {
        JRTCLog.info(TAG, builder().content("cancelUpload.filename:%s", fileName).build());
        Iterator<Map.Entry<String, HttpURLConnection>> it = mHttpConnMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, HttpURLConnection> item = it.next();
            if (item.getKey().equals(fileName)) {
                item.getValue().disconnect();
                it.remove();
                break;
            }
        }
    }

    /**
     * Runs on the upload thread. It streams the file from startOffset as the POST body, posts
     * progress and the response text to the handler thread, and reports exceptions straight from
     * this thread.
     */
    private void httpPost(File file, String newUrl, String moreInfo, String token,
                          String extraParams, FileParams params, int timeout, long startOffset) {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(newUrl);
            connection = (HttpURLConnection) url.openConnection();
            //设置连接超时时间和读取超时时间
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Accept-Encoding", "identity");
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setUseCaches(false);

            connection.setRequestProperty("Content-Type", "application/octet-stream");
            connection.setRequestProperty("moreInfo", moreInfo);
            connection.setRequestProperty("token", token);
            connection.setRequestProperty("extraParams", extraParams);
            // Registered before streaming, so cancelUpload can disconnect the transfer while it
            // runs.
            mHttpConnMap.put(file.getName(), connection);

            // The body is the file from startOffset on.
            long length = file.length() - startOffset;
            // The declared length must equal the bytes written, which holds because the stream
            // skips the same startOffset.
            connection.setFixedLengthStreamingMode(length);
            DataOutputStream dataOutputStream =
                    new DataOutputStream(connection.getOutputStream());
            DataInputStream stream = new DataInputStream(new FileInputStream(file));

            stream.skip(startOffset);

            int bytes = 0;

            long progress = startOffset;
            double prev = 0;
            byte[] bytesInput = new byte[2048];
            while ((bytes = stream.read(bytesInput)) != -1) {
                dataOutputStream.write(bytesInput, 0, bytes);
                progress += bytes;
                // The fraction of the whole file, offset included, is rounded to two decimals and
                // scaled to a percent. For example, with 10000 bytes, offset 5000 and a first
                // chunk of 2048, the fraction is 0.7048, rounded to 0.70, so 70. An update is
                // posted only when it is at least one point above the last posted value.
                double result = new BigDecimal((double) progress / file.length())
                        .setScale(2, RoundingMode.HALF_UP)
                        .doubleValue()
                        * 100;
                if (result - prev >= 1.f) {
                    mHandler.post(() -> {
                        onUploadFileUpdate(params.getFileName(), (float) result);
                        JRTCLog.info(TAG,
                                builder().content("onUploadFileResult" +
                                        ".FileName:%s.result:%f", params.getFileName(),
                                        result)
                                        .build());
                    });
                    prev = result;
                }
            }
            stream.close();
            dataOutputStream.close();
            // The status is only logged. Under HttpURLConnection, a status of 400 or above makes
            // getInputStream throw, and the catch then reports an error.
            int responseCode = connection.getResponseCode();

            StringBuilder sb = new StringBuilder();
            BufferedReader buffer =
                    new BufferedReader(
                            new InputStreamReader(connection.getInputStream(),
                                    StandardCharsets.UTF_8));
            String line;
            while ((line = buffer.readLine()) != null) {
                sb.append(line);
            }
            JRTCLog.info(TAG,
                    builder().content("onUploadFileResult.responseCode:%d",
                            responseCode)
                            .build());
            String text = sb.toString();
            // On the handler thread, the connection entry is removed before callbacks see the
            // response text.
            mHandler.post(() -> {
                cancelUpload(params.getFileName());
                onUploadFileResult(params.getFileName(), text);
                JRTCLog.info(TAG,
                        builder().content("onUploadFileResult.FileName:%s.result:%s", params.getFileName(),
                                text)
                                .build());
            });

            buffer.close();
            connection.disconnect();
        } catch (Exception e) {
            // This runs on the upload thread, so error callbacks are called there and not through
            // the handler.
            cancelUpload(params.getFileName());
            onUploadFileError(params.getFileName(), e);
        }
    }

    //文件上传情况
    public void onUploadFileResult(String fileName, String result) {
        // Called on the handler thread after a response, and passed to each callback in list
        // order.
        for (F callback : mCallbackList) {
            callback.onUploadFileResult(fileName, result);
        }
    }

    //文件错误信息
    public void onUploadFileError(String fileName, Exception e) {
        for (F callback : mCallbackList) {
            callback.onUploadFileError(fileName, e);
        }
    }

    //文件上传进度
    public void onUploadFileUpdate(String fileName, float result) {
    }

    public abstract void addCallback(F callback);

    public abstract void removeCallback(F callback);

    public abstract T getEngine();


    /* ************************************* 呼叫类型 **************************************************/

    public abstract void setCallParam(JCCGuestCallParam callParam);

    public abstract JCCGuestCallParam getCallParam();

    /* ************************************* 操作 ********************************************/

    /**
     * 接听
     *
     * @return 是否发出指令
     */
    public abstract boolean answer();

    /**
     * 挂断
     *
     * @return 是否发出指令
     */
    public abstract boolean term();


    /**
     * 是否通话中
     *
     * @return bool
     */
    public abstract boolean isTalking();

    public abstract boolean requestUrgent();

    /**
     * 电子签名回调
     *
     * @param success 是否成功
     * @param msg     消息
     */
    public abstract void signRequestComplete(boolean success, String msg);

    public abstract boolean isUrgent();

    /* ********************************************* 共享ID ***********************************************/

    public abstract String getShareStreamId();

    public abstract String getShareUserId();

    /**
     * 请求遥控
     */
    public abstract void requestControlled();

    public abstract void requestControlled(String userId);

    /**
     * 电子签名回调
     *
     * @param success 是否成功
     * @param msg     消息
     * @param path    签名文件路径
     */
    public abstract void tipSignResult(boolean success, String msg, String path);

    /* *********************************************** 呼叫状态 *******************************************/

    public abstract boolean isAudioCall();

    public abstract boolean isHeldCall();

    public abstract boolean isOnewayVideoCall();

    public abstract JRTCRoomParticipant getMySelfPart();

    /**
     * Used by initVideoLayoutDataList and callDestroy to tell the local user's own share from a
     * remote one.
     */
    public abstract boolean isSelfShareScreen();

    public abstract boolean isShareScreen();

    public abstract boolean isSubScreenShare();

    /**
     * Returns the participant's display name, or their user id when that name is empty. An
     * unmatched, null or empty userId comes back unchanged. For example, participant "u1" with an
     * empty display name gives "u1". It reads the engine's participant list directly.
     */
    public String getDisplayName(String userId) {
        String displayName = userId;

        if (!TextUtils.isEmpty(userId)) {
            List<JRTCRoomParticipant> mParticipants = mCommonEngine.getParticipants();
            if (mParticipants != null) {
                for (JRTCRoomParticipant p : mParticipants) {
                    if (TextUtils.equals(p.getUserId(), userId)) {
                        displayName = p.getDisplayName();

                        if (TextUtils.isEmpty(displayName)) {
                            displayName = p.getUserId();
                        }
                        break;
                    }
                }
            }
        }

        return displayName;
    }

    /**
     * Returns an empty string when the engine reports no sharer. Otherwise it returns the sharer's
     * display name followed by a fixed suffix.
     */
    public String getShareScreenName() {
        String screenName = "";

        String shareUserId = mCommonEngine.getShareUserId();
        if (!TextUtils.isEmpty(shareUserId)) {
            String displayName = getDisplayName(shareUserId);
            return String.format("%s的屏幕共享", displayName);
        }
        return screenName;
    }

    public abstract List<JRTCRoomParticipant> getParticipants();

    public abstract List<JRTCRoomParticipant> getOtherParticipants();

    /**
     * Compared with participant ids to mark the local tile and with the share user id in
     * getLayoutMode.
     */
    public abstract String getUserId();

    public abstract String getSerialNumber();

    public abstract String getCallId();
    /* *********************************************** 显示 *******************************************/

    public abstract String getStatistics();

    /**
     * 请求视频流
     *
     * @param participant 成员
     * @param size        流大小
     */
    public abstract void requestVideo(JRTCRoomParticipant participant, JRTCVideoSize size);


    public abstract void requestScreenVideo(JRTCVideoSize size);

    /**
     * 获取支持的视频大小
     *
     * @return 视频大小列表
     */
    public abstract List<JRTCVideoSize> getSupportVideoSizes();

}
