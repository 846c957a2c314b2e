// Stand-in for the outside RTC SDK (com.zenrimex.rtc.kit): the "扬声器" toolbar button. A tap turns the
// loudspeaker on or off through the engine; the label and colour show the engine's speaker state.
package com.zenrimex.rtc.kit.view.function.tap;

import android.content.Context;

import com.zenrimex.rtc.kit.IJRTCCommonEngineCallback;
import com.zenrimex.rtc.kit.JRTCCommonEngine;

public class JRTCSpeakerView<E extends JRTCCommonEngine<F>, F extends IJRTCCommonEngineCallback> extends JRTCBaseTapView<E, F> {

    public JRTCSpeakerView(Context context) {
        super(context, "扬声器");
    }

    @Override
    protected void onTap() {
        if (mEngine != null) {
            mEngine.enableSpeaker(!mEngine.isSpeakerOn());
            showState(mEngine.isSpeakerOn());
        }
    }

    @Override
    public void onEngineStateChanged() {
        if (mEngine != null) {
            showState(mEngine.isSpeakerOn());
        }
    }

    @Override
    protected String stateText(boolean on) {
        return on ? "已开启" : "已关闭";
    }
}
