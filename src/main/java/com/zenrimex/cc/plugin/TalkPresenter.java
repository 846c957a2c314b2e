/*
 * Runs the in-call screen of a TalkActivity. It builds the bottom toolbar from the talking config,
 * binds those button views to the common engine, and turns engine events and activity lifecycle
 * calls into UI changes. Most call state is read from the CommonManager singleton, while this
 * presenter keeps its own flags for signing, own screen sharing, being in the background and
 * exiting. Lifecycle hooks restart the camera, forward events to an optional custom view, and
 * switch between the full screen and a mini floating window drawn over other apps. A weakly held
 * Handler runs the 60-second collaboration timeout and a debounced participant refresh, and a
 * small thread pool refreshes the statistics panel every 3 seconds.
 */
package com.zenrimex.cc.plugin;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrimex.jrtcdoodle.JRTCDoodleScrawlView;
import com.zenrimex.rtc.JRTCLog;
import com.zenrimex.rtc.JRTCLogParam;
import com.zenrimex.rtc.JRTCMediaDeviceVideoCanvas;
import com.zenrimex.rtc.JRTCRoomParticipant;
import com.zenrimex.rtc.JRTCVideoSize;
import com.zenrimex.rtc.kit.IJRTCCommonEngine;
import com.zenrimex.rtc.kit.IJRTCCommonEngineCallback;
import com.zenrimex.rtc.kit.JRTCCommonEngine;
import com.zenrimex.rtc.kit.chatwindow.JRTCChatDetailLayout;
import com.zenrimex.rtc.kit.view.IJRTCView;
import com.zenrimex.rtc.kit.view.function.JRTCOnClickStateListener;
import com.zenrimex.rtc.kit.view.function.doodle.JRTCDoodleLayout;
import com.zenrimex.rtc.kit.view.function.doodle.JRTCScrawlView;
import com.zenrimex.rtc.kit.view.function.tap.JRTCCameraView;
import com.zenrimex.rtc.kit.view.function.tap.JRTCChatView;
import com.zenrimex.rtc.kit.view.function.tap.JRTCCollaborationView;
import com.zenrimex.rtc.kit.view.function.tap.JRTCEndView;
import com.zenrimex.rtc.kit.view.function.tap.JRTCFlipView;
import com.zenrimex.rtc.kit.view.function.tap.JRTCLocalRecordView;
import com.zenrimex.rtc.kit.view.function.tap.JRTCMicView;
import com.zenrimex.rtc.kit.view.function.tap.JRTCRemoteRecordView;
import com.zenrimex.rtc.kit.view.function.tap.JRTCScreenShareView;
import com.zenrimex.rtc.kit.view.function.tap.JRTCSpeakerView;
import com.zenrimex.rtc.kit.view.function.window.JRTCMiniCallWindow;
import com.zenrimex.rtc.kit.view.toast.JRTCToastManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ykf.cc.agent.lib.chat.KfAgentMiniChatFragment;
import ykf.cc.im.ui.chat.minichat.MiniChatFragment;

class TalkPresenter<F extends IJRTCCommonEngineCallback> implements Contract.TalkPresenter {
    private static final String TAG = TalkPresenter.class.getSimpleName();

    /**
     * Passed to the JRTCLogParam builder on every log call this class makes; the value is used as
     * it stands.
     */
    String DM = "C35";
    private final TalkActivity mActivity;
    private Contract.TalkView mTalkView;
    private View mCustomView;
    private CustomViewLayout mCustomViewContainer;
    private BottomDrawerLayout mBottomDrawerLayout;
    private JRTCChatDetailLayout<JRTCCommonEngine<F>, F> mBottomMsgLayout;
    private LinearLayout mTipLayout;
    private JRTCDoodleLayout mDoodleLayout;
    private FrameLayout mViewDoodleLayer;
    private ConstraintLayout mSignLayout;
    private TextView mTextCancelSign;
    private TextView mTextCleanSign;
    private TextView mTextConfirmSign;
    /**
     * Set by a sign request or by opening the in-layout sign pad. While it is true, the start of
     * our own screen share is sent to showSignView instead of the normal sharing UI. It is cleared
     * when the sign is confirmed or cancelled, when screen-share permission is refused, or when
     * sharing ends.
     */
    private boolean isSign;
    private ConstraintLayout mTopLayout;
    private TextView mGuestName;
    private ImageView mImgMore;
    private ImageView mImgWindow;
    private ImageView mImgSvc;
    private FloatWindowLayout mFloatWindowLayout;
    private JRTCRoomParticipant mFloatWindowParticipant;
    private JRTCCameraView<JRTCCommonEngine<F>, F> mCameraView;
    private JRTCMicView<JRTCCommonEngine<F>, F> mMicView;
    private JRTCFlipView<JRTCCommonEngine<F>, F> mFlipView;
    private JRTCCollaborationView<JRTCCommonEngine<F>, F> mCollaborationView;
    private JRTCScreenShareView<JRTCCommonEngine<F>, F> mShareScreenView;
    private JRTCRemoteRecordView<JRTCCommonEngine<F>, F> remoteRecordView;
    private JRTCEndView<JRTCCommonEngine<F>, F> mEndView;
    private ProgressBarDialog mProgressBarDialog;
    /**
     * True only while this side is the one sharing its screen. updateShareScreenView skips the
     * full view refresh while it is set.
     */
    private boolean isSelfShareScreen = false;
    private LinearLayout mLayoutStatistics;
    private GestureDetector mGestureDetector;
    /**
     * The repeating statistics refresh. It is null whenever no refresh is scheduled, so the cancel
     * paths check it before using it.
     */
    private ScheduledFuture<?> mStatisticsScheduled;
    private ScheduledThreadPoolExecutor mScheduledExecutor;
    private TextView mTextStatistics;
    /**
     * Selects the statistics tab to show: 0 participants, 1 config, 2 network, 3 transport, as
     * mapped in updateStatistics. It starts at 0 to match item1, which is highlighted at
     * registration.
     */
    private int statisticsFlag = 0;
    private TextView item1;
    private TextView item2;
    private TextView item3;
    private TextView item4;
    /**
     * Set in onStop and cleared in onResume or onDestroy. It controls whether a camera error is
     * remembered and whether onResume redraws the talk view.
     */
    private boolean isBackstage;

    /**
     * Needs registerCustomConfig to have looked up mBottomMsgLayout first. Before that the field
     * is null.
     */
    public void setBottomMsgViewInvisible() {
        mBottomMsgLayout.setVisibility(View.GONE);
    }

    /**
     * Recorded only while the screen is in the background, so onStart can tell a failed camera
     * apart from a normal return.
     */
    private boolean isCameraError;
    /**
     * Every toolbar view in the order it was created, plus the bottom message layout when a chat
     * button exists. The same list is bound to the engine in initGroupViewState and unbound in
     * onDestroy.
     */
    private final List<IJRTCView<JRTCCommonEngine<F>, F>> mViewList = new ArrayList<>();
    /**
     * Set by exit() so that the onStop that follows the finish does not open the floating window
     * for a call that is ending.
     */
    boolean mExitFlag = false;
    private final int connectTime = 60000;// 协作请求超时时间（毫秒）
    /**
     * Message codes for mHandler. CONNECT_TIMEOUT is queued with connectTime as its delay.
     * CHANGE_MEMBER carries the debounced participant refresh.
     */
    private final static int CONNECT_TIMEOUT = 0;
    private final static int CHANGE_MEMBER = 1;
    /**
     * Created in the constructor, so it is bound to the looper of the thread that builds the
     * presenter. MyHandler reads presenter state through activity.mPresenter, not through this
     * field.
     */
    private final Handler mHandler;

    /**
     * The user who asked for the signature. It is passed back with every sign result and to
     * SignActivity.
     */
    private String fromSignUserId;

    /**
     * Audio focus is requested before the engine check. Without an engine the activity is asked to
     * finish, but the constructor still completes, so lifecycle calls may follow.
     */
    public TalkPresenter(TalkActivity activity) {
        mActivity = activity;
        mHandler = new MyHandler(activity);
        CommonManager.getInstance().requestAudioFocus(activity);

        if (CommonManager.getInstance().getEngine() == null) {
            activity.finish();
        }
    }

