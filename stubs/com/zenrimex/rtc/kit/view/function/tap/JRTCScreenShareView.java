// Stand-in for the outside RTC SDK (com.zenrimex.rtc.kit): the "屏幕共享" toolbar button. A tap starts or stops
// sharing the own screen through the engine; the label and colour show whether the own screen is shared. While
// sharing, a floating "结束共享" control (an overlay window) can be shown that stops the share.
package com.zenrimex.rtc.kit.view.function.tap;

import android.content.Context;
import android.text.TextUtils;

import com.zenrimex.rtc.kit.IJRTCCommonEngineCallback;
import com.zenrimex.rtc.kit.JRTCCommonEngine;

public class JRTCScreenShareView<E extends JRTCCommonEngine<F>, F extends IJRTCCommonEngineCallback> extends JRTCBaseTapView<E, F> {

    private final JRTCEndShareFloat mEndShareFloat;
    private boolean mDisabled;

    public JRTCScreenShareView(Context context) {
        super(context, "屏幕共享");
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

    /** Sets the look now: 0 = not sharing, anything else = sharing. The next engine change shows the engine's state. */
    public void setScreenShareViewState(int state) {
        showState(state != 0);
    }

    /** Disables (true) or enables the button. A disable lasts until the engine reports that no share is running. */
    public void disableShareScreenView(boolean disable) {
        mDisabled = disable;
        setEnabled(!disable);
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
        if (mEngine == null) {
            return;
        }
        boolean sharing = mEngine.isScreenSharing();
        if (!sharing) {
            mEndShareFloat.hide();
            if (mDisabled && TextUtils.isEmpty(mEngine.getShareUserId())) {
                mDisabled = false;
                setEnabled(true);
            }
        }
        showState(sharing);
    }

    @Override
    public void unBindEngine() {
        mEndShareFloat.hide();
        super.unBindEngine();
    }

    @Override
    protected String stateText(boolean on) {
        return on ? "共享中" : "未共享";
    }
}
