// Stand-in for the outside RTC SDK (com.zenrimex.rtc.kit): the host's listener for the mic and camera
// toolbar buttons, told after each tap which state the button switched to.
package com.zenrimex.rtc.kit.view.function;

import android.view.View;

/**
 * Told of taps on {@code JRTCMicView} / {@code JRTCCameraView}. It takes two arguments on purpose: a
 * one-argument void method would make {@code setOnClickListener(view -> ...)} ambiguous next to
 * {@link View#setOnClickListener(View.OnClickListener)}.
 */
public interface JRTCOnClickStateListener {

    /**
     * @param view the button that was tapped
     * @param isOn the state the tap asked for: true = on (mic unmuted, camera sending), false = off
     */
    void onClickState(View view, boolean isOn);
}
