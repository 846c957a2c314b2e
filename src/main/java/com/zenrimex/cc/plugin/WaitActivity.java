/*
 * Shows the waiting and queueing screen, with either a waiting layout or a queue layout chosen by
 * the boolean "isWait" intent extra and switchable later through setWaitLayoutAppear. It plays the
 * configured waiting audio, shows a scrolling tip from the waiting config, and attaches the local
 * camera preview when a canvas is available. Sixty seconds after creation, a handler message shows
 * one dialog asking whether to keep waiting; hanging up there ends the call through the presenter.
 * onDestroy removes the preview, stops its canvas and drops the pending message.
 */
package com.zenrimex.cc.plugin;

import android.Manifest;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.zenrimex.rtc.JRTCMediaDeviceVideoCanvas;
import com.zenrimex.rtc.JRTCRoomParticipant;
import com.zenrimex.rtc.kit.util.JRTCClickProxy;

import java.lang.ref.WeakReference;

public class WaitActivity extends BaseActivity<WaitPresenter> implements Contract.WaitView{
    private ConstraintLayout mWaitLayout;           //等待时的布局
    private ConstraintLayout mQueueLayout;          //排队时的布局
    private ConstraintLayout mPreviewLayout;        //摄像画面页面
    /**
     * True while the waiting layout is shown, false while the queue layout is shown.
     */
    public boolean isWaitLayoutAppear = false;

    /**
     * Canvas attached in startVideoView and kept so that onDestroy can stop it; stays null when no
     * preview was started.
     */
    private JRTCMediaDeviceVideoCanvas videoCanvas;

    private final static int MESSAGE_KEEP_WAIT = 1;
    private Handler mHandler;
    /**
     * Delay before the keep-waiting prompt: 60 × 1000 = 60000 ms.
     */
    private static final int MESSAGE_INTERVAL_TIME = 60 * 1000;
    String mTipTitle;
    String mTipContent;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mHandler = new MyHandler(this);
        setContentView(R.layout.plugin_activity_wait);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        WindowManager.LayoutParams localLayoutParams = getWindow().getAttributes();
        // Adds the translucent status flag to the window's current attributes while keeping the
        // flags already set.
        localLayoutParams.flags = (WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | localLayoutParams.flags);

        mPresenter = new WaitPresenter(this);
        checkPermission(this, mPresenter, new String[]{Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO});
        PresenterManager.getInstance().setWaitPresenter(mPresenter);
        initView();
        mPresenter.initView();
        mPresenter.attachView(this);
        mPresenter.registerButton();
        CommonManager.getInstance().playFromAudioFile(((JCCGuestCustomConfig) CommonManager.getInstance().getCustomConfig()).getWaitingConfig().getWaitingAudioPath());

