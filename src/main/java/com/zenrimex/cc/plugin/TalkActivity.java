/*
 * Runs the in-call screen: it shows one of three layout fragments chosen from the layout mode
 * stored in CommonManager, forwards lifecycle and participant events to the presenter and the
 * current fragment, and runs the call and hold timers. Layout changes go through updateView, which
 * switches fragments at most once every 2000 ms and defers extra requests through a handler
 * message. When the call is held, the fragment area gives way to a hold panel showing either a
 * configured icon or the local camera preview. CommonManager and CanvasManager hold the shared
 * call state and video canvases that these steps read and clear.
 */
package com.zenrimex.cc.plugin;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenrimex.rtc.JRTCLog;
import com.zenrimex.rtc.JRTCLogParam;
import com.zenrimex.rtc.JRTCMediaDeviceVideoCanvas;
import com.zenrimex.rtc.JRTCRoomParticipant;
import com.zenrimex.rtc.kit.IJRTCCommonEngineCallback;

import java.lang.ref.WeakReference;

public class TalkActivity extends BaseActivity<TalkPresenter<IJRTCCommonEngineCallback>> implements Contract.TalkView, ActivityCallBack {
    public static final String TAG = TalkActivity.class.getSimpleName();
    /**
     * What value of the handler message that re-runs a deferred layout switch; at most one is kept
     * pending.
     */
    private static final int SWITCH_FRAGMENT_VIEW = 1000;
    private Chronometer mTalkTime;//通话计时
    private FrameLayout mFrameLayout;
    private PipFragment mPipFragment;
    private SpeakerFragment mSpeakerFragment;
    private GridFragment mGridFragment;
    private Handler mHandler;
    private boolean isToolAndNavAppear;
    private ConstraintLayout mToolLayout;
    private ConstraintLayout mHoldLayout;
    private LinearLayout mHoldPreView;
    private Chronometer mHoldTime;
    /**
     * Fragment now shown; updateView and the handler compare it with the fragment for the current
     * mode to decide between switching and refreshing.
     */
    private BaseFragment mBaseFragment;
    /**
     * Wall-clock time of the last switchFragment call, which updateView uses to keep switches at
     * least 2000 ms apart.
     */
    private long mLastSwitchFragmentTime = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plugin_activity_guest);

        mHandler = new MyHandler(this);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // initView must come first because startCallTime and the hold handlers use the views it
        // looks up; initFragment then shows the fragment for the stored mode.
        initView();
        initFragment();

        mPresenter = new TalkPresenter<>(this);

        checkPermission(this, mPresenter, new String[]{Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO});

        PresenterManager.getInstance().setTalkPresenter(mPresenter);

        mPresenter.attachView(this);
        mPresenter.onCreate();
        mPresenter.initView();
        mPresenter.registerButton();
        startCallTime();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A relaunch of this activity re-reads the stored layout mode and switches to its
        // fragment.
        switchFragment(CommonManager.getInstance().getLayoutMode());
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mPresenter != null) {
            mPresenter.onResume();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mPresenter != null) {
            mPresenter.onStart();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mPresenter != null) {
            mPresenter.onStop();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mPresenter != null) {
            mPresenter.onPause();
        }
    }

    private void initView() {
        mTalkTime = findViewById(R.id.guest_time_title);
        mToolLayout = findViewById(R.id.toolbar_nav);
        mFrameLayout = findViewById(R.id.fragment_layout);
        mHoldLayout = findViewById(R.id.hold_layout);
        mHoldPreView = findViewById(R.id.camera_preview);
        // Each tap passes the opposite of the current state, so taps on the hold preview alternate
        // between showing and hiding the toolbar.
        mHoldPreView.setOnClickListener(v -> appearNavAndTool(!isToolAndNavAppear));
        mHoldTime = findViewById(R.id.hold_time_title);
    }

    private void initFragment() {
        mPipFragment = PipFragment.newInstance();
        mSpeakerFragment = SpeakerFragment.newInstance();
        mGridFragment = GridFragment.newInstance();

        switchFragment(CommonManager.getInstance().getLayoutMode());
    }

    /**
     * Null and every mode other than PIP and SPEAKER map to the grid fragment.
     */
    private BaseFragment getFragment(LayoutMode layoutMode) {
        if (layoutMode != null) {
            switch (layoutMode) {
                case PIP:
                    return mPipFragment;
                case SPEAKER:
                    return mSpeakerFragment;
                default:
                    return mGridFragment;
            }
        }
        return mGridFragment;
    }

    private void switchFragment(LayoutMode layoutMode) {
        // Recorded before the switch so that updateView can measure the time since it.
        mLastSwitchFragmentTime = System.currentTimeMillis();
        BaseFragment currentFragment = getFragment(layoutMode);
        currentFragment.setRenderType(1);
        currentFragment.setContext(this);
        currentFragment.setActivityCallBack(this);
        // The replace that follows removes any other fragment from the container, so the same
        // three instances are reused rather than recreated on each switch.
        if (!currentFragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_layout, currentFragment).commit();
        }
        mBaseFragment = currentFragment;
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_layout, currentFragment).commit();
    }

    private void startCallTime() {
        // A Chronometer shows the time elapsed since its base, so the stored call start keeps the
        // count running from when the call began, not from when this screen opened.
        mTalkTime.setBase(CommonManager.getInstance().getStartCallTime());
        mTalkTime.start();
    }

    private void startHoldTime() {
        mHoldTime.setBase(CommonManager.getInstance().getStartHoldTime());
        mHoldTime.start();
    }

    private void stopHoldTime() {
        mHoldTime.stop();
    }

    public void showLeaveDialog() {
        showTermDialog(v -> {
            if (mPresenter != null) {
                mPresenter.term();
            }
        });
    }

    @Override
    public void appearNavAndTool(boolean isNavAndToolAppear) {
        this.isToolAndNavAppear = isNavAndToolAppear;
        // The presenter's bottom message view is hidden on every toggle, whether the toolbar
        // appears or disappears.
        mPresenter.setBottomMsgViewInvisible();
        if (isToolAndNavAppear) {
            appearView(mToolLayout);
        } else {
            disAppearView(mToolLayout);
        }
    }

    @Override
    public void changeFragment(LayoutMode mode) {
        // The mode is stored globally first because updateFragmentView reads it back from
        // CommonManager instead of taking it as an argument.
        CommonManager.getInstance().setLayoutMode(mode);
        updateFragmentView();
    }

    @Override
    public void finishActivity(boolean isShowMiniWindow) {
        // Video canvases are cleared, with the mini-window flag passed on to CanvasManager, before
        // the activity finishes.
        CanvasManager.getInstance().clearVideoCanvas(isShowMiniWindow);
        finish();
    }

    @Override
    public void updateFragmentView() {
        // Canvases are cleared on every call, even when the switch below is skipped because the
        // presenter is in the background or no fragment has been shown yet.
        CanvasManager.getInstance().clearVideoCanvas(false);
        if (mPresenter != null && !mPresenter.isBackstage()) {
            if (mBaseFragment == null) {
                return;
            }
            LayoutMode layoutMode = CommonManager.getInstance().getLayoutMode();
            JRTCLog.info(TAG, new JRTCLogParam.Builder("C35").content("updateFragmentView layoutMode %s", layoutMode).build());
            switchFragment(layoutMode);
        }
    }

    @Override
    public void updateView() {
        if (mBaseFragment != null) {
            // When the mode has changed, the switch happens now if 2000 ms have passed since the
            // last one; otherwise one message is scheduled for the remaining time, so a switch 500
            // ms ago gives a 1500 ms delay. Further requests during that delay add no message.
            if (mBaseFragment != getFragment(CommonManager.getInstance().getLayoutMode())) {
                long elapsedSinceLastSwitch = System.currentTimeMillis() - mLastSwitchFragmentTime;
                if (elapsedSinceLastSwitch < 2000) {
                    if (!mHandler.hasMessages(SWITCH_FRAGMENT_VIEW)) {
                        mHandler.sendEmptyMessageDelayed(SWITCH_FRAGMENT_VIEW, 2000 - elapsedSinceLastSwitch);
                    }
                } else {
                    updateFragmentView();
                }
            } else if (mBaseFragment != null) {
                // When the mode is unchanged, the current fragment only refreshes its own view.
                mBaseFragment.updateView();
            }
        }
    }

    /**
     * Holds the activity through a weak reference so that a delayed switch message does not keep a
     * finished activity reachable; once the reference is cleared, the message is dropped.
     */
    private static class MyHandler extends Handler {
        WeakReference<TalkActivity> mActivity;

        MyHandler(TalkActivity activity) {
            mActivity = new WeakReference<TalkActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            TalkActivity activity = mActivity.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case SWITCH_FRAGMENT_VIEW:
                    // The mode is read again when the message arrives, so if it changed back
                    // during the delay the current fragment is only refreshed.
                    if (activity.mBaseFragment != activity.getFragment(CommonManager.getInstance().getLayoutMode())) {
                        activity.updateFragmentView();
                    } else if (activity.mBaseFragment != null) {
                        activity.mBaseFragment.updateView();
                    }
                    break;
            }
        }
    }

    //---------------------------hold------------------------------------------------

    @Override
    public void onHeldNotify(boolean result) {
        // On hold, the fragment area is hidden and the emptied preview is filled with the
        // configured large icon if there is one, otherwise with the local camera preview for a
        // video call in which the local participant sends video, and otherwise left blank.
        if (result) {
            mFrameLayout.setVisibility(View.GONE);
            mHoldLayout.setVisibility(View.VISIBLE);
            mHoldPreView.removeAllViews();
            Bitmap videoHoldLargeIcon = CommonManager.getInstance().getCustomConfig().getTalkingConfig().getVideoHoldLargeIcon();
            if (videoHoldLargeIcon != null) {
                ImageView imageView = new ImageView(this);
                imageView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                // Color.parseColor throws IllegalArgumentException if the configured background
                // string is not a color it can parse.
                mHoldLayout.setBackgroundColor(Color.parseColor(CommonManager.getInstance().getCustomConfig().getTalkingConfig().getVideoHoldBackgroundColor()));
                imageView.setImageBitmap(videoHoldLargeIcon);
                mHoldPreView.setGravity(Gravity.CENTER);
                mHoldPreView.addView(imageView);
            } else if (!CommonManager.getInstance().isAudioCall() && CommonManager.getInstance().getMySelfPart().isVideo()) {
                JRTCMediaDeviceVideoCanvas canvas = CanvasManager.getInstance().
                        getVideoCanvas(CommonManager.getInstance().getMySelfPart(), true);
                final SurfaceView surfaceView = (SurfaceView) canvas.getVideoView();
                // Placing the surface on top of the window, as a media overlay, keeps the camera
                // preview visible above the hold panel.
                surfaceView.setZOrderOnTop(true);
                surfaceView.setZOrderMediaOverlay(true);
                surfaceView.getHolder().setFormat(PixelFormat.OPAQUE);
                mHoldPreView.addView(surfaceView);
            }
            startHoldTime();
        } else {
            mHoldPreView.removeAllViews();
            mHoldLayout.setVisibility(View.GONE);
            mFrameLayout.setVisibility(View.VISIBLE);
            stopHoldTime();
        }
        // Both branches end with updateView, which brings the fragment layout in line with the
        // current mode once the panel has changed.
        updateView();
    }

    @Override
    public void changeHoldView(boolean isShowVideo) {
        // The local preview is added only when the local participant sends video; hiding removes
        // every view in the preview container, including an icon.
        if (isShowVideo) {
            if (CommonManager.getInstance().getMySelfPart().isVideo()) {
                JRTCMediaDeviceVideoCanvas canvas = CanvasManager.getInstance().
                        getVideoCanvas(CommonManager.getInstance().getMySelfPart(), true);
                final SurfaceView surfaceView = (SurfaceView) canvas.getVideoView();
                surfaceView.setZOrderOnTop(true);
                surfaceView.setZOrderMediaOverlay(true);
                surfaceView.getHolder().setFormat(PixelFormat.OPAQUE);
                mHoldPreView.addView(surfaceView);
            }
        } else {
            mHoldPreView.removeAllViews();
        }
    }

    @Override
    public void onOnewayVideoRecvNotify(boolean result) {
        // Updates are dropped while the presenter reports it is in the background or before any
        // fragment is shown; the audio, video and volume forwards below use the same guard.
        if (mPresenter != null && !mPresenter.isBackstage() && mBaseFragment != null) {
            updateView();
        }
    }

    @Override
    public void audioChange(JRTCRoomParticipant participant) {
        if (mPresenter != null && !mPresenter.isBackstage() && mBaseFragment != null) {
            mBaseFragment.audioChange(participant);
        }
    }

    @Override
    public void videoChange(JRTCRoomParticipant participant) {
        if (mPresenter != null && !mPresenter.isBackstage() && mBaseFragment != null) {
            mBaseFragment.videoChange(participant);
        }
    }

    @Override
    public void volumeStatusChange(JRTCRoomParticipant participant) {
        if (mPresenter != null && !mPresenter.isBackstage() && mBaseFragment != null) {
            mBaseFragment.volumeStatusChange(participant);
        }
    }

    @Override
    protected void onDestroy() {
        // The pending deferred switch is removed first so the handler cannot switch fragments
        // after the activity is torn down.
        mHandler.removeMessages(SWITCH_FRAGMENT_VIEW);
        mTalkTime.stop();
        mHoldTime.stop();
        mPresenter.onDestroy();
        mBaseFragment.onDestroy();
        mBaseFragment = null;
        super.onDestroy();
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void onBackPressed() {
        showLeaveDialog();
    }

}
