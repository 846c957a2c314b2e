// Stand-in for the outside RTC SDK (com.zenrimex.rtc.kit): the "翻转" toolbar button. A tap switches between the
// front and back camera through the engine; the label shows which one is in use. The camera button
// (JRTCCameraView.setFlipView) enables it only while the own camera is on.
package com.zenrimex.rtc.kit.view.function.tap;

import android.content.Context;

import com.zenrimex.rtc.kit.IJRTCCommonEngineCallback;
import com.zenrimex.rtc.kit.JRTCCommonEngine;

public class JRTCFlipView<E extends JRTCCommonEngine<F>, F extends IJRTCCommonEngineCallback> extends JRTCBaseTapView<E, F> {

    public JRTCFlipView(Context context) {
        super(context, "翻转");
        showState(true);
    }

    @Override
    protected void onTap() {
        if (mEngine != null) {
            mEngine.switchCamera();
            showState(mEngine.isFrontCamera());
        }
    }

    @Override
    public void onEngineStateChanged() {
        if (mEngine != null) {
            showState(mEngine.isFrontCamera());
        }
    }

    /** "on" here means the front camera. */
    @Override
    protected String stateText(boolean front) {
        return front ? "前置" : "后置";
    }

    @Override
    protected int stateColor(boolean front) {
        return COLOR_ON;
    }
}
