// Stand-in for the outside RTC SDK (com.zenrimex.rtc.kit): common base of the "麦克风" and "摄像头" toolbar buttons.
// A tap (or open()/close() from code) switches the own device on or off through the engine; the label and colour
// show the state, and a host JRTCOnClickStateListener is told of each tap with the new state.
package com.zenrimex.rtc.kit.view.function.tap;

import android.content.Context;

import com.zenrimex.rtc.JRTCRoomParticipant;
import com.zenrimex.rtc.kit.IJRTCCommonEngineCallback;
import com.zenrimex.rtc.kit.JRTCCommonEngine;
import com.zenrimex.rtc.kit.view.function.JRTCOnClickStateListener;

/** The setOnClickListener overload lives here, not in JRTCBaseTapView, so JRTCEndView keeps only View's own. */
public abstract class JRTCSwitchTapView<E extends JRTCCommonEngine<F>, F extends IJRTCCommonEngineCallback> extends JRTCBaseTapView<E, F> {

    /** true = the camera (own video), false = the microphone. */
    private final boolean mVideo;
    private JRTCOnClickStateListener mStateListener;

    protected JRTCSwitchTapView(Context context, String word, boolean video) {
        super(context, word);
        mVideo = video;
    }

    /** The host's listener, told after each tap. Taken in addition to the plain View click listener. */
    public void setOnClickListener(JRTCOnClickStateListener listener) {
        mStateListener = listener;
    }

    /** Switches the own device on (camera sending, microphone unmuted). */
    public void open() {
        apply(true);
    }

    /** Switches the own device off. */
    public void close() {
        apply(false);
    }

    /** Shows the device state of the given (own) participant. */
    public void changeViewState(JRTCRoomParticipant self) {
        if (self != null) {
            show(mVideo ? self.isVideo() : self.isAudio());
        }
    }

    @Override
    protected void onTap() {
        boolean on = mEngine != null ? !engineOn() : !isOn();
        apply(on);
        if (mStateListener != null) {
            mStateListener.onClickState(this, on);
        }
    }

    @Override
    public void onEngineStateChanged() {
        if (mEngine != null) {
            show(engineOn());
        }
    }

    /** Shows a state. */
    protected void show(boolean on) {
        showState(on);
    }

    private boolean engineOn() {
        return mVideo ? mEngine.isVideoOn() : mEngine.isMicOn();
    }

    private void apply(boolean on) {
        if (mEngine != null) {
            if (mVideo) {
                mEngine.enableVideo(on);
            } else {
                mEngine.enableMic(on);
            }
            show(engineOn());
        } else {
            show(on);
        }
    }
}
