/*
 * Lazily created singleton that gets video canvases from the engine. For the local user it opens
 * the camera with startCameraVideo; for anyone else it uses startVideo with the participant's
 * stream id. getParticipantCanvas caches canvases per participant, so repeated calls reuse one.
 * removeVideoCanvas and stopCanvas drop a cached canvas and stop it. clearVideoCanvas stops every
 * cached canvas, or all but the user's own when a mini window is shown, plus the shared-screen
 * canvas. The shared-screen canvas is kept in its own field, created once and reused until
 * removed. The two getVideoCanvas overloads cache nothing; their callers must stop what they get.
 */
package com.zenrimex.cc.plugin;

import android.text.TextUtils;

import com.zenrimex.rtc.JRTCLog;
import com.zenrimex.rtc.JRTCLogParam;
import com.zenrimex.rtc.JRTCMediaDeviceVideoCanvas;
import com.zenrimex.rtc.JRTCRoomParticipant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class CanvasManager {

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    static CanvasManager instance;

    private static final String TAG = CanvasManager.class.getSimpleName();
    private JRTCMediaDeviceVideoCanvas mShareVideoCanvas;
    /**
     * Keyed by participant object, so lookups depend on JRTCRoomParticipant's equals and hashCode.
     */
    private final Map<JRTCRoomParticipant, JRTCMediaDeviceVideoCanvas> mVideoCanvasMap = new HashMap<>();

    public static CanvasManager getInstance() {
        if (instance == null) {
            instance = new CanvasManager();
        }
        return instance;
    }

    /**
     * Identifies the local user by the engine's user id and passes renderType through unchanged;
     * the canvas is not cached.
     */
    public JRTCMediaDeviceVideoCanvas getVideoCanvas(
            JRTCRoomParticipant participant, int renderType) {
        JRTCMediaDeviceVideoCanvas mediaDeviceVideoCanvas;
        if (TextUtils.equals(CommonManager.getInstance().getEngine().getUserId(), participant
                .getUserId())) {
            mediaDeviceVideoCanvas = CommonManager.getInstance().getEngine()
                    .startCameraVideo(renderType);
        } else {
            mediaDeviceVideoCanvas = CommonManager.getInstance().getEngine().startVideo(
                    participant.getStreamId(), renderType);
        }
        return mediaDeviceVideoCanvas;
    }

    /**
     * Maps isLarge to render type 1 and otherwise to 0, then behaves like the int overload.
     */
    public JRTCMediaDeviceVideoCanvas getVideoCanvas(JRTCRoomParticipant participant, boolean
            isLarge) {
        JRTCMediaDeviceVideoCanvas mediaDeviceVideoCanvas;
        if (TextUtils.equals(CommonManager.getInstance().getEngine().getUserId(), participant
                .getUserId())) {
            mediaDeviceVideoCanvas = CommonManager.getInstance().getEngine()
                    .startCameraVideo(isLarge ? 1 : 0);
        } else {
            mediaDeviceVideoCanvas = CommonManager.getInstance().getEngine().startVideo(
                    participant.getStreamId(), isLarge ? 1 : 0);
        }
        return mediaDeviceVideoCanvas;
    }

    public void clearVideoCanvas(boolean isShowMiniWindow) {
        // Keys are collected first and removed afterwards, because removing from a HashMap while
        // iterating its keySet would throw ConcurrentModificationException.
        List<JRTCRoomParticipant> needRemoveParticipant = new ArrayList<>();
        for (JRTCRoomParticipant participant : mVideoCanvasMap.keySet()) {
            // With the mini window shown, only the canvas whose user id matches the current user
            // is kept; otherwise every cached canvas is stopped.
            if (isShowMiniWindow) {
                if (!TextUtils.equals(participant.getUserId(), CommonManager.getInstance()
                        .getUserId())) {
                    needRemoveParticipant.add(participant);
                }
            } else {
                needRemoveParticipant.add(participant);
            }
        }
        for (JRTCRoomParticipant participant : needRemoveParticipant) {
            removeVideoCanvas(participant);
        }
        // The shared-screen canvas is stopped whatever the mini-window flag is.
        if (mShareVideoCanvas != null) {
            CommonManager.getInstance().getEngine().stopVideo(mShareVideoCanvas);
            mShareVideoCanvas = null;
        }
    }

    public void removeVideoCanvas(JRTCRoomParticipant participant) {
        // remove returns the cached canvas or null; in the null case the method only logs.
        JRTCMediaDeviceVideoCanvas canvas = mVideoCanvasMap.remove(participant);
        if (canvas != null) {
            JRTCLog.info(TAG, new JRTCLogParam.Builder("C35")
                    .content("removeVideoCanvas %s videoView=%s", canvas.toString(), canvas
                            .getVideoView().toString()).build());
            CommonManager.getInstance().getEngine().stopVideo(canvas);
        } else {
            JRTCLog.info(TAG, new JRTCLogParam.Builder("C35")
                    .content("removeVideoCanvas %s canvas null", participant.getUserId()).build
                            ());
        }
    }

    public void removeShareScreenCanvas() {
        if (mShareVideoCanvas != null) {
            JRTCLog.info(TAG, new JRTCLogParam.Builder("C35")
                    .content("removeShareScreenCanvas %s videoView=%s", mShareVideoCanvas.toString
                            (), mShareVideoCanvas.getVideoView().toString()).build());
            CommonManager.getInstance().getEngine().stopVideo(mShareVideoCanvas);
            mShareVideoCanvas = null;
        } else {
            JRTCLog.info(TAG, new JRTCLogParam.Builder("C35")
                    .content("removeShareScreenCanvas canvas null").build());
        }
    }

    /**
     * renderType matters only when a new share canvas is created; an existing one is returned as
     * is. If startVideo returns null, the next call tries again.
     */
    public JRTCMediaDeviceVideoCanvas getShareScreenCanvas(int renderType) {
        if (mShareVideoCanvas == null) {
            String shareStreamId = CommonManager.getInstance().getShareStreamId();
            mShareVideoCanvas = CommonManager.getInstance().getEngine().startVideo(shareStreamId,
                    renderType);
        }
        if (mShareVideoCanvas != null) {
            JRTCLog.info(TAG, new JRTCLogParam.Builder("C35")
                    .content("getShareScreenCanvas %s videoView=%s", mShareVideoCanvas.toString(),
                            mShareVideoCanvas.getVideoView().toString()).build());
        }
        return mShareVideoCanvas;
    }

    /**
     * Same as removeVideoCanvas but without logging.
     */
    public void stopCanvas(JRTCRoomParticipant roomParticipant) {
        JRTCMediaDeviceVideoCanvas canvas = mVideoCanvasMap.remove(roomParticipant);
        if (canvas != null) {
            CommonManager.getInstance().getEngine().stopVideo(canvas);
        }
    }

    public JRTCMediaDeviceVideoCanvas getParticipantCanvas(JRTCRoomParticipant roomParticipant,
                                                           int renderType) {
        // On a cache hit, renderType is ignored and the stored canvas is returned.
        JRTCMediaDeviceVideoCanvas mediaDeviceVideoCanvas = mVideoCanvasMap.get(roomParticipant);
        if (mediaDeviceVideoCanvas != null) {
            JRTCLog.info(TAG, new JRTCLogParam.Builder("C35").content("getParticipantCanvas " +
                    "canvas not null JRTCRoomParticipant %s, JRTCMediaDeviceVideoCanvas %s, " +
                    "videoView=%s", roomParticipant.getUserId(), mediaDeviceVideoCanvas.toString
                    (), mediaDeviceVideoCanvas.getVideoView().toString()).build());
        }
        if (mediaDeviceVideoCanvas == null) {
            if (TextUtils.equals(roomParticipant.getUserId(), CommonManager.getInstance()
                    .getUserId())) {
                mediaDeviceVideoCanvas = CommonManager.getInstance().getEngine()
                        .startCameraVideo(renderType);
            } else {
                mediaDeviceVideoCanvas = CommonManager.getInstance().getEngine().startVideo(
                        roomParticipant.getStreamId(), renderType);
            }
            // Only non-null canvases are cached, so a failed start is retried on the next call.
            if (mediaDeviceVideoCanvas != null) {
                mVideoCanvasMap.put(roomParticipant, mediaDeviceVideoCanvas);
            }
        }
        if (mediaDeviceVideoCanvas != null) {
            JRTCLog.info(TAG, new JRTCLogParam.Builder("C35").content("getParticipantCanvas " +
                    "JRTCRoomParticipant %s, JRTCMediaDeviceVideoCanvas %s, videoView=%s",
                    roomParticipant.getUserId(), mediaDeviceVideoCanvas.toString(),
                    mediaDeviceVideoCanvas.getVideoView().toString()).build());
        }
        return mediaDeviceVideoCanvas;
    }

}
