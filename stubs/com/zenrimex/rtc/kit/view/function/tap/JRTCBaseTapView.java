// Stand-in for the outside RTC SDK (com.zenrimex.rtc.kit): common base of the ten toolbar buttons. Each button
// is a TextView with a Chinese word on it, calls its bound engine when tapped and shows its state by text and
// background colour (green = on, blue-grey = off, light grey with grey text = disabled, red = hang up).
package com.zenrimex.rtc.kit.view.function.tap;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.zenrimex.rtc.kit.IJRTCCommonEngineCallback;
import com.zenrimex.rtc.kit.JRTCCommonEngine;
import com.zenrimex.rtc.kit.view.IJRTCView;

/**
 * Declares no setOnClickListener overload, so a subclass inherits only
 * {@link android.view.View#setOnClickListener(android.view.View.OnClickListener)} (see JRTCEndView).
 * A tap runs {@link #onTap()} first and then the plain View click listener, if any.
 */
public abstract class JRTCBaseTapView<E extends JRTCCommonEngine<F>, F extends IJRTCCommonEngineCallback>
        extends TextView implements IJRTCView<E, F> {

    static final int COLOR_ON = 0xFF2E7D32;
    static final int COLOR_OFF = 0xFF455A64;
    static final int COLOR_ALERT = 0xFFC62828;
    static final int COLOR_DISABLED = 0xFFE0E0E0;
    static final int TEXT_DISABLED = 0xFF757575;

    /** The engine bound by engine.bind(list), or null. */
    protected E mEngine;
    private final String mWord;
    private boolean mOn;

    protected JRTCBaseTapView(Context context, String word) {
        super(context);
        mWord = word;
        setGravity(Gravity.CENTER);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        int pad = dp(6);
        setPadding(pad, pad, pad, pad);
        setMinimumHeight(dp(48));
        setMinimumWidth(dp(64));
        setClickable(true);
        setFocusable(true);
        refreshLook();
    }

    @Override
    public void bindEngine(E engine) {
        mEngine = engine;
        onEngineStateChanged();
    }

    @Override
    public void unBindEngine() {
        mEngine = null;
    }

    @Override
    public void onEngineStateChanged() {
    }

    @Override
    public boolean performClick() {
        if (isEnabled()) {
            onTap();
        }
        return super.performClick();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        refreshLook();
    }

    /**
     * Whether the button shows its "on" state (read-only; the state is set by taps and by the engine).
     */
    public boolean isOn() {
        return mOn;
    }

    /** What a tap does; the default does nothing. */
    protected void onTap() {
    }

    /** The second line of the label for a state, or null for a button without states. */
    protected String stateText(boolean on) {
        return null;
    }

    /** Background colour while enabled. */
    protected int stateColor(boolean on) {
        return on ? COLOR_ON : COLOR_OFF;
    }

    protected final void showState(boolean on) {
        mOn = on;
        refreshLook();
    }

    protected final void refreshLook() {
        if (mWord == null) {
            // Called from a super constructor, before the fields are set.
            return;
        }
        String state = stateText(mOn);
        setText(state == null ? mWord : mWord + "\n" + state);
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(dp(8));
        bg.setColor(isEnabled() ? stateColor(mOn) : COLOR_DISABLED);
        setBackground(bg);
        setTextColor(isEnabled() ? Color.WHITE : TEXT_DISABLED);
    }

    protected final int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
