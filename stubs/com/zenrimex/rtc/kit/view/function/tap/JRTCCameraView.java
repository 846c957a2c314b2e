// Stand-in for the outside RTC SDK (com.zenrimex.rtc.kit): the "摄像头" toolbar button. A tap (or open()/close()
// from code) starts or stops sending the own video through the engine; the label and colour show the state, a
// host JRTCOnClickStateListener is told of each tap, and a linked flip button is enabled only while it is on.
package com.zenrimex.rtc.kit.view.function.tap;

import android.content.Context;

import com.zenrimex.rtc.kit.IJRTCCommonEngineCallback;
import com.zenrimex.rtc.kit.JRTCCommonEngine;

public class JRTCCameraView<E extends JRTCCommonEngine<F>, F extends IJRTCCommonEngineCallback> extends JRTCSwitchTapView<E, F> {

    private JRTCFlipView<E, F> mFlipView;

    public JRTCCameraView(Context context) {
        super(context, "摄像头", true);
    }

    /** Links the flip button, which is then enabled only while the camera is on. */
    public void setFlipView(JRTCFlipView<E, F> flipView) {
        mFlipView = flipView;
        updateFlip();
    }

    @Override
    protected String stateText(boolean on) {
        return on ? "已开启" : "已关闭";
    }

    @Override
    protected void show(boolean on) {
        super.show(on);
        updateFlip();
    }

    private void updateFlip() {
        if (mFlipView != null) {
            mFlipView.setEnabled(isOn());
        }
    }
}
