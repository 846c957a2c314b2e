/*
 * Layout for the floating call window: it shows a call-time chronometer or a tips text in the same
 * place, plus either a head image or a video surface. setCanvas chooses between image and video
 * and records whether the canvas belongs to the shared screen; isScreenShare reports that flag.
 * startTime and stopTime drive the chronometer, and stopTime also drops the video.
 */
package com.zenrimex.cc.plugin;

import android.content.Context;
import android.graphics.PixelFormat;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrimex.rtc.JRTCMediaDeviceVideoCanvas;

/**
 * 悬浮窗布局
 * the adaptation of constraint layout
 */
public class FloatWindowLayout extends ConstraintLayout {

    private Chronometer mCallTime;
    private FrameLayout mVideoWindow;
    private ImageView mImgHead;
    private TextView mTvTips;

    private boolean mScreenShare;

    /**
     * Only this constructor inflates the layout and looks up the four child views that every
     * method below uses.
     */
    public FloatWindowLayout(@NonNull Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.plugin_float_audio_call, this);
        mCallTime = view.findViewById(R.id.float_time_tips);
        mVideoWindow = view.findViewById(R.id.float_video_window);
        mImgHead = view.findViewById(R.id.float_head_window);
        mTvTips = view.findViewById(R.id.float_tv_tips);
    }

    public FloatWindowLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatWindowLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * stop
     */
    public void stopTime() {
        // Also removes the video surface, so the window keeps no reference to it after the call
        // time stops.
        mCallTime.stop();
        mVideoWindow.removeAllViews();
    }

    /**
     * start
     * @param base
     */
    public void startTime(long base) {
        // A Chronometer counts from a base on the SystemClock.elapsedRealtime clock, so base
        // should come from that clock.
        mCallTime.setBase(base);
        mCallTime.start();
    }

    /**
     * show tips in place of the call time, or the call time when tips are empty
     * @param content
     */
    public void changeTvTips(String content) {
        // Empty or null content hides the tips and shows the call time again; any other text
        // replaces the call time.
        if (TextUtils.isEmpty(content)) {
            mTvTips.setVisibility(GONE);
            mCallTime.setVisibility(VISIBLE);
        } else {
            mCallTime.setVisibility(GONE);
            mTvTips.setVisibility(VISIBLE);
            mTvTips.setText(content);
        }

    }

    /**
     * init video
     * @param canvas
     */
    public void setCanvas(JRTCMediaDeviceVideoCanvas canvas, boolean isVideo) {
        if (canvas != null) {
            // A canvas counts as a screen share when its stream id equals CommonManager's share
            // stream id; a null canvas clears the flag.
            mScreenShare = TextUtils.equals(canvas.getStreamId(), CommonManager.getInstance().getShareStreamId());
        } else {
            mScreenShare = false;
        }
        // Without video the head image is shown and any old surface is removed; with video, canvas
        // is used directly and so must be non-null.
        if (!isVideo) {
            mVideoWindow.removeAllViews();
            mImgHead.setVisibility(VISIBLE);
        } else {
            mImgHead.setVisibility(GONE);
            mVideoWindow.removeAllViews();
            SurfaceView surfaceView = (SurfaceView) canvas.getVideoView();
            // Puts the surface above the window content so the small video is drawn on top of the
            // floating layout.
            surfaceView.setZOrderOnTop(true);
            surfaceView.setZOrderMediaOverlay(true);
            surfaceView.getHolder().setFormat(PixelFormat.OPAQUE);
            // A view can have only one parent, and addView throws if the surface is still attached
            // elsewhere, so it is detached first.
            ViewParent parent = surfaceView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(surfaceView);
            }
            mVideoWindow.addView(surfaceView);
        }
    }

    /**
     * is Screen Share
     */
    public boolean isScreenShare() {
        return mScreenShare;
    }
}
