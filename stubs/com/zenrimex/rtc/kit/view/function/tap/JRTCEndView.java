// Stand-in for the outside RTC SDK (com.zenrimex.rtc.kit): the hang-up toolbar button, a red "挂断" button. It
// has no engine action of its own: the host's plain View.OnClickListener decides what hanging up means.
package com.zenrimex.rtc.kit.view.function.tap;

import android.content.Context;

import com.zenrimex.rtc.kit.IJRTCCommonEngineCallback;
import com.zenrimex.rtc.kit.JRTCCommonEngine;

public class JRTCEndView<E extends JRTCCommonEngine<F>, F extends IJRTCCommonEngineCallback> extends JRTCBaseTapView<E, F> {

    public JRTCEndView(Context context) {
        super(context, "挂断");
    }

    @Override
    protected int stateColor(boolean on) {
        return COLOR_ALERT;
    }
}
