// Stand-in for the outside RTC SDK kit: what every engine offers its views (binding them to the engine).
package com.zenrimex.rtc.kit;

import com.zenrimex.rtc.kit.view.IJRTCView;

import java.util.List;

public interface IJRTCCommonEngine<B extends IJRTCCommonEngineCallback> {
    void bind(List<IJRTCView<JRTCCommonEngine<B>, B>> views);

    void unBind(List<IJRTCView<JRTCCommonEngine<B>, B>> views);
}
