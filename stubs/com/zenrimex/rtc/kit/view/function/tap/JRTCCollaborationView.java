// Stand-in for the outside RTC SDK (com.zenrimex.rtc.kit): the "协作" (remote collaboration) toolbar button. A tap
// hands over to the host's no-argument listener, which runs the collaboration dialogs; the host sets the look with
// changeViewState. It can also show the floating "结束共享" control when no share button is configured.
package com.zenrimex.rtc.kit.view.function.tap;

import android.content.Context;

import com.zenrimex.rtc.kit.IJRTCCommonEngineCallback;
import com.zenrimex.rtc.kit.JRTCCommonEngine;

public class JRTCCollaborationView<E extends JRTCCommonEngine<F>, F extends IJRTCCommonEngineCallback> extends JRTCShareTapView<E, F> {

    /** Told of a tap on the collaboration button. */
    public interface OnCollaborationClickListener {
        void onClick();
    }

    /** Collaboration is running. */
    public static final int STATE_COLLABORATING = 2;
    /** Someone shares a screen without collaboration: the button cannot be used. */
    public static final int STATE_UNAVAILABLE = 0;
    /** No share running: collaboration can be started. */
    public static final int STATE_IDLE = 3;

    private OnCollaborationClickListener mListener;
    private boolean mActive;
    private int mState = STATE_IDLE;

    public JRTCCollaborationView(Context context) {
        super(context, "协作");
        changeViewState(false, STATE_IDLE);
    }

    public void setOnClickListener(OnCollaborationClickListener listener) {
        mListener = listener;
    }

    /**
     * @param active whether the host regards collaboration (or its doodle window) as active
     * @param state  2 = collaborating (on), 0 = unavailable (disabled), 3 = idle; others show as idle
     */
    public void changeViewState(boolean active, int state) {
        mActive = active;
        mState = state;
        if (state == STATE_IDLE) {
            mShareDisabled = false;
        }
        updateEnabled();
        showState(state == STATE_COLLABORATING);
    }

    /** The state last given to changeViewState (read-only). */
    public int getViewState() {
        return mState;
    }

    @Override
    protected void onTap() {
        if (mListener != null) {
            mListener.onClick();
        }
    }

    @Override
    protected String stateText(boolean on) {
        return on ? "协作中" : "未开启";
    }

    /**
     * disableShareScreenView stands for the share button when that one is not configured: while disabled and not
     * collaborating the button cannot be used. Cleared by changeViewState(…, 3) or when the engine reports that no
     * share runs.
     */
    @Override
    protected void updateEnabled() {
        setEnabled(mState != STATE_UNAVAILABLE && !(mShareDisabled && mState != STATE_COLLABORATING));
    }
}
