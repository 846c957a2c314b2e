// Stand-in for the outside RTC SDK (com.zenrimex.rtc.kit): the "屏幕共享" toolbar button. A tap starts or stops
// sharing the own screen through the engine; the label and colour show whether the own screen is shared. While
// sharing, a floating "结束共享" control (an overlay window) can be shown that stops the share.
package com.zenrimex.rtc.kit.view.function.tap;

import android.content.Context;

import com.zenrimex.rtc.kit.IJRTCCommonEngineCallback;
import com.zenrimex.rtc.kit.JRTCCommonEngine;

public class JRTCScreenShareView<E extends JRTCCommonEngine<F>, F extends IJRTCCommonEngineCallback> extends JRTCShareTapView<E, F> {

    public JRTCScreenShareView(Context context) {
        super(context, "屏幕共享");
    }

    /** Sets the look now: 0 = not sharing, anything else = sharing. The next engine change shows the engine's state. */
    public void setScreenShareViewState(int state) {
        showState(state != 0);
    }

    @Override
    protected void onTap() {
        if (mEngine != null) {
            // Starting is asynchronous (capture permission); the look follows onEngineStateChanged.
            mEngine.enableScreenShare(!mEngine.isScreenSharing());
        }
    }

    @Override
    public void onEngineStateChanged() {
        super.onEngineStateChanged();
        if (mEngine != null) {
            showState(mEngine.isScreenSharing());
        }
    }

    @Override
    protected String stateText(boolean on) {
        return on ? "共享中" : "未共享";
    }
}
