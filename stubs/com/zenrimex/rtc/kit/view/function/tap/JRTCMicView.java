// Stand-in for the outside RTC SDK (com.zenrimex.rtc.kit): the "麦克风" toolbar button. A tap (or open()/close()
// from code) mutes or unmutes the own microphone through the engine; the label and colour show the state, and a
// host JRTCOnClickStateListener is told of each tap with the new state.
package com.zenrimex.rtc.kit.view.function.tap;

import android.content.Context;

import com.zenrimex.rtc.JRTCRoomParticipant;
import com.zenrimex.rtc.kit.IJRTCCommonEngineCallback;
import com.zenrimex.rtc.kit.JRTCCommonEngine;
import com.zenrimex.rtc.kit.view.function.JRTCOnClickStateListener;

public class JRTCMicView<E extends JRTCCommonEngine<F>, F extends IJRTCCommonEngineCallback> extends JRTCBaseTapView<E, F> {

    private JRTCOnClickStateListener mStateListener;

    public JRTCMicView(Context context) {
        super(context, "麦克风");
    }

    /** The host's listener, told after each tap. Taken in addition to the plain View click listener. */
    public void setOnClickListener(JRTCOnClickStateListener listener) {
        mStateListener = listener;
    }

    /** Unmutes the own microphone. */
    public void open() {
        apply(true);
    }

    /** Mutes the own microphone. */
    public void close() {
        apply(false);
    }

    /** Shows the microphone state of the given (own) participant. */
    public void changeViewState(JRTCRoomParticipant self) {
        if (self != null) {
            showState(self.isAudio());
        }
    }

    @Override
    protected void onTap() {
        boolean on = mEngine != null ? !mEngine.isMicOn() : !isOn();
        apply(on);
        if (mStateListener != null) {
            mStateListener.onClickState(this, on);
        }
    }

    @Override
    public void onEngineStateChanged() {
        if (mEngine != null) {
            showState(mEngine.isMicOn());
        }
    }

    @Override
    protected String stateText(boolean on) {
        return on ? "已开启" : "已静音";
    }

    private void apply(boolean on) {
        if (mEngine != null) {
            mEngine.enableMic(on);
            showState(mEngine.isMicOn());
        } else {
            showState(on);
        }
    }
}
