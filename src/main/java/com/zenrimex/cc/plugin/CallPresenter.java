/*
 * Controls the incoming-call screen. The constructor reads the caller's display name from the
 * intent and requests audio focus. registerButton finds the views and wires the terminate, accept
 * and reject buttons. It also shows the name and schedules a hang-up after the configured answer
 * timeout. Accepting cancels that timer, switches the buttons, stops the ringtone and answers.
 * exit cancels the timer, asks the view to release the preview, stops the ringtone and finishes
 * the activity. startTalkActivity opens TalkActivity and then exits. A granted permission opens
 * the camera if it is closed; a refusal exits.
 */
package com.zenrimex.cc.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrimex.rtc.JRTCMediaDeviceVideoCanvas;

class CallPresenter implements Contract.CallPresenter{

    private final Activity mActivity;
    /**
     * Set by attachView; exit dereferences it, so attachView must run before exit can be reached.
     */
    private Contract.CallView mCallView;

    private TextView mTvName;
    private TextView mTvState;
    private LinearLayout mLayoutTerm;
    private LinearLayout mLayoutReject;
    private LinearLayout mLayoutAccept;
    /**
     * May be null when the intent lacks the extra; registerButton substitutes a default label.
     */
    private String displayName;


    public CallPresenter(Activity activity) {
        mActivity = activity;
        Intent intent = activity.getIntent();
        displayName = intent.getStringExtra("displayName");

        CommonManager.getInstance().requestAudioFocus(mActivity);
    }

    public JRTCMediaDeviceVideoCanvas startVideoAudio() {
        // Render type 0 is the same value CanvasManager uses for a non-large view.
        return CommonManager.getInstance().getEngine().startCameraVideo(0);
    }

    public void stopVideoAudio(JRTCMediaDeviceVideoCanvas videoCanvas) {
        CommonManager.getInstance().getEngine().stopVideo(videoCanvas);
    }



    @Override
    public void checkSuccessPermission() {
        if (!CommonManager.getInstance().getMediaDevice().isCameraOpen()) {
            CommonManager.getInstance().getMediaDevice().startCamera();
        }
    }

    @Override
    public void checkFailPermission() {
        exit();
    }


    @Override
    public void registerButton() {
        mTvName = mActivity.findViewById(R.id.call_display_name);
        mTvState = mActivity.findViewById(R.id.call_tip_state);
        mLayoutTerm = mActivity.findViewById(R.id.call_layout_term);
        mLayoutReject = mActivity.findViewById(R.id.call_layout_reject);
        mLayoutAccept = mActivity.findViewById(R.id.call_layout_accept);

        mLayoutTerm.setOnClickListener(v -> term());

        mLayoutAccept.setOnClickListener(v -> {
            // Cancels the pending answer timeout so an answered call is not hung up when it fires.
            mHandler.removeCallbacks(runnable);
            mTvState.setText(mActivity.getResources().getString(R.string.guest_connecting));
            mLayoutTerm.setVisibility(View.VISIBLE);
            mLayoutReject.setVisibility(View.GONE);
            mLayoutAccept.setVisibility(View.GONE);
            CommonManager.getInstance().stopPlayFromAudioFile();
            CommonManager.getInstance().answer();
        });


        mLayoutReject.setOnClickListener(v -> {
            // Rejecting releases audio focus first, then terminates the call.
            CommonManager.getInstance().releaseTheAudioFocus();
            CommonManager.getInstance().term();
        });


        if (TextUtils.isEmpty(displayName)) {
            // Fixed fallback label used when no display name was passed.
            displayName = "客服";
        }

        mTvName.setText(displayName);
        int timeOut = ((JCCGuestCustomConfig) CommonManager.getInstance().getCustomConfig())
                .getIncomingConfig().getAnswerTimeout();

        // The timeout is configured in seconds; for example 30 becomes 30000 ms, and the long
        // literal keeps the product from overflowing int.
        mHandler.postDelayed(runnable, timeOut * 1000L);
    }


    @Override
    public void term() {
        // Cancels the timeout before hanging up, so the runnable does not terminate a second time.
        mHandler.removeCallbacks(runnable);
        CommonManager.getInstance().term();
    }

    @Override
    public void startTalkActivity() {
        Intent intent = new Intent(mActivity, TalkActivity.class);
        mActivity.startActivity(intent);
        exit();
    }

    @Override
    public void exit() {
        mHandler.removeCallbacks(runnable);
        mCallView.destroyCallPresenter();
        CommonManager.getInstance().stopPlayFromAudioFile();
        mActivity.finish();
    }


    @Override
    public void attachView(Contract.CallView view) {
        mCallView = view;
    }

    @Override
    public void detachView() {

    }

    /**
     * A no-argument Handler binds to the Looper of the constructing thread; the presenter is built
     * in onCreate, so the timeout runs on the main thread.
     */
    Handler mHandler = new Handler();
    // Hangs up the call when the answer timeout expires
    Runnable runnable = () -> CommonManager.getInstance().term();


}