    @Override
    public void onCreate() {
        // Two pool threads serve the statistics refresh. The 5-second keep-alive together with
        // core thread timeout lets idle threads exit while the panel is closed.
        mScheduledExecutor = new ScheduledThreadPoolExecutor(2);
        mScheduledExecutor.setKeepAliveTime(5, TimeUnit.SECONDS);
        mScheduledExecutor.allowCoreThreadTimeOut(true);

        mCustomViewContainer = mActivity.findViewById(R.id.guest_layer);
        // The container is emptied first so a repeated onCreate, or the identical setup in
        // initView, does not stack a second copy of the custom view.
        mCustomViewContainer.removeAllViews();
        mCustomView = CommonManager.getInstance().getCustomConfig().getTalkingConfig().getCustomView();
        if (mCustomView != null) {
            mCustomViewContainer.addView(mCustomView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        // A custom view that is a JCCIBaseView gets each lifecycle callback forwarded from the
        // matching presenter method.
        if (mCustomView != null && (mCustomView instanceof JCCIBaseView)) {
            ((JCCIBaseView) mCustomView).onCreate();
        }
    }

    @Override
    public void onStart() {
        if (mCustomView != null && mCustomView instanceof JCCIBaseView) {
            ((JCCIBaseView) mCustomView).onStart();
        }

        // After a camera error recorded in the background, the camera is only started. Otherwise
        // it is stopped and started again so capture resumes on a fresh start whenever the screen
        // comes back.
        if (isCameraError) {
            CommonManager.getInstance().getEngine().startCamera();
            isCameraError = false;
        } else {
            CommonManager.getInstance().getEngine().stopCamera();
            CommonManager.getInstance().getEngine().startCamera();
        }
    }

    @Override
    public void onResume() {
        if (isBackstage) { // 切换后台回来重连
            isBackstage = false;
            if (mTalkView != null) {
                mTalkView.updateView();
            }
        }
        if (mCustomView != null && (mCustomView instanceof JCCIBaseView)) {
            ((JCCIBaseView) mCustomView).onResume();
        }
        // Coming back to the full screen ends the floating window. Its timer stops, the window and
        // its participant are dropped so the next getShowFloatView builds them anew, and the mini
        // call window is dismissed.
        if (mFloatWindowLayout != null) {
            mFloatWindowLayout.stopTime();
            mFloatWindowLayout = null;
        }
        if (mFloatWindowParticipant != null) {
            mFloatWindowParticipant = null;
        }
        JRTCMiniCallWindow.getInstance(mActivity).dismiss();

        // Our own share restores its overlays. During collaboration the doodle window is shown
        // unless sharing is suspended; plain sharing shows the scrawl view when the doodle button
        // is configured. Each branch also puts the share and collaboration buttons back into their
        // sharing states.
        if (CommonManager.getInstance().isSelfShareScreen()) {
            if (!SettingsCompat.canDrawOverlays(mActivity)) {
                DialogUtils.showDrawOverlayDoodleDialog(mActivity);
                // Without overlay permission the method returns here, so the held-call and
                // audio-call refresh below is skipped for this resume.
                return;
            } else {
                if (CommonManager.getInstance().isCollaboration()) {
                    JRTCLog.info(TAG, new JRTCLogParam.Builder(DM).content("onResume self collaboration sharing").build());
                    if (!CommonManager.getInstance().isSuspendScreenShare()) {
                        JRTCDoodleScrawlView.getInstance(mActivity).show();
                    }

                    // With both buttons present, the share button shows the end-share float and
                    // the collaboration button is marked active. With only one of them, that one
                    // takes over the end-share float.
                    if (mShareScreenView != null && mCollaborationView != null) {
                        mShareScreenView.showEndShareFloatView();
                        mShareScreenView.setScreenShareViewState(0);
                        mCollaborationView.changeViewState(true, 2);
                    } else {
                        if (mShareScreenView != null) {
                            mShareScreenView.setScreenShareViewState(0);
                        }
                        if (mCollaborationView != null) {
                            mCollaborationView.showEndShareFloatView();
                            mCollaborationView.changeViewState(true, 2);
                        }
                    }
                } else {
                    JRTCLog.info(TAG, new JRTCLogParam.Builder(DM).content("onResume self screen sharing").build());
                    if (CommonManager.getInstance().getCustomConfig().getTalkingConfig().isShowDoodleButton()) {
                        JRTCScrawlView.getInstance(mActivity).show();
                    }

                    if (mCollaborationView != null) {
                        mCollaborationView.changeViewState(false, 0);
                    }

                    if (mShareScreenView != null) {
                        mShareScreenView.showEndShareFloatView();
                    }
                }
            }
        } else if (CommonManager.getInstance().isShareScreen()) {
            JRTCLog.info(TAG, new JRTCLogParam.Builder(DM).content("onResume remote screen sharing").build());
            if (mShareScreenView != null) {
                mShareScreenView.setScreenShareViewState(0);
            }

            if (mCollaborationView != null) {
                mCollaborationView.changeViewState(false, 0);
            }
        }
        // A held call tells the view to show the hold state. Otherwise, an audio call redraws the
        // view and the camera button from the local participant's state.
        if (CommonManager.getInstance().isHeldCall()) {
            mTalkView.onHeldNotify(true);
        } else {
            if (CommonManager.getInstance().isAudioCall()) {
                setAudioCall();
                changeCameraViewState();
            }
        }
    }

    @Override
    public void onStop() {
        if (mCustomView != null && (mCustomView instanceof JCCIBaseView)) {
            ((JCCIBaseView) mCustomView).onStop();
        }

        // Marked as background before the check, so onResume redraws later. The floating window
        // opens only for a live call that is not exiting and only when overlays may be drawn;
        // otherwise nothing is shown while the app is in the background.
        isBackstage = true;
        if (CommonManager.getInstance().isTalking()) {
            //判断是否需要显示悬浮框
            if (!mExitFlag) {
                if (SettingsCompat.canDrawOverlays(mActivity)) {
                    //展示悬浮框
                    startFloatWindow();
                }
            }
        }
    }

    @Override
    public void onPause() {
        if (mCustomView != null && (mCustomView instanceof JCCIBaseView)) {
            ((JCCIBaseView) mCustomView).onPause();
        }
    }

    @Override
    public void onDestroy() {
        if (mCustomView != null && (mCustomView instanceof JCCIBaseView)) {
            ((JCCIBaseView) mCustomView).onDestroy();
        }

        // The toolbar views are unbound from the engine only while an engine still exists.
        // mCameraView is dropped so later camera-state calls do nothing.
        if (CommonManager.getInstance().getEngine() != null) {
            CommonManager<F, JRTCCommonEngine<F>, JCCCommonCallback> commonManager = CommonManager.getInstance();
            IJRTCCommonEngine<F> mEngine = commonManager.getEngine();
            mEngine.unBind(mViewList);
            mCameraView = null;
        }

        if (mCustomView != null) {
            mCustomViewContainer.removeAllViews();
            mCustomView = null;
        }

        // Both pending messages are removed so a queued timeout or member refresh cannot reach a
        // destroyed screen.
        if (mHandler != null) {
            mHandler.removeMessages(CONNECT_TIMEOUT);
            mHandler.removeMessages(CHANGE_MEMBER);
        }

        isBackstage = false;

        // The statistics refresh stops with the screen, so a later exit() (the call ending while
        // minimized) finds no task. The pool is shut down, which also drops the cancelled task.
        if (mStatisticsScheduled != null) {
            mStatisticsScheduled.cancel(true);
            mStatisticsScheduled = null;
        }
        mScheduledExecutor.shutdown();
        mScheduledExecutor = null;
    }

    @Override
    public void initView() {
        // Repeats the custom-view setup from onCreate; removeAllViews keeps only one copy in the
        // container. The chat fragment is added only when the manager is a RoomManager with chat
        // enabled.
        mCustomViewContainer = mActivity.findViewById(R.id.guest_layer);
        mCustomViewContainer.removeAllViews();
        mCustomView = CommonManager.getInstance().getCustomConfig().getTalkingConfig().getCustomView();
        if (mCustomView != null) {
            mCustomViewContainer.addView(mCustomView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }

        CommonManager<?, ?, ?> manager = RoomManager.getInstance();
        if (manager instanceof RoomManager && ((RoomManager) manager).enableShowChat()) {
            addChatFragment();
        }
    }

    public void addChatFragment() {
        FragmentManager manager = mActivity.getSupportFragmentManager();
        // The fragment is looked up by the fixed tag "videoChatFragment". An existing fragment is
        // kept when its type matches the current role, agent or not, and is removed otherwise.
        // Both commits are synchronous and allowed after state has been saved, so the new fragment
        // exists when the method returns.
        Fragment fragment = manager.findFragmentByTag("videoChatFragment");

        boolean isAgent = ((RoomManager) RoomManager.getInstance()).isAgent();
        if (fragment != null) {
            if (isAgent && (fragment instanceof KfAgentMiniChatFragment)) {
                return;
            } else if (!isAgent && (fragment instanceof MiniChatFragment)) {
                return;
            }

            manager.beginTransaction().remove(fragment).commitNowAllowingStateLoss();
            fragment = null;
        }

        if (isAgent) {
            fragment = KfAgentMiniChatFragment.newInstance();
            manager.beginTransaction().replace(R.id.chat_fragment_container, fragment, "videoChatFragment").commitNowAllowingStateLoss();
        } else {
            fragment = MiniChatFragment.newInstance();
            manager.beginTransaction().replace(R.id.chat_fragment_container, fragment, "videoChatFragment").commitNowAllowingStateLoss();
        }
    }

    @Override
    public void registerButton() {

        // All views are looked up before the three register calls, because each of those calls
        // uses these fields. registerCustomConfig also needs mBottomDrawerLayout, mTipLayout and
        // mTopLayout to exist before it adds buttons.
        mBottomDrawerLayout = mActivity.findViewById(R.id.bottom_drawer_box);
        mTipLayout = mActivity.findViewById(R.id.tip_layout);
        mSignLayout = mActivity.findViewById(R.id.sign_layout);
        mViewDoodleLayer = mActivity.findViewById(R.id.view_doodle_layer);
        mTextCancelSign = mActivity.findViewById(R.id.sign_cancel);
        mTextCleanSign = mActivity.findViewById(R.id.clean_doodle);
        mTextConfirmSign = mActivity.findViewById(R.id.confirm_doodle);
        mImgMore = mActivity.findViewById(R.id.config_more);
        mImgWindow = mActivity.findViewById(R.id.minWindows);
        mImgSvc = mActivity.findViewById(R.id.config_svc);
        mGuestName = mActivity.findViewById(R.id.guest_name);
        mTopLayout = mActivity.findViewById(R.id.guest_toolbar);


        registerCustomConfig();
        registerClick();
        registerStatisticsLayout();
    }


    @Override
    public void term() {
        JCCTalkingConfig config = CommonManager.getInstance().getCustomConfig().getTalkingConfig();
        // With auto-close configured, remote recording is switched off when the engine reports
        // record state 2. This is done before CommonManager.term() so the engine can still be
        // reached.
        if (config.isAutoCloseRemoteRecord()) {
            if (CommonManager.getInstance().getEngine().getRemoteRecordState() == 2) {
                CommonManager.getInstance().getEngine().enableRemoteRecord(false, null);
            }
        }
        // term() ends the call in the manager and then runs the same UI shutdown as exit().
        CommonManager.getInstance().term();
        exit();
    }

    @Override
    public void exit() {
        // The mini window is closed and the statistics refresh cancelled before the activity is
        // finished. mExitFlag is set before finishActivity, so the onStop that follows does not
        // reopen a floating window.
        if (JRTCMiniCallWindow.getInstance(mActivity).isShowing()) {
            JRTCMiniCallWindow.getInstance(mActivity).dismiss();
        }
        if (mStatisticsScheduled != null) {
            mStatisticsScheduled.cancel(true);
            mStatisticsScheduled = null;
            mScheduledExecutor.shutdown();
        }
        mExitFlag = true;
        mTalkView.finishActivity(false);
    }

    @Override
    public void attachView(Contract.TalkView view) {
        mTalkView = view;
    }

    @Override
    public void detachView() {

    }

    @Override
    public void checkSuccessPermission() {

    }

    @Override
    public void checkFailPermission() {
        term();
    }

    public void showExitDialog() {
        if (JRTCMiniCallWindow.getInstance(mActivity).isShowing()) {
            // 在悬浮框里不能弹出 disconnect dialog
            JRTCMiniCallWindow.getInstance(mActivity).dismiss();
            // With the mini window showing, the notice is shown by a separate TipsDialogActivity
            // started with the new-task flag, not by a dialog on this screen.
            Intent intent = new Intent();
            intent.setClass(mActivity, TipsDialogActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mActivity.startActivity(intent);
        } else {
            // The dialog cannot be dismissed by back or outside taps. Its only button stops the
            // statistics refresh and finishes the activity, and the call is not terminated here.
            CommonDialog.builder(mActivity, mActivity.getResources().getString(R.string.guest_other_login))
                    .cancelable(false)
                    .button(mActivity.getResources().getString(R.string.guest_me_know))
                    .confirmClick((result, dia) -> {
                        dia.dismiss();
                        if (mStatisticsScheduled != null) {
                            mStatisticsScheduled.cancel(true);
                            mStatisticsScheduled = null;
                            mScheduledExecutor.shutdown();
                        }
                        mActivity.finish();
                    })
                    .build();
        }
    }

    private void registerCustomConfig() {
        JCCTalkingConfig config = CommonManager.getInstance().getCustomConfig().getTalkingConfig();

        mGuestName.setText(config.getTitle());

        // An empty toolbar background falls back to a fixed color. Any other value goes through
        // Color.parseColor, which throws for a string it cannot parse.
        GradientDrawable gradientDrawable = new GradientDrawable();
        if (TextUtils.isEmpty(config.getToolBarBackground())) {
            gradientDrawable.setColor(Color.parseColor("#f2202224"));
        } else {
            gradientDrawable.setColor(Color.parseColor(config.getToolBarBackground()));
        }
        // More than four buttons give the drawer rounded top corners of 10 dp; the first four
        // radii are the top-left and top-right x/y pairs and the bottom ones stay 0. Four or fewer
        // buttons get square corners.
        if (config.getToolBarButtons().length > 4) {
            float[] radius = new float[]{JPTool.dip2px(mActivity, 10), JPTool.dip2px(mActivity, 10), JPTool.dip2px(mActivity, 10), JPTool.dip2px(mActivity, 10),
                    0, 0, 0, 0};
            gradientDrawable.setCornerRadii(radius);
        } else {
            gradientDrawable.setCornerRadius(0f);
        }

        mBottomDrawerLayout.setBackground(gradientDrawable);


        if (TextUtils.isEmpty(config.getTopBarBackground())) {
            mTopLayout.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.transparent));
        } else {
            mTopLayout.setBackgroundColor(Color.parseColor(config.getTopBarBackground()));
        }


        if (config.isShowStatistic()) {
            mImgMore.setVisibility(View.VISIBLE);
        } else {
            mImgMore.setVisibility(View.GONE);
        }

        if (config.isShowMinimized()) {
            mImgWindow.setVisibility(View.VISIBLE);
        } else {
            mImgWindow.setVisibility(View.GONE);
        }

        if (config.isShowCancelSign()) {
            mTextCancelSign.setVisibility(View.VISIBLE);
        } else {
            mTextCancelSign.setVisibility(View.GONE);
        }
        // Looked up before the button loop because the chat button hands this layout to its view
        // and adds it to mViewList.
        mBottomMsgLayout = mActivity.findViewById(R.id.plugin_bottom_msg_layout);

        JRTCToastManager.getInstance().setTipLayout(mTipLayout);
        JCCTalkingConfig.JCCToolBarButtons[] buttons = config.getToolBarButtons();


        // Buttons are created in config order. A button type that appears twice adds two views,
        // and the typed field keeps only the last one. A type not listed here adds nothing, yet it
        // is still counted by buttons.length below.
        for (JCCTalkingConfig.JCCToolBarButtons button : buttons) {
            if (button == JCCTalkingConfig.JCCToolBarButtons.JCCEndButton) {
                mEndView = new JRTCEndView<JRTCCommonEngine<F>, F>(mActivity);
                mBottomDrawerLayout.addView(mEndView);
                mViewList.add(mEndView);
            } else if (button == JCCTalkingConfig.JCCToolBarButtons.JCCCameraButton) {
                mCameraView = new JRTCCameraView<JRTCCommonEngine<F>, F>(mActivity);
                mBottomDrawerLayout.addView(mCameraView);
                mViewList.add(mCameraView);
            } else if (button == JCCTalkingConfig.JCCToolBarButtons.JCCSpeakerButton) {
                JRTCSpeakerView<JRTCCommonEngine<F>, F> mSpeakerView = new JRTCSpeakerView<JRTCCommonEngine<F>, F>(mActivity);
                mBottomDrawerLayout.addView(mSpeakerView);
                mViewList.add(mSpeakerView);
            } else if (button == JCCTalkingConfig.JCCToolBarButtons.JCCMicButton) {
                mMicView = new JRTCMicView<JRTCCommonEngine<F>, F>(mActivity);
                mBottomDrawerLayout.addView(mMicView);
                mViewList.add(mMicView);
            } else if (button == JCCTalkingConfig.JCCToolBarButtons.JCCFlipButton) {
                mFlipView = new JRTCFlipView<JRTCCommonEngine<F>, F>(mActivity);
                mBottomDrawerLayout.addView(mFlipView);
                mViewList.add(mFlipView);
            } else if (button == JCCTalkingConfig.JCCToolBarButtons.JCCScreenShareButton) {
                mShareScreenView = new JRTCScreenShareView<>(mActivity);
                mBottomDrawerLayout.addView(mShareScreenView);
                mViewList.add(mShareScreenView);
            } else if (button == JCCTalkingConfig.JCCToolBarButtons.JCCChatButton) {
                JRTCChatView<JRTCCommonEngine<F>, F> mChatView = new JRTCChatView<>(mActivity);
                mBottomDrawerLayout.addView(mChatView);
                mViewList.add(mChatView);

                // The chat view opens the bottom message layout. That layout joins mViewList so
                // the engine binds it together with the buttons.
                mChatView.setBottomMsgView(mBottomMsgLayout);
                mViewList.add(mBottomMsgLayout);
            } else if (button == JCCTalkingConfig.JCCToolBarButtons.JCCLocalRecordButton) {
                JRTCLocalRecordView<JRTCCommonEngine<F>, F> mLocalRecordView = new JRTCLocalRecordView<>(mActivity);
                mLocalRecordView.setRecordPath(CommonManager.instance.mLocalRecordFilepath);
                mBottomDrawerLayout.addView(mLocalRecordView);
                mViewList.add(mLocalRecordView);
            } else if (button == JCCTalkingConfig.JCCToolBarButtons.JCCCollaborationButton) {
                mCollaborationView = new JRTCCollaborationView<JRTCCommonEngine<F>, F>(mActivity);
                // The collaboration button starts in state 3 and inactive. updateShareScreenView
                // and onResume later move it to 0, 2 or 3 as sharing changes.
                mCollaborationView.changeViewState(false, 3);
                mCollaborationView.setOnClickListener(() -> {
                    // While we are being remotely controlled, the button offers to stop
                    // collaboration. Otherwise it asks permission to collaborate: a guest requests
                    // control directly, and other roles first pick a participant.
                    if (CommonManager.getInstance().getControlledState() == RemoteControlManager.State_Controlled) {
                        CommonDialog.builder(mActivity, mActivity.getResources().getString(R.string.guest_stop_remote_msg))
                                .title(mActivity.getResources().getString(R.string.guest_stop_remote_tip))
                                .button(mActivity.getResources().getString(R.string.guest_ok), mActivity.getResources().getString(R.string.guest_cancel))
                                .cancelClick(Dialog::dismiss)
                                .confirmClick((result, dia) -> {
                                    dia.dismiss();
                                    CommonManager.getInstance().closeCollaboration();
                                })
                                .build();
                    } else {
                        CommonDialog.builder(mActivity, mActivity.getResources().getString(R.string.guest_remote_dialog_msg))
                                .title(mActivity.getResources().getString(R.string.guest_remote_dialog_tip, CommonManager.getInstance().getEngine().getAppName()))
                                .cancelable(false)
                                .button(mActivity.getResources().getString(R.string.guest_allow), mActivity.getResources().getString(R.string.guest_refuse))
                                .cancelClick(Dialog::dismiss)
                                .confirmClick((result, dia) -> {
                                    dia.dismiss();
                                    // The progress dialog is created only if none is open, and the
                                    // timeout is queued only if none is pending. Repeated clicks
                                    // therefore neither stack dialogs nor restart the 60-second
                                    // countdown.
                                    if (CommonManager.startMode == CommonManager.START_MODE_GUEST) {
                                        CommonManager.getInstance().requestControlled();
                                        if (mProgressBarDialog == null) {
                                            mProgressBarDialog = new ProgressBarDialog(mActivity);
                                            mProgressBarDialog.show();
                                            if (!mHandler.hasMessages(CONNECT_TIMEOUT)) {
                                                mHandler.sendEmptyMessageDelayed(CONNECT_TIMEOUT, connectTime);
                                            }
                                        }
                                    } else {
                                        showParticipantsDialog(mActivity);
                                    }
                                })
                                .build();
                    }

                });
                mBottomDrawerLayout.addView(mCollaborationView);
                mViewList.add(mCollaborationView);
            } else if (button == JCCTalkingConfig.JCCToolBarButtons.JCCRemoteRecordButton) {
                remoteRecordView = new JRTCRemoteRecordView<JRTCCommonEngine<F>, F>(mActivity);
                mBottomDrawerLayout.addView(remoteRecordView);
                mViewList.add(remoteRecordView);
            }
        }

        // The child count is the number of configured buttons, and the visible count is capped at
        // 4. For example, 6 buttons give setChildCount(6) and setChildNum(4), and 0 buttons hide
        // the drawer entirely.
        mBottomDrawerLayout.setFullShow(CommonManager.getInstance().getCustomConfig().getTalkingConfig().isFullDisplayFunctionLayout());
        mBottomDrawerLayout.setChildCount(buttons.length);

        if (buttons.length == 0) {
            mBottomDrawerLayout.setVisibility(View.GONE);
        } else {
            mBottomDrawerLayout.setChildNum(Math.min(buttons.length, 4));
        }

        // Runs last because binding and the button states need every view in mViewList to have
        // been created.
        initGroupViewState();
    }

    public boolean isBackstage() {
        return isBackstage;
    }

    /**
     * Debounces participant changes. Each call restarts a 2-second delay, and the fifth call since
     * the last refresh sends CHANGE_MEMBER at once. For example, four changes 1 second apart
     * refresh 2 seconds after the fourth, while a fifth change arriving within that window
     * refreshes immediately. The handler then resets the count to 0.
     */
    public void changeMember() {
        mChangeMemberIndex++;
        mHandler.removeMessages(CHANGE_MEMBER);
        if (mChangeMemberIndex >= 5) { //替换
            mHandler.sendEmptyMessage(CHANGE_MEMBER);
        } else if (!mHandler.hasMessages(CHANGE_MEMBER)) {
            mHandler.sendEmptyMessageDelayed(CHANGE_MEMBER, 2000);
        }
    }

    /**
     * Static, with only a weak reference to the activity, so a message queued for up to 60 seconds
     * does not keep a finished activity alive. The presenter is reached through
     * activity.mPresenter each time a message arrives.
     */
    private static class MyHandler extends Handler {
        WeakReference<TalkActivity> activityWeakReference;

        MyHandler(TalkActivity activity) {
            activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            TalkActivity activity = activityWeakReference.get();
            // Messages arriving after the activity is collected, or before it has a presenter, are
            // dropped.
            if (activity != null && activity.mPresenter != null) {
                TalkPresenter presenter = activity.mPresenter;
                switch (msg.what) {
                    // The collaboration request timed out. The wait dialog is closed,
                    // collaboration is closed and a connection-failure toast is shown.
                    // updateShareScreenView and sessionClose remove this message when the request
                    // succeeds or the session closes first.
                    case CONNECT_TIMEOUT:
                        if (presenter.mProgressBarDialog != null) {
                            presenter.mProgressBarDialog.dismiss();
                            presenter.mProgressBarDialog = null;
                        }
                        CommonManager.getInstance().closeCollaboration();
                        JRTCToastManager.getInstance().showMessage(activity, activity.getString(R.string.guest_share_connect_fail));
                        break;
                    // Resets the debounce count before redrawing, so the next five changes are
                    // counted afresh.
                    case CHANGE_MEMBER:
                        presenter.mChangeMemberIndex = 0;
                        presenter.mTalkView.updateView();
                        break;
                }
            }
        }
    }

    /**
     * Counts changeMember calls since the last CHANGE_MEMBER refresh.
     */
    private int mChangeMemberIndex = 0;

    /**
     * Binds every created toolbar view to the engine, then syncs the camera and mic buttons with
     * the local participant. changeFlipViewState links the flip button to the camera button, and
     * the end button's click handler is installed last.
     */
    private void initGroupViewState() {
        CommonManager<F, JRTCCommonEngine<F>, JCCCommonCallback> commonManager = CommonManager.getInstance();
        IJRTCCommonEngine<F> mEngine = commonManager.getEngine();
        mEngine.bind(mViewList);

        changeCameraViewState();

        changeMicViewState();
        changeFlipViewState();

        clickEndView();
    }

    /**
     * The clean and confirm actions ask for confirmation first and do nothing until the sign pad
     * exists. The cancel-sign action calls mDoodleLayout directly, so it is meant for use while
     * the pad exists.
     */
    private void registerClick() {
        mTextCleanSign.setOnClickListener(v -> {
            if (mDoodleLayout != null) {
                showSignAlertDialog(mActivity.getResources().getString(R.string.guest_sign_again), R.id.clean_doodle);
            }
        });
        mTextConfirmSign.setOnClickListener(v -> {
            if (mDoodleLayout != null) {
                showSignAlertDialog(mActivity.getResources().getString(R.string.guest_sign_finish), R.id.confirm_doodle);
            }
        });
        // Cancel-sign clears the pad here; the doodle layout then reports onWillCleanDoodle, which
        // opens the exit-sign confirmation.
        mTextCancelSign.setOnClickListener(v -> mDoodleLayout.cleanDoodleLayout());

        mImgMore.setOnClickListener(v -> showConfigDialog());

        mImgWindow.setOnClickListener(v -> miniTalkingWindow());
        mImgSvc.setOnClickListener(view -> {
            List<JRTCVideoSize> videoSizes = CommonManager.getInstance().getSupportVideoSizes();
            showSvcDialog(mActivity, videoSizes);
        });

    }

    /**
     * The mic and camera buttons take their state from the local participant; nothing happens when
     * the button is not configured.
     */
    public void changeMicViewState() {
        if (mMicView != null) {
            mMicView.changeViewState(CommonManager.getInstance().getMySelfPart());
        }
    }

    public void changeCameraViewState() {
        if (mCameraView != null) {
            mCameraView.changeViewState(CommonManager.getInstance().getMySelfPart());
        }
    }

    /**
     * The flip button is linked only when both the flip and camera buttons are configured.
     */
    private void changeFlipViewState() {
        if (mFlipView != null && mCameraView != null) {
            mCameraView.setFlipView(mFlipView);
        }
    }

    private void clickEndView() {
        if (mEndView != null) {
            mEndView.setOnClickListener(view -> {
                // The leave dialog opens only when clickEvent(TALK_END_CLICK) returns false.
                boolean isClickView = CommonManager.getInstance().clickEvent(JCCConstants.TALK_END_CLICK);
                if (!isClickView) {
                    mActivity.showLeaveDialog();
                }
            });
        }
    }

    /**
     * Picks one tip for the floating window by priority: net status 0 shows reconnecting, then a
     * held call, then net status 1 or 2 shows poor network, then our own share shows the
     * configured tip or the default sharing text. Any other case clears the tip.
     */
    public void changeTvTips() {
        if (mFloatWindowLayout != null && mFloatWindowParticipant != null) {
            if (mFloatWindowParticipant.getNetStatus() == 0) {
                mFloatWindowLayout.changeTvTips(mActivity.getResources().getString(R.string.guest_reconnecting));
            } else {
                if (CommonManager.getInstance().isHeldCall()) {
                    mFloatWindowLayout.changeTvTips(mActivity.getResources().getString(R.string.guest_call_holding));
                } else {
                    if (mFloatWindowParticipant.getNetStatus() == 1 || mFloatWindowParticipant.getNetStatus() == 2) {
                        mFloatWindowLayout.changeTvTips(mActivity.getResources().getString(R.string.guest_poor_network));
                    } else {
                        if (CommonManager.getInstance().isSelfShareScreen()) {
                            String tip = CommonManager.getInstance().getCustomConfig().getTalkingConfig().getMiniScreenShareTip();
                            if (TextUtils.isEmpty(tip)) {
                                mFloatWindowLayout.changeTvTips(mActivity.getResources().getString(R.string.guest_screen_sharing));
                            } else {
                                mFloatWindowLayout.changeTvTips(tip);
                            }
                        } else {
                            mFloatWindowLayout.changeTvTips("");
                        }
                    }
                }
            }
        }
    }

    /**
     * Our own screen share is stopped when a share stream id exists. Any pending collaboration
     * timeout and its wait dialog are cleared so the timeout toast cannot appear after the session
     * is gone.
     */
    public void sessionClose() {
        if (!TextUtils.isEmpty(CommonManager.getInstance().getShareStreamId())) {
            CommonManager.getInstance().getEngine().enableScreenShare(false);
        }
        if (mHandler.hasMessages(CONNECT_TIMEOUT)) {
            mHandler.removeMessages(CONNECT_TIMEOUT);
        }
        if (mProgressBarDialog != null) {
            mProgressBarDialog.dismiss();
            mProgressBarDialog = null;
        }
    }

    /**
     * The message text depends on the direction of control. The dialog cannot be cancelled, so the
     * user must answer; either button sends acceptInvite with the same user id, true for agree and
     * false for reject.
     */
    public void showRecvInvite(RemoteControlManager mRemoteControlManager, String fromUserId, boolean isControlled) {

        String content;
        if (isControlled) {
            content = fromUserId + "想控制您的屏幕，是否接受?";
        } else {
            content = fromUserId + "想邀请您控制他的屏幕，是否接受?";
        }
        CommonDialog.builder(mActivity, content)
                .title(mActivity.getResources().getString(R.string.guest_remote_invite))
                .cancelable(false)
                .button(mActivity.getResources().getString(R.string.guest_agree), mActivity.getResources().getString(R.string.guest_reject))
                .cancelClick(dia -> {
                    dia.dismiss();
                    mRemoteControlManager.acceptInvite(false, fromUserId);
                })
                .confirmClick((result, dia) -> {
                    dia.dismiss();
                    mRemoteControlManager.acceptInvite(true, fromUserId);
                })
                .build();
    }

    public void updateRemoteRecordState() {
        if (remoteRecordView != null) {
            remoteRecordView.updateRecordView();
        }
    }

    /**
     * Only errors raised while in the background are remembered, for onStart. Errors in the
     * foreground change nothing here.
     */
    public void onVideoError(int errorType, String error) {
        if (isBackstage) {
            isCameraError = true;
        }
    }

    /**
     * Routes share start and stop events. Our own start goes to the sign view during a sign, and
     * otherwise sets up the collaboration or plain-share overlays. A remote start marks sharing as
     * not ours and disables our share button, and a stop tears the overlays down.
     */
    public void updateShareScreenView(boolean isShareScreen, boolean isSelf) {

        // The sign view opens instead of the sharing UI and the method returns early, so the view
        // refresh at the end is skipped as well.
        if (isShareScreen && isSelf && isSign) {
            showSignView();
            return;
        }
        JRTCLog.info(TAG, new JRTCLogParam.Builder(DM).content("updateShareScreenView isShareScreen=%b.isSelf=%b", isShareScreen, isSelf).build());
        if (isShareScreen) {

            if (isSelf) {
                isSelfShareScreen = true;
                // Overlays need draw-over-apps permission. Without it only the permission dialog
                // is shown, and isSelfShareScreen stays true, so no refresh follows.
                if (SettingsCompat.canDrawOverlays(mActivity)) {
                    if (CommonManager.getInstance().isCollaboration()) {
                        JRTCLog.info(TAG, new JRTCLogParam.Builder(DM).content("updateShareScreenView self start collaborative sharing").build());
                        if (!CommonManager.instance.isSuspendScreenShare()) {
                            JRTCDoodleScrawlView.getInstance(mActivity).show();
                        } else {
                            JRTCDoodleScrawlView.getInstance(mActivity).dismiss();
                        }
                        if (mProgressBarDialog != null) {
                            mProgressBarDialog.dismiss();
                            mProgressBarDialog = null;
                        }
                        if (mHandler.hasMessages(CONNECT_TIMEOUT)) {
                            mHandler.removeMessages(CONNECT_TIMEOUT);
                        }
                        if (mCollaborationView != null) {
                            mCollaborationView.changeViewState(true, 2);
                        }

                        // Collaboration starting successfully clears the timeout and its dialog,
                        // marks the collaboration button active and disables the share button;
                        // with no share button the collaboration button is disabled instead. The
                        // doodle colors come from the talking config.
                        if (mShareScreenView != null) {
                            mShareScreenView.disableShareScreenView(true);
                        } else if (mCollaborationView != null) {
                            mCollaborationView.disableShareScreenView(true);
                        }

                        JRTCDoodleScrawlView.getInstance(mActivity).setRemotePaintColor(CommonManager.getInstance().getCustomConfig().getTalkingConfig().getRemotePaintColor());

                        JRTCDoodleScrawlView.getInstance(mActivity).setLocalPaintColor(CommonManager.getInstance().getCustomConfig().getTalkingConfig().getLocalPaintColor());

                    } else {
                        JRTCLog.info(TAG, new JRTCLogParam.Builder(DM).content("updateShareScreenView self start screen sharing").build());
                        if (mCollaborationView != null) {
                            mCollaborationView.changeViewState(false, 0);
                        }

                        if (mShareScreenView != null) {
                            mShareScreenView.showEndShareFloatView();
                        } else if (mCollaborationView != null) {
                            mCollaborationView.disableShareScreenView(true);
                        }

                        if (CommonManager.getInstance().getCustomConfig().getTalkingConfig().isShowDoodleButton()) {
                            JRTCScrawlView.getInstance(mActivity).show();
                        }
                    }
                } else {
                    // The share is still counted as our own, so updateView below is skipped.
                    DialogUtils.showDrawOverlayDoodleDialog(mActivity);
                }
            } else {
                JRTCLog.info(TAG, new JRTCLogParam.Builder(DM).content("updateShareScreenView remote start screen sharing").build());
                // Cleared so that the view refresh below runs for the remote share.
                isSelfShareScreen = false;
                if (mCollaborationView != null) {
                    mCollaborationView.changeViewState(false, 0);
                }

                if (mShareScreenView != null) {
                    mShareScreenView.disableShareScreenView(false);
                }
            }
        } else {
            // Sharing ended, so signing and the own-share flag are reset and any collaboration is
            // closed. The collaboration view's state depends on whether the doodle window was
            // showing.
            isSign = false;
            isSelfShareScreen = false;
            if (CommonManager.getInstance().isCollaboration()) {
                CommonManager.getInstance().closeCollaboration();
            }

            if (mShareScreenView != null) {
                mShareScreenView.hideEndShareFloatView();
            } else if (mCollaborationView != null) {
                mCollaborationView.hideEndShareFloatView();
            }

            if (JRTCDoodleScrawlView.getInstance(mActivity).isShowing()) {
                if (mCollaborationView != null) {
                    mCollaborationView.changeViewState(true, 3);
                }
                JRTCDoodleScrawlView.getInstance(mActivity).dismiss();
            } else {
                if (mCollaborationView != null) {
                    mCollaborationView.changeViewState(false, 3);
                }
            }

            JRTCScrawlView.getInstance(mActivity).dismiss();
        }
        // updateView() is skipped while isSelfShareScreen is true. A share end or a remote share
        // start resets that flag here.
        if (!isSelfShareScreen) {
            mTalkView.updateView();
        }
    }

    /**
     * Does nothing without overlay permission except show the permission dialog. Otherwise the
     * activity is asked to finish with true before the floating window is built.
     */
    public void miniTalkingWindow() {
        if (!checkScreenFloatWindowPermission()) {
            return;
        }
        mTalkView.finishActivity(true);
        startFloatWindow();
    }


    /**
     * A full-screen sign opens SignActivity with the requester id and the cancel setting.
     * Otherwise the in-layout doodle is used.
     */
    public void showSignView() {
        if (CommonManager.getInstance().getCustomConfig().getTalkingConfig().isSignFullScreen()) {
            Intent intent = new Intent(mActivity, SignActivity.class);
            intent.putExtra("fromSignUserId", fromSignUserId);
            intent.putExtra("showCancelSign", CommonManager.getInstance().getCustomConfig().getTalkingConfig().isShowCancelSign());
            mActivity.startActivity(intent);
        } else {
            showGuestSignView();
        }
    }

    /**
     * The pad is sized from the real screen in dp. Its width is the full width, and its height is
     * 0.6 of (height - navigation bar - status bar), converted back with dip2px. For example, 780
     * - 48 - 24 = 708 goes through dip2px and is then multiplied by 0.6. The status bar is
     * subtracted only on API levels above P.
     */
    public void showGuestSignView() {
        isSign = true;

        int navigationHeight = (int) JPTool.px2dip(mActivity, JPTool.getNavigationHeight(mActivity));
        int statusBarHeight = 0;
        int height = (int) JPTool.px2dip(mActivity, JPTool.getRealHeight(mActivity));
        int width = (int) JPTool.px2dip(mActivity, JPTool.getRealWidth(mActivity));
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            statusBarHeight = (int) JPTool.px2dip(mActivity, JPTool.getStatusBarHeight(mActivity));
        }

        // The pad is built only once. Later calls just make the layer and sign bar visible again
        // and bring the layer to the front.
        if (mDoodleLayout == null) {
            mDoodleLayout = new JRTCDoodleLayout(mActivity, (int) JPTool.dip2px(mActivity, width), (int) (JPTool.dip2px(mActivity, height - navigationHeight - statusBarHeight) * 0.6));
            mViewDoodleLayer.addView(mDoodleLayout);
            mDoodleLayout.setDoodleStrokeWidth(CommonManager.getInstance().getCustomConfig().getTalkingConfig().getDefaultDoodleStrokeWidth());
            mDoodleLayout.setDoodleControllerListener(mDoodleControllerListener);
            mDoodleLayout.updateCanDoodle(true);
        }
        mViewDoodleLayer.setVisibility(View.VISIBLE);
        mSignLayout.setVisibility(View.VISIBLE);
        mViewDoodleLayer.bringToFront();
    }

    /**
     * A held call switches the hold view (false for audio here, true for video in setVideoCall);
     * otherwise the whole talk view is redrawn.
     */
    public void setAudioCall() {
        if (CommonManager.getInstance().isHeldCall()) {
            mTalkView.changeHoldView(false);
        } else {
            mTalkView.updateView();
        }
    }

    public void setVideoCall() {
        if (CommonManager.getInstance().isHeldCall()) {
            mTalkView.changeHoldView(true);
        } else {
            mTalkView.updateView();
        }
    }

    /**
     * With a floating window in use only its tip is recomputed; otherwise the camera and mic
     * buttons are resynced. The view is told in both cases.
     */
    public void onHeldNotify(boolean result) {
        if (mFloatWindowLayout == null) {
            changeCameraViewState();
            changeMicViewState();
        } else {
            changeTvTips();
        }
        mTalkView.onHeldNotify(result);
    }

    public void onOnewayVideoRecvNotify(boolean result) {
        mTalkView.onOnewayVideoRecvNotify(result);
    }

    /**
     * Only resizes the mini window when it is showing, passing a freshly rebuilt float view.
     */
    public void changeMinStateView(double scale) {
        if (JRTCMiniCallWindow.getInstance(mActivity).isShowing()) {
            JRTCMiniCallWindow.getInstance(mActivity).changeMinStateView(scale, getShowFloatView());
        }
    }

    /**
     * When our floating window was showing a share that stopped, or the participant who left is
     * the one it showed (compared by reference), the first other participant is selected. If there
     * are none, the first of all participants is used. The window is then rebuilt with scale 0.
     */
    public void checkMiniCallWindow(boolean screenShareStop, JRTCRoomParticipant leftParticipant) {
        if (!JRTCMiniCallWindow.getInstance(mActivity).isShowing()) {
            return;
        }
        if (screenShareStop && mFloatWindowLayout != null && mFloatWindowLayout.isScreenShare()) {
            List<JRTCRoomParticipant> participants = CommonManager.getInstance().getOtherParticipants();
            if (participants == null || participants.size() == 0) {
                participants = CommonManager.getInstance().getParticipants();
            }
            if (participants != null && participants.size() > 0) {
                CommonManager.getInstance().setSelectParticipant(participants.get(0));
            }
        } else if (!screenShareStop && leftParticipant != null && leftParticipant == mFloatWindowParticipant) {
            List<JRTCRoomParticipant> participants = CommonManager.getInstance().getOtherParticipants();
            if (participants == null || participants.size() == 0) {
                participants = CommonManager.getInstance().getParticipants();
            }
            if (participants != null && participants.size() > 0) {
                CommonManager.getInstance().setSelectParticipant(participants.get(0));
            }
        }
        JRTCMiniCallWindow.getInstance(mActivity).changeMinStateView(0, getShowFloatView());
    }

    /**
     * A refused screen-share permission ends any pending sign with a failure result and closes
     * collaboration. An accepted result changes nothing here.
     */
    public void recvScreenSharePermissionResult(boolean result) {
        if (!result) {
            if (isSign) {
                isSign = false;
                CommonManager.getInstance().tipSignResult(false, fromSignUserId, "电子签名开启屏幕共享失败");
            }
            if (CommonManager.getInstance().isCollaboration()) {
                CommonManager.getInstance().closeCollaboration();
            }
        }
    }

    /**
     * Screen sharing is started only when no sign is already running, so a repeated request just
     * replaces the requester id. Because isSign is set here, the share start that follows reaches
     * updateShareScreenView, which opens the sign view.
     */
    public void recvSignRequest(String fromUserId) {

        if (!isSign) {
            CommonManager.getInstance().getEngine().enableScreenShare(true);
        }
        this.fromSignUserId = fromUserId;
        isSign = true;
    }

    public void onMessageReceived(String content, String contentType, int messageType, String fromUserId) {
    }

    /**
     * The SVC size button is shown only when another user is selected; it is hidden for ourselves
     * or when nothing is selected. Any chosen video size is reset for the new selection.
     */
    public void setSelectParticipant(JRTCRoomParticipant participant) {
        if (participant != null) {
            if (TextUtils.equals(participant.getUserId(), GuestManager.getInstance().getUserId())) {
                mImgSvc.setVisibility(View.GONE);
            } else {
                mImgSvc.setVisibility(View.VISIBLE);
            }
        } else {
            mImgSvc.setVisibility(View.GONE);
        }

        CommonManager.getInstance().setVideoSize(null);
    }

    /**
     * Tips are recomputed from mFloatWindowParticipant's own status, so changes are shown only
     * while a floating window has a participant.
     */
    public void netStatusChange(JRTCRoomParticipant participant) {
        if (mFloatWindowParticipant != null) {
            mFloatWindowParticipant.getNetStatus();
            changeTvTips();
        }
    }

    public void audioChange(JRTCRoomParticipant participant) {
        mTalkView.audioChange(participant);
    }

    public void videoChange(JRTCRoomParticipant participant) {
        mTalkView.videoChange(participant);
    }

    public void volumeStatusChange(JRTCRoomParticipant participant) {
        mTalkView.volumeStatusChange(participant);
    }

    /**
     * Returns false and shows the permission dialog when overlays cannot be drawn.
     */
    private boolean checkScreenFloatWindowPermission() {
        if (!SettingsCompat.canDrawOverlays(mActivity)) {
            DialogUtils.showDrawOverlayPermissionDialog(mActivity);
            return false;
        }
        return true;
    }

    /**
     * Opens the mini window only if it is not already showing, then sets its tip from the current
     * network and share state.
     */
    public void startFloatWindow() {
        if (!JRTCMiniCallWindow.getInstance(mActivity).isShowing()) {
            View view = getShowFloatView();
            if (view != null) {
                JRTCMiniCallWindow.getInstance(mActivity).show(view, TalkActivity.class);
                changeTvTips();
            }
        }
    }

    /**
     * Reuses one float layout, starting its timer from the call start time on first creation. With
     * a selected participant, its video is shown unless the call is audio-only or the participant
     * has no video; in those cases the previous canvas stays. In a one-way video call, a role
     * matching mask 0x46 gets no video. With no selection the share stream is shown.
     */
    public View getShowFloatView() {
        if (mFloatWindowLayout == null) {
            mFloatWindowLayout = new FloatWindowLayout(mActivity);
            mFloatWindowLayout.startTime(CommonManager.getInstance().getStartCallTime());
        }

        if (CommonManager.getInstance().getSelectParticipant() != null) {
            mFloatWindowParticipant = CommonManager.getInstance().getSelectParticipant();
            if (!CommonManager.getInstance().isAudioCall() && mFloatWindowParticipant.isVideo()) {
                if (!(CommonManager.getInstance().isOnewayVideoCall() && (mFloatWindowParticipant.getRole() & 0x46) != 0)) {
                    JRTCMediaDeviceVideoCanvas canvas = CanvasManager.getInstance().getVideoCanvas(mFloatWindowParticipant, 1);
                    mFloatWindowLayout.setCanvas(canvas, true);
                } else {
                    mFloatWindowLayout.setCanvas(null, false);
                }
            }
        } else {
            // No participant is selected, so the float view shows the share stream and
            // mFloatWindowParticipant is cleared, which turns off tip updates from
            // netStatusChange.
            mFloatWindowParticipant = null;
            String streamId = CommonManager.getInstance().getShareStreamId();
            JRTCMediaDeviceVideoCanvas canvas = CommonManager.getInstance().getEngine().startVideo(streamId, 1);
            mFloatWindowLayout.setCanvas(canvas, true);
        }
        return mFloatWindowLayout;
    }


    /**
     * Callbacks from the in-layout sign pad. They hide the layer, finish or cancel the sign, and
     * enable the clean and confirm buttons only while a stroke is being drawn.
     */
    private final JRTCDoodleLayout.DoodleControllerListener mDoodleControllerListener = new JRTCDoodleLayout.DoodleControllerListener() {
        @Override
        public void onExitDoodle() {
            // Only the doodle layer is hidden; the sign bar and isSign are left unchanged.
            mViewDoodleLayer.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onFaceMode() {

        }

        // Screen sharing is stopped, the sign UI is hidden and the pad emptied for the next request
        // before the null check, so a null bitmap ends signing without reporting any result. The
        // file always has the same name, so each signature overwrites the previous one.
        // requireNonNull throws when external storage gives no cache directory.
        @Override
        public void onShareDoodle(Bitmap bitmap) {
            CommonManager.getInstance().enableScreenShare(false);
            mSignLayout.setVisibility(View.GONE);
            mDoodleLayout.cleanDoodle();
            isSign = false;
            if (bitmap == null) {
                return;
            }
            String mDoodlePath = Objects.requireNonNull(mActivity.getExternalCacheDir()).getPath() + "/sign.jpg";
            FileUtils.saveBitmapFile(bitmap, mDoodlePath);
            JCCGuestManager.getInstance().mSignPath = mDoodlePath;
            CommonManager.getInstance().signRequestComplete(true, mDoodlePath);
            CommonManager.getInstance().tipSignResult(true, fromSignUserId, "");
            Toast.makeText(mActivity, mActivity.getResources().getString(R.string.guest_sign_success), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onWillCleanDoodle() {
            showSignAlertDialog(mActivity.getResources().getString(R.string.guest_sign_exit), R.id.sign_cancel);
        }

        // Drawing enables clean and confirm and shows them as active.
        @Override
        public void onDrawStart() {
            mTextCleanSign.setEnabled(true);
            mTextConfirmSign.setEnabled(true);
            mTextCleanSign.setTextColor(ContextCompat.getColor(mActivity, R.color.tv_color_black));
            mTextConfirmSign.setTextColor(ContextCompat.getColor(mActivity, R.color.tv_color_black));
        }

        // When drawing stops, clean and confirm are disabled and greyed again.
        @Override
        public void onDrawStop() {
            mTextCleanSign.setEnabled(false);
            mTextConfirmSign.setEnabled(false);
            mTextCleanSign.setTextColor(ContextCompat.getColor(mActivity, R.color.tv_color_grey));
            mTextConfirmSign.setTextColor(ContextCompat.getColor(mActivity, R.color.tv_color_grey));
        }
    };


    /**
     * Prepares the statistics panel: four tab buttons that share one listener, a scrolling text
     * area, and a double tap that closes the panel.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void registerStatisticsLayout() {
        mTextStatistics = mActivity.findViewById(R.id.textStatistics);
        mLayoutStatistics = mActivity.findViewById(R.id.layout_statistics);
        item1 = mActivity.findViewById(R.id.item1);
        item1.setOnClickListener(itemOnClickListener);
        item2 = mActivity.findViewById(R.id.item2);
        item2.setOnClickListener(itemOnClickListener);
        item3 = mActivity.findViewById(R.id.item3);
        item3.setOnClickListener(itemOnClickListener);
        item4 = mActivity.findViewById(R.id.item4);
        item4.setOnClickListener(itemOnClickListener);


        // item1 starts highlighted to match statisticsFlag 0, the participants tab.
        item1.setBackgroundResource(R.drawable.plugin_background_item_left_selected);
        item1.setTextColor(Color.WHITE);

        mTextStatistics.setMovementMethod(ScrollingMovementMethod.getInstance());

        // A double tap cancels the repeating refresh and hides the panel. showConfigDialog
        // schedules a new refresh when the panel is opened again.
        mGestureDetector = new GestureDetector(mActivity, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                mStatisticsScheduled.cancel(true);
                mStatisticsScheduled = null;
                mLayoutStatistics.setVisibility(View.INVISIBLE);
                return super.onDoubleTap(e);
            }
        });

        // The listener returns false so the TextView still receives the touch for scrolling; the
        // detector only watches for the double tap.
        mTextStatistics.setOnTouchListener((view, motionEvent) -> {
            mGestureDetector.onTouchEvent(motionEvent);
            return false;
        });
    }

    /**
     * Each tab sets statisticsFlag, resets all tabs and highlights itself, then refreshes at once
     * instead of waiting up to 3 seconds for the timer.
     */
    View.OnClickListener itemOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.item1) {
                statisticsFlag = 0;
                clearSelected();
                item1.setBackgroundResource(R.drawable.plugin_background_item_left_selected);
                item1.setTextColor(Color.WHITE);
                updateStatistics();
            } else if (v.getId() == R.id.item2) {
                statisticsFlag = 1;
                clearSelected();
                item2.setBackgroundResource(R.drawable.plugin_background_item_center_selected);
                item2.setTextColor(Color.WHITE);
                updateStatistics();
            } else if (v.getId() == R.id.item3) {
                statisticsFlag = 2;
                clearSelected();
                item3.setBackgroundResource(R.drawable.plugin_background_item_center_selected);
                item3.setTextColor(Color.WHITE);
                updateStatistics();
            } else if (v.getId() == R.id.item4) {
                statisticsFlag = 3;
                clearSelected();
                item4.setBackgroundResource(R.drawable.plugin_background_item_right_selected);
                item4.setTextColor(Color.WHITE);
                updateStatistics();
            }
        }
    };

    /**
     * viewId selects what OK does. Cancel does nothing. sign_cancel reports the sign as failed,
     * clears it and stops own sharing.
     */
    private void showSignAlertDialog(String title, int viewId) {
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(mActivity);
        builder.setMessage(title);
        builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
            if (viewId == R.id.sign_cancel) {
                CommonManager.getInstance().signRequestComplete(false, "");
                mDoodleLayout.cleanDoodle();
                mSignLayout.setVisibility(View.GONE);
                isSign = false;
                // Own sharing is stopped only when it is actually running, and the requester is
                // told that the user cancelled.
                if (CommonManager.getInstance().isSelfShareScreen()) {
                    CommonManager.getInstance().enableScreenShare(false);
                }
                CommonManager.getInstance().tipSignResult(false, fromSignUserId, "用户取消电子签名");
            } else if (viewId == R.id.clean_doodle) {
                mDoodleLayout.cleanDoodle();
            } else if (viewId == R.id.confirm_doodle) {
                // Confirm hands the drawing to the doodle layout; the sign result itself comes
                // back through the listener's onShareDoodle.
                if (mDoodleLayout != null && mViewDoodleLayer != null) {
                    mDoodleLayout.confirmDoodle();
                }
            }
        });
        builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> {
        });
        builder.show();
    }

    public void showConfigDialog() {
        mLayoutStatistics.setVisibility(View.VISIBLE);
        updateStatistics();
        // 避免重复打开时遗留旧的定时刷新任务
        if (mStatisticsScheduled != null) {
            mStatisticsScheduled.cancel(true);
        }
        // Runs at once and then every 3 seconds on a pool thread. Each run posts updateStatistics
        // to the panel's UI thread, because the TextView must only be touched there.
        mStatisticsScheduled = mScheduledExecutor.scheduleAtFixedRate(() -> mLayoutStatistics.post(this::updateStatistics), 0, 3, TimeUnit.SECONDS);
    }

    /**
     * Resets all four tabs to their unselected drawables and text color, so a click handler only
     * has to highlight one tab.
     */
    private void clearSelected() {
        item1.setBackgroundResource(R.drawable.plugin_background_item_left);
        item2.setBackgroundResource(R.drawable.plugin_background_item_center);
        item3.setBackgroundResource(R.drawable.plugin_background_item_center);
        item4.setBackgroundResource(R.drawable.plugin_background_item_right);
        item1.setTextColor(0xff1e90ff);
        item2.setTextColor(0xff1e90ff);
        item3.setTextColor(0xff1e90ff);
        item4.setTextColor(0xff1e90ff);
    }

    /**
     * Parses the engine's statistics JSON and builds all four texts on each call, then shows only
     * the one chosen by statisticsFlag. If the JSON cannot be parsed, the exception is printed and
     * the text keeps its previous content.
     */
    private void updateStatistics() {
        try {
            JSONObject json = new JSONObject(CommonManager.getInstance().getStatistics());

            StringBuilder builderConfig = new StringBuilder();
            builderConfig.append("channelId:");
            builderConfig.append("*********Config*********\n");
            builderConfig.append(json.optString("Config")).append("\n");

            StringBuilder builderNetwork = new StringBuilder();
            builderNetwork.append("channelId:");
            builderNetwork.append("*********Network*********\n");
            builderNetwork.append(json.optString("Network")).append("\n");

            StringBuilder builderTransport = new StringBuilder();
            builderTransport.append("channelId:");
            builderTransport.append("*********Transport*********\n");
            builderTransport.append(json.optString("Transport")).append("\n");


            StringBuilder builderParticipants = new StringBuilder();
            builderParticipants.append("channelId:");
            builderParticipants.append("*********Participants*********\n");
            builderParticipants.append("\n");
            builderParticipants.append("SerialNumber:").append(CommonManager.getInstance().getSerialNumber());
            builderParticipants.append("\nMid:").append(CommonManager.getInstance().getCallId()).append("\n");

            // Each array element is an object whose first key is a user id and whose value is that
            // user's text. For example, [{"u1":"rtt 40"}] adds "UserId:u1" followed by "rtt 40". A
            // missing array adds only the serial number and call id.
            JSONArray array = json.optJSONArray("Participants");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    String key = obj.keys().next();
                    String value = obj.getString(key);
                    builderParticipants.append("UserId:").append(key).append("\n");
                    builderParticipants.append(value).append("\n");
                }
            }

            // A flag outside 0..3 leaves the text unchanged.
            switch (statisticsFlag) {
                case 0:
                    mTextStatistics.setText(builderParticipants.toString());
                    break;
                case 1:
                    mTextStatistics.setText(builderConfig.toString());
                    break;
                case 2:
                    mTextStatistics.setText(builderNetwork.toString());
                    break;
                case 3:
                    mTextStatistics.setText(builderTransport.toString());
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void showSvcDialog(Context context, List<JRTCVideoSize> videoSizes) {
        // Sorts the caller's list in place from tallest to shortest. For heights 720 and 360,
        // result = 360 and Integer.compare(0, 360) = -1, so 720 comes first.
        Collections.sort(videoSizes, new Comparator<JRTCVideoSize>() {
            @Override
            public int compare(JRTCVideoSize modelOne, JRTCVideoSize modelTwo) {
                int result = modelOne.getHeight() - modelTwo.getHeight();
                return Integer.compare(0, result);
            }
        });

        // A full-width dialog pinned to the bottom of the screen, shown before its views are
        // looked up and filled.
        Dialog dialog = new Dialog(context, R.style.FinishDialogTheme);
        View view = View.inflate(context, R.layout.plugin_dialog_svc_layout, null);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        assert window != null;
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.finish_animStyle);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();

        RecyclerView recyclerView = dialog.findViewById(R.id.dialog_obj_name);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        recyclerView.addItemDecoration(new DividerItemDecoration(mActivity, LinearLayoutManager.VERTICAL));
        SvcRecyclerAdapter adapter = new SvcRecyclerAdapter(mActivity, videoSizes);
        recyclerView.setAdapter(adapter);

        TextView cancelButton = dialog.findViewById(R.id.finish_cancel);
        cancelButton.setOnClickListener(v -> dialog.dismiss());

        // Choosing a size stores it and requests that size for the selected participant. The
        // dialog stays open until cancel is pressed.
        adapter.setOnClickListener(videoSize -> {
            CommonManager.getInstance().setVideoSize(videoSize);
            JRTCRoomParticipant participant = CommonManager.getInstance().getSelectParticipant();
            CommonManager.getInstance().requestVideo(participant, videoSize);
        });
    }

    /**
     * Lists the other participants for a non-guest collaboration request. Picking one closes the
     * list and requests control from that user, with the same single wait dialog and 60-second
     * timeout as the guest path.
     */
    private void showParticipantsDialog(Context context) {
        Dialog dialog = new Dialog(context, R.style.FinishDialogTheme);
        View view = View.inflate(context, R.layout.plugin_dialog_parts_layout, null);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        assert window != null;
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.finish_animStyle);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();

        RecyclerView recyclerView = dialog.findViewById(R.id.dialog_obj_name);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        List<JRTCRoomParticipant> participants = CommonManager.getInstance().getOtherParticipants();
        recyclerView.addItemDecoration(new DividerItemDecoration(mActivity, LinearLayoutManager.VERTICAL));
        PartsRecyclerAdapter adapter = new PartsRecyclerAdapter(mActivity, participants);
        recyclerView.setAdapter(adapter);

        TextView cancelButton = dialog.findViewById(R.id.finish_cancel);
        cancelButton.setOnClickListener(v -> dialog.dismiss());

        adapter.setOnClickListener(new PartsRecyclerAdapter.OnClickListener() {
            @Override
            public void onClickButton(String userId) {
                dialog.dismiss();
                CommonManager.getInstance().requestControlled(userId);
                if (mProgressBarDialog == null) {
                    mProgressBarDialog = new ProgressBarDialog(mActivity);
                    mProgressBarDialog.show();
                    if (!mHandler.hasMessages(CONNECT_TIMEOUT)) {
                        mHandler.sendEmptyMessageDelayed(CONNECT_TIMEOUT, connectTime);
                    }
                }
            }
        });
    }

    /**
     * Only the mic and camera buttons can be opened or closed; other button types are ignored. The
     * matching button must be configured, because its field is null otherwise.
     */
    public void openButton(JCCTalkingConfig.JCCToolBarButtons button) {
        if (button == JCCTalkingConfig.JCCToolBarButtons.JCCMicButton){
            mMicView.open();
        }else if (button == JCCTalkingConfig.JCCToolBarButtons.JCCCameraButton){
            mCameraView.open();
        }
    }

    public void closeButton(JCCTalkingConfig.JCCToolBarButtons button) {
        if (button == JCCTalkingConfig.JCCToolBarButtons.JCCMicButton){
            mMicView.close();
        }else if (button == JCCTalkingConfig.JCCToolBarButtons.JCCCameraButton){
            mCameraView.close();
        }
    }

    /**
     * Replaces the click handling of the mic or camera button with the given state listener, under
     * the same rule that the button must be configured.
     */
    public void setJRTCOnClickStateListener(JCCTalkingConfig.JCCToolBarButtons button,JRTCOnClickStateListener onClickStateListener) {
        if (button == JCCTalkingConfig.JCCToolBarButtons.JCCMicButton){
            mMicView.setOnClickListener(onClickStateListener);
        }else if (button == JCCTalkingConfig.JCCToolBarButtons.JCCCameraButton){
            mCameraView.setOnClickListener(onClickStateListener);
        }
    }
}
