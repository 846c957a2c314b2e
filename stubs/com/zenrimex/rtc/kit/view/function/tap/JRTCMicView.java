// Stand-in for the outside RTC SDK (com.zenrimex.rtc.kit): the "麦克风" toolbar button. A tap (or open()/close()
// from code) mutes or unmutes the own microphone through the engine; the label and colour show the state, and a
// host JRTCOnClickStateListener is told of each tap with the new state.
package com.zenrimex.rtc.kit.view.function.tap;

import android.content.Context;

import com.zenrimex.rtc.kit.IJRTCCommonEngineCallback;
import com.zenrimex.rtc.kit.JRTCCommonEngine;

public class JRTCMicView<E extends JRTCCommonEngine<F>, F extends IJRTCCommonEngineCallback> extends JRTCSwitchTapView<E, F> {

    public JRTCMicView(Context context) {
        super(context, "麦克风", false);
    }

    @Override
    protected String stateText(boolean on) {
        return on ? "已开启" : "已静音";
    }
}
