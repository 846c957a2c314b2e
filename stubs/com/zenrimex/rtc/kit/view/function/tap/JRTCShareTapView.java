// Stand-in for the outside RTC SDK (com.zenrimex.rtc.kit): common base of the "屏幕共享" and "协作" toolbar buttons.
// Both can show the floating "结束共享" control that stops the own share, and both can be disabled while someone
// shares; the floating control goes and the disable lasts until the engine reports that no share is running.
package com.zenrimex.rtc.kit.view.function.tap;

import android.content.Context;
import android.text.TextUtils;

import com.zenrimex.rtc.kit.IJRTCCommonEngineCallback;
import com.zenrimex.rtc.kit.JRTCCommonEngine;

public abstract class JRTCShareTapView<E extends JRTCCommonEngine<F>, F extends IJRTCCommonEngineCallback> extends JRTCBaseTapView<E, F> {

    private final JRTCEndShareFloat mEndShareFloat;
    /** Set by disableShareScreenView; cleared when the engine reports that no share runs. */
    protected boolean mShareDisabled;

    protected JRTCShareTapView(Context context, String word) {
        super(context, word);
        mEndShareFloat = new JRTCEndShareFloat(context);
    }

    /** Shows the floating "结束共享" control; tapping it stops the own share. */
    public void showEndShareFloatView() {
        mEndShareFloat.show(new Runnable() {
            @Override
            public void run() {
                if (mEngine != null) {
                    mEngine.enableScreenShare(false);
                }
            }
        });
    }

    public void hideEndShareFloatView() {
        mEndShareFloat.hide();
    }

    /** Whether the floating "结束共享" control is in the WindowManager (read-only). */
    public boolean isEndShareFloatShowing() {
        return mEndShareFloat.isShowing();
    }

    /** Disables (true) or enables the button. A disable lasts until the engine reports that no share is running. */
    public void disableShareScreenView(boolean disable) {
        mShareDisabled = disable;
        updateEnabled();
    }

    @Override
    public void onEngineStateChanged() {
        if (mEngine != null && !mEngine.isScreenSharing()) {
            mEndShareFloat.hide();
            if (mShareDisabled && TextUtils.isEmpty(mEngine.getShareUserId())) {
                mShareDisabled = false;
                updateEnabled();
            }
        }
    }

    @Override
    public void unBindEngine() {
        mEndShareFloat.hide();
        super.unBindEngine();
    }

    /** Sets the enabled state; by default the button is enabled unless disabled. */
    protected void updateEnabled() {
        setEnabled(!mShareDisabled);
    }
}
