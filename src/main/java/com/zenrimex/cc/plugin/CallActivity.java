/*
 * Runs the incoming-call screen. On creation it keeps the screen on and, on KitKat and later,
 * makes the status bar translucent. It then creates a CallPresenter, asks for camera and
 * microphone permissions, and registers the presenter with PresenterManager. It starts the local
 * camera preview and fills the preview layout with its SurfaceView. Finally it attaches itself,
 * wires the buttons and plays the configured incoming ringtone. The back key is swallowed.
 * destroyCallPresenter stops the preview canvas and clears the global registration.
 */
package com.zenrimex.cc.plugin;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.zenrimex.rtc.JRTCMediaDeviceVideoCanvas;

public class CallActivity extends BaseActivity<CallPresenter> implements Contract.CallView {

    private ConstraintLayout mPreViewLayout;
    private JRTCMediaDeviceVideoCanvas mVideoCanvas;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plugin_activity_call);
        // Keeps the display awake for as long as this window is visible, so the screen does not
        // dim while the call rings.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | params.flags;
        }
        initView();
        mPresenter = new CallPresenter(this);
        checkPermission(this, mPresenter,
                new String[]{"android.permission.CAMERA", "android.permission.RECORD_AUDIO"});

        PresenterManager.getInstance().setCallPresenter(mPresenter);
        // The canvas may be null; then no preview view is added and destroyCallPresenter skips
        // stopping the video.
        mVideoCanvas = mPresenter.startVideoAudio();
        SurfaceView sv = null;
        if (mVideoCanvas != null) {
            sv = ((SurfaceView) mVideoCanvas.getVideoView());
            // Puts the preview surface above the window's own content and marks it opaque, so it
            // is drawn on top of the layout rather than hidden behind it.
            sv.setZOrderOnTop(true);
            sv.setZOrderMediaOverlay(true);
            sv.getHolder().setFormat(PixelFormat.OPAQUE);
            mPreViewLayout.addView(sv, new ConstraintLayout.LayoutParams(ConstraintLayout
                    .LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT));
        }
        // The view must be attached before anything calls the presenter's exit, because exit calls
        // back into this activity through destroyCallPresenter.
        mPresenter.attachView(this);
        mPresenter.registerButton();
        // The custom config is cast to JCCGuestCustomConfig; any other config type would throw
        // ClassCastException here.
        CommonManager.getInstance().playFromAudioFile(
                ((JCCGuestCustomConfig) CommonManager.getInstance().getCustomConfig())
                        .getIncomingConfig().getIncomingAudioPath());
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Detaches the camera surface from the layout before the activity is torn down.
        mPreViewLayout.removeAllViews();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the hardware back key, so the call can only be left through the
        // on-screen buttons or the presenter's exit.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void initView() {
        mPreViewLayout = findViewById(R.id.call_camera_preview);
    }

    /**
     * Stops the video only when both a presenter and a canvas exist, but always clears the global
     * presenter reference.
     */
    @Override
    public void destroyCallPresenter() {
        if (mPresenter != null) {
            if (mVideoCanvas != null) {
                mPresenter.stopVideoAudio(mVideoCanvas);
            }
        }
        PresenterManager.getInstance().setCallPresenter(null);
    }

    @Override
    public Context getContext() {
        return this;
    }
}