        // Only one keep-waiting message is scheduled; it fires once and the handler does not send
        // it again.
        if (!mHandler.hasMessages(MESSAGE_KEEP_WAIT)) {
            mHandler.sendEmptyMessageDelayed(MESSAGE_KEEP_WAIT, MESSAGE_INTERVAL_TIME);
        }


    }

    private void initView() {
        boolean isWait = getIntent().getBooleanExtra("isWait", false);
        //视频界面背景
        mWaitLayout = findViewById(R.id.wait_layout);
        //排队界面布局
        mQueueLayout = findViewById(R.id.queue_layout);
        //本地摄像预览页面
        mPreviewLayout = findViewById(R.id.camera_preview);

        ConstraintLayout mTipLayout = findViewById(R.id.guest_tip_layout);
        TextView mTvHorseLamp = findViewById(R.id.guest_tip_tv);
        mTipTitle = ((JCCGuestCustomConfig) CommonManager.getInstance().getCustomConfig()).getWaitingConfig().getTipTitle();
        mTipContent = ((JCCGuestCustomConfig) CommonManager.getInstance().getCustomConfig()).getWaitingConfig().getTipContent();
        // The tip bar is shown only when there is tip content, and only then does an empty title
        // fall back to the common tip string; the marquee text is set either way, in the form
        // "title: content".
        if (!TextUtils.isEmpty(mTipContent)) {
            mTipLayout.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(mTipTitle)) {
                mTipTitle = getResources().getString(R.string.guest_common_tip);
            }
        }

        mTvHorseLamp.setText(String.format("%s: %s", mTipTitle, mTipContent));
        mTvHorseLamp.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // A marquee TextView scrolls only while it is selected or focused, so selecting it starts
        // the scrolling.
        mTvHorseLamp.setSelected(true);

        // In the waiting layout, the preview starts only for a video call in which the local
        // participant sends video; in the queue layout it is always attempted.
        if (isWait) {
            JRTCRoomParticipant participant = CommonManager.getInstance().getMySelfPart();
            boolean isAudioCall = CommonManager.getInstance().isAudioCall();
            if (participant.isVideo() && !isAudioCall) {
                startVideoView();
            }
        } else {
            startVideoView();
        }
        setWaitLayoutAppear(isWait);
        mTipLayout.setOnClickListener(new JRTCClickProxy(this, v -> WaitTipDialog.builder(WaitActivity.this, mTipContent)
                .button(getString(R.string.guest_ok))
                .title(mTipTitle)
                .cancelable(false)
                .confirmClick(((result, dia) -> dia.dismiss()))
                .build()));
    }

    private void startVideoView() {
        videoCanvas = CommonManager.getInstance().getDeviceVideoCanvas();
        // A null canvas leaves the preview area empty; otherwise the surface fills the area and is
        // drawn above the window so it stays visible.
        if (videoCanvas != null) {
            final SurfaceView surfaceView = (SurfaceView) videoCanvas.getVideoView();
            surfaceView.setZOrderOnTop(true);
            surfaceView.setZOrderMediaOverlay(true);
            surfaceView.getHolder().setFormat(PixelFormat.OPAQUE);
            mPreviewLayout.addView(surfaceView, new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }



    @Override
    public void onBackPressed() {
        showTermDialog(v -> mPresenter.term());
    }

    @Override
    protected void onDestroy() {
        // The preview view is removed before its canvas is stopped, and the pending prompt is
        // removed so no dialog appears for a destroyed screen.
        mPreviewLayout.removeAllViews();
        super.onDestroy();
        CommonManager.getInstance().stopDeviceVideoCanvas(videoCanvas);
        if (mHandler != null) {
            mHandler.removeMessages(MESSAGE_KEEP_WAIT);
            mHandler = null;
        }
    }

    @Override
    public void finish() {
        // Zero animation resources turn off the closing transition.
        overridePendingTransition(0,0);
        super.finish();
    }

    @Override
    public void setWaitLayoutAppear(boolean visible) {
        isWaitLayoutAppear = visible;
        // Exactly one of the two layouts is visible after each call.
        if(!visible){
            mWaitLayout.setVisibility(View.GONE);
            mQueueLayout.setVisibility(View.VISIBLE);

        }else{
            mQueueLayout.setVisibility(View.GONE);
            mWaitLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean isWaitLayoutAppear() {
        return isWaitLayoutAppear;
    }

    /**
     * The weak reference lets a finished activity be collected while the 60-second message is
     * pending; once the reference is cleared, the message is dropped.
     */
    private static class MyHandler extends Handler {

        WeakReference<WaitActivity> activityWeakReference;

        MyHandler(WaitActivity activity) {
            activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            WaitActivity activity = activityWeakReference.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case MESSAGE_KEEP_WAIT:
                    // Hang up dismisses the dialog and ends the call through the presenter, while
                    // continue only dismisses it, and no further prompt follows.
                    CommonDialog.builder(activity, activity.getString(R.string.guest_dialog_keep_wait))
                            .button(activity.getString(R.string.guest_common_continue), activity.getString(R.string.guest_common_hangup))
                            .title(activity.getString(R.string.guest_common_tip))
                            .cancelable(false)
                            .cancelClick(dia -> {
                                dia.dismiss();
                                if (activity.mPresenter != null) {
                                    activity.mPresenter.term();
                                }
                            }).
                            confirmClick((result, dia) -> {
                                dia.dismiss();
                            }).build();
                    break;

            }
        }
    }

    @Override
    public Context getContext() {
        return this;
    }

}
