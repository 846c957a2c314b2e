// Stand-in for the outside RTC SDK (com.zenrimex.rtc.kit): the "摄像头" toolbar button. A tap (or open()/close()
// from code) starts or stops sending the own video through the engine; the label and colour show the state, a
// host JRTCOnClickStateListener is told of each tap, and a linked flip button is enabled only while it is on.
package com.zenrimex.rtc.kit.view.function.tap;

import android.content.Context;

import com.zenrimex.rtc.JRTCRoomParticipant;
import com.zenrimex.rtc.kit.IJRTCCommonEngineCallback;
import com.zenrimex.rtc.kit.JRTCCommonEngine;
import com.zenrimex.rtc.kit.view.function.JRTCOnClickStateListener;

public class JRTCCameraView<E extends JRTCCommonEngine<F>, F extends IJRTCCommonEngineCallback> extends JRTCBaseTapView<E, F> {

    private JRTCOnClickStateListener mStateListener;
    private JRTCFlipView<E, F> mFlipView;

    public JRTCCameraView(Context context) {
        super(context, "摄像头");
    }

    /** Links the flip button, which is then enabled only while the camera is on. */
    public void setFlipView(JRTCFlipView<E, F> flipView) {
        mFlipView = flipView;
        updateFlip();
    }

    /** The host's listener, told after each tap. Taken in addition to the plain View click listener. */
    public void setOnClickListener(JRTCOnClickStateListener listener) {
        mStateListener = listener;
    }

    /** Starts sending the own video. */
    public void open() {
        apply(true);
    }

    /** Stops sending the own video. */
    public void close() {
        apply(false);
    }

    /** Shows the camera state of the given (own) participant. */
    public void changeViewState(JRTCRoomParticipant self) {
        if (self != null) {
            show(self.isVideo());
        }
    }

    @Override
    protected void onTap() {
        boolean on = mEngine != null ? !mEngine.isVideoOn() : !isOn();
        apply(on);
        if (mStateListener != null) {
            mStateListener.onClickState(this, on);
        }
    }

    @Override
    public void onEngineStateChanged() {
        if (mEngine != null) {
            show(mEngine.isVideoOn());
        }
    }

    @Override
    protected String stateText(boolean on) {
        return on ? "已开启" : "已关闭";
    }

    private void apply(boolean on) {
        if (mEngine != null) {
            mEngine.enableVideo(on);
            show(mEngine.isVideoOn());
        } else {
            show(on);
        }
    }

    private void show(boolean on) {
        showState(on);
        updateFlip();
    }

    private void updateFlip() {
        if (mFlipView != null) {
            mFlipView.setEnabled(isOn());
        }
    }
}
