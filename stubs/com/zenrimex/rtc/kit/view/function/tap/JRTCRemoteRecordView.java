// Stand-in for the outside RTC SDK (com.zenrimex.rtc.kit): the "远程录制" toolbar button. A tap starts or stops the
// server-side recording through the engine; the label and colour show getRemoteRecordState() (2 = recording).
package com.zenrimex.rtc.kit.view.function.tap;

import android.content.Context;

import com.zenrimex.rtc.kit.IJRTCCommonEngineCallback;
import com.zenrimex.rtc.kit.JRTCCommonEngine;

public class JRTCRemoteRecordView<E extends JRTCCommonEngine<F>, F extends IJRTCCommonEngineCallback> extends JRTCBaseTapView<E, F> {

    private static final int STATE_RECORDING = 2;

    public JRTCRemoteRecordView(Context context) {
        super(context, "远程录制");
    }

    /** Shows the engine's remote record state. */
    public void updateRecordView() {
        if (mEngine != null) {
            showState(mEngine.getRemoteRecordState() == STATE_RECORDING);
        }
    }

    @Override
    protected void onTap() {
        if (mEngine != null) {
            mEngine.enableRemoteRecord(mEngine.getRemoteRecordState() != STATE_RECORDING, null);
            updateRecordView();
        }
    }

    @Override
    public void onEngineStateChanged() {
        updateRecordView();
    }

    @Override
    protected String stateText(boolean on) {
        return on ? "录制中" : "未录制";
    }
}
