/*
 * Drives the queue-waiting screen of an Activity: initView looks up its views, registerButton
 * wires the cancel and urgent-request clicks and starts a one-second timer, and setQueueParam
 * fills in queue position and estimated wait. attachView must run before the timer's first tick or
 * any queue update, because both read the wait view's layout flag, and detachView cancels the
 * timer. That flag also picks which label shows the running clock: the first label while the wait
 * layout is shown, the second once a queue update has hidden it. The screen is left through term,
 * which calls the manager's term, or through startTalkActivity, which opens TalkActivity.
 */
package com.zenrimex.cc.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

//等待排队 Presenter
class WaitPresenter implements Contract.WaitPresenter {
    /**
     * Null until attachView; every method and timer tick that reads it assumes it was already set.
     */
    private Contract.WaitView mWaitView;
    private final Activity mActivity;
    private LinearLayout cancelButtonW, cancelLayout, acceptanceLayout;
    private TextView waitTimeTextViewW, acceptanceTv;
    private ImageView acceptanceImg;
    private TextView mTvWaitAgentState, mTvWaitingTime, mTvWaitEstimateTime;

    public WaitPresenter(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void initView() {
        cancelButtonW = mActivity.findViewById(R.id.cancel_button_w);
        waitTimeTextViewW = mActivity.findViewById(R.id.wait_time_textview_w);
        acceptanceTv = mActivity.findViewById(R.id.wait_acceptance_tv);
        cancelLayout = mActivity.findViewById(R.id.wait_cancel_layout);
        acceptanceImg = mActivity.findViewById(R.id.wait_acceptance_img);
        acceptanceLayout = mActivity.findViewById(R.id.wait_acceptance_layout);
        mTvWaitAgentState = mActivity.findViewById(R.id.wait_agent_state);
        mTvWaitingTime = mActivity.findViewById(R.id.wait_waiting_time);
        mTvWaitEstimateTime = mActivity.findViewById(R.id.wait_estimate_time);
        // The urgent-request control is only shown when the manager reports urgent at setup time.
        if (CommonManager.getInstance().isUrgent()) {
            acceptanceLayout.setVisibility(View.VISIBLE);
        } else {
            acceptanceLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void registerButton() {
        cancelButtonW.setOnClickListener(v -> term());
        cancelLayout.setOnClickListener(v -> term());
        // A tap sends one request and locks the control until onUrgentResult either confirms it or
        // re-enables it for another try.
        acceptanceLayout.setOnClickListener(v -> {
            CommonManager.getInstance().requestUrgent();
            acceptanceLayout.setClickable(false);
            acceptanceImg.setImageResource(R.drawable.plugin_icon_accepted);
            acceptanceTv.setText(R.string.wait_deal);
        });
        // Starts the shared clock, so initView must have run; detachView is the only place that
        // stops it.
        countDownTimer.start();
    }

    /**
     * Receives the outcome of requestUrgent; on failure the icon and text go back to their
     * untapped state so the user can retry.
     */
    public void onUrgentResult(boolean result) {
        if (result) {
            acceptanceLayout.setClickable(false);
            acceptanceTv.setText(R.string.has_speed);
        } else {
            acceptanceLayout.setClickable(true);
            acceptanceTv.setText(R.string.speed);
            acceptanceImg.setImageResource(R.drawable.plugin_icon_acceptance);
        }
    }

    @Override
    public void term() {
        CommonManager.getInstance().stopPlayFromAudioFile();
        CommonManager.getInstance().term();
        mActivity.finish();
    }

    @Override
    public void startTalkActivity() {
        CommonManager.getInstance().stopPlayFromAudioFile();
        Intent intent = new Intent(mActivity.getApplicationContext(), TalkActivity.class);
        // Needed because the activity is started from the application context rather than from an
        // Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mActivity.getApplicationContext().startActivity(intent);
        // Finishes this screen without calling the manager's term, so only the audio is stopped
        // before the talk screen takes over.
        exit();
    }

    @Override
    public void setQueueParam(int positionEngineValue, String estimateValue) {
        // The first queue update hides the wait layout; from then on the timer writes to the
        // second clock label.
        if (mWaitView.isWaitLayoutAppear()) {
            mWaitView.setWaitLayoutAppear(false);
        }
        mTvWaitAgentState.setText(mActivity.getResources().getString(R.string.wait_queue_number, positionEngineValue));
        mTvWaitEstimateTime.setText(estimateValue);
    }

    @Override
    public void setQueueParam(int positionEngineValue, String estimateValue, boolean isRinging) {
        if (mWaitView.isWaitLayoutAppear()) {
            mWaitView.setWaitLayoutAppear(false);
        }
        if (isRinging) {
            mTvWaitAgentState.setText(R.string.wait_agent_answer);
        } else {
            // A position of zero or below gives no queue number to show, so the matching-agent
            // text is used instead.
            if (positionEngineValue > 0) {
                mTvWaitAgentState.setText(mActivity.getResources().getString(R.string.wait_queue_number, positionEngineValue));
            } else {
                mTvWaitAgentState.setText(R.string.wait_mate_agent);
            }
        }
        mTvWaitEstimateTime.setText(estimateValue);
    }

    @Override
    public void exit() {
        mActivity.finish();
    }

    @Override
    public void attachView(Contract.WaitView view) {
        mWaitView = view;
    }

    @Override
    public void detachView() {
        countDownTimer.cancel();
    }

    @Override
    public void checkSuccessPermission() {
        // Only starts the camera when it isn't already open, so a repeated permission result
        // doesn't start it twice.
        if (!CommonManager.getInstance().getMediaDevice().isCameraOpen()) {
            CommonManager.getInstance().getMediaDevice().startCamera();
        }
    }

    @Override
    public void checkFailPermission() {
        term();
    }

    /**
     * Counts down one day in one-second ticks and turns the remaining time into an elapsed mm:ss
     * clock; onFinish does nothing, so ticks simply stop after a day.
     */
    CountDownTimer countDownTimer = new CountDownTimer(24 * 60 * 60 * 1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // 计算差多少天
            long day = millisUntilFinished / (24 * 60 * 60 * 1000);
            // 计算差多少小时
            long hour = (millisUntilFinished - day * 24 * 60 * 60 * 1000) / (60 * 60 * 1000);
            // 计算差多少分钟
            long min = ((millisUntilFinished - day * 24 * 60 * 60 * 1000) - hour * 60 * 60 * 1000) / (60 * 1000);
            // 计算差多少秒
            long s = (millisUntilFinished - day * 24 * 60 * 60 * 1000 - hour * 60 * 60 * 1000 - min * 60 * 1000) / 1000;
            // Turns the remaining minutes and seconds of the current hour into seconds elapsed in
            // that hour: 86,395,000 ms left gives hour 23, min 59, s 55, so elapsed = (3600 - 3540
            // - 55) % 3600 = 5 and the label reads 00:05. The modulo maps min 0, s 0 (3600) to 0,
            // and because hours are dropped the clock returns to 00:00 each hour.
            long elapsed = (60 * 60 - min * 60 - s) % (60 * 60);
            min = elapsed / 60;
            s = elapsed % 60;
            String timeStr = "";
            // Zero-pads minutes and seconds to two digits, so 5 becomes "05".
            if (min < 10) {
                timeStr += "0";
            }
            timeStr = timeStr + min + ":";
            if (s < 10) {
                timeStr += "0";
            }
            timeStr = timeStr + s;
            if (mWaitView.isWaitLayoutAppear()) {
                waitTimeTextViewW.setText(timeStr);
            } else {
                mTvWaitingTime.setText(timeStr);
            }
        }

        @Override
        public void onFinish() {
        }
    };
}
