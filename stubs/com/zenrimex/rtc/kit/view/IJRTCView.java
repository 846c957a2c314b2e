// Stand-in for the outside RTC SDK kit: a view bound to an engine. The engine calls bindEngine/unBindEngine from
// bind/unBind, and onEngineStateChanged after every change of its own state.
package com.zenrimex.rtc.kit.view;

import com.zenrimex.rtc.kit.IJRTCCommonEngineCallback;
import com.zenrimex.rtc.kit.JRTCCommonEngine;

public interface IJRTCView<E extends JRTCCommonEngine<F>, F extends IJRTCCommonEngineCallback> {
    void bindEngine(E engine);

    void unBindEngine();

    void onEngineStateChanged();
}
