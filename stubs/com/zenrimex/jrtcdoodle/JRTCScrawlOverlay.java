// Stand-in for the outside RTC SDK (com.zenrimex.jrtcdoodle): the common part of the two drawing overlays
// (JRTCDoodleScrawlView and the kit's JRTCScrawlView). show() adds a full-screen transparent pad made by the
// subclass and a small bar ("开始涂鸦/结束涂鸦", "清除") to the WindowManager. The pad lets touches through to the
// apps below until the pen is on.
package com.zenrimex.jrtcdoodle;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class JRTCScrawlOverlay<P extends View> {

    protected final Context mContext;
    private final WindowManager mWindowManager;
    /** The pad while showing, else null. */
    protected P mPad;
    private WindowManager.LayoutParams mPadParams;
    private LinearLayout mBar;
    private TextView mPenButton;
    /** Whether the pen is on, i.e. the pad takes touches. */
    protected boolean mPenOn;

    protected JRTCScrawlOverlay(Context context) {
        mContext = context;
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    /** A new pad for show(). */
    protected abstract P createPad();

    /** What "清除" does; also called by dismiss() after the pad is gone. */
    protected abstract void clear();

    /** Told when the pen is switched, before the pad's window is updated; the default does nothing. */
    protected void onPen(boolean on) {
    }

    /** Adds the pad and its bar to the WindowManager (nothing happens if already showing or not allowed). */
    public void show() {
        if (isShowing()) {
            return;
        }
        P pad = createPad();
        WindowManager.LayoutParams padParams = params(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        LinearLayout bar = new LinearLayout(mContext);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        mPenButton = button("开始涂鸦", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPen(!mPenOn);
            }
        });
        bar.addView(mPenButton);
        bar.addView(button("清除", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clear();
            }
        }));
        WindowManager.LayoutParams barParams = params(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, 0);
        barParams.gravity = Gravity.TOP | Gravity.START;
        barParams.x = dp(12);
        barParams.y = dp(140);
        try {
            mWindowManager.addView(pad, padParams);
        } catch (RuntimeException e) {
            Log.w(getClass().getSimpleName(), "cannot add the overlay pad: " + e);
            return;
        }
        mPad = pad;
        mPadParams = padParams;
        try {
            mWindowManager.addView(bar, barParams);
            mBar = bar;
        } catch (RuntimeException e) {
            Log.w(getClass().getSimpleName(), "cannot add the overlay bar: " + e);
        }
        mPenOn = false;
        updatePenButton();
    }

    /** Removes the overlay and its drawing. */
    public void dismiss() {
        remove(mBar);
        remove(mPad);
        mBar = null;
        mPad = null;
        mPadParams = null;
        mPenOn = false;
        clear();
    }

    /** Whether the overlay is in the WindowManager (read-only). */
    public boolean isShowing() {
        return mPad != null;
    }

    private void setPen(boolean on) {
        if (mPad == null) {
            return;
        }
        mPenOn = on;
        onPen(on);
        if (on) {
            mPadParams.flags &= ~WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        } else {
            mPadParams.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        }
        try {
            mWindowManager.updateViewLayout(mPad, mPadParams);
        } catch (RuntimeException e) {
            Log.w(getClass().getSimpleName(), "cannot update the overlay pad: " + e);
        }
        updatePenButton();
    }

    private void updatePenButton() {
        if (mPenButton != null) {
            mPenButton.setText(mPenOn ? "结束涂鸦" : "开始涂鸦");
            ((GradientDrawable) mPenButton.getBackground()).setColor(mPenOn ? 0xFF2E7D32 : 0xFF455A64);
        }
    }

    private TextView button(String text, View.OnClickListener listener) {
        TextView button = new TextView(mContext);
        button.setText(text);
        button.setTextColor(Color.WHITE);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        button.setPadding(dp(10), dp(6), dp(10), dp(6));
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xFF455A64);
        bg.setCornerRadius(dp(6));
        button.setBackground(bg);
        button.setOnClickListener(listener);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(dp(2), 0, dp(2), 0);
        button.setLayoutParams(lp);
        return button;
    }

    private WindowManager.LayoutParams params(int width, int height, int extraFlags) {
        return new WindowManager.LayoutParams(width, height,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | extraFlags,
                PixelFormat.TRANSLUCENT);
    }

    private void remove(View view) {
        if (view == null) {
            return;
        }
        try {
            mWindowManager.removeView(view);
        } catch (RuntimeException e) {
            Log.w(getClass().getSimpleName(), "cannot remove the overlay: " + e);
        }
    }

    protected final int dp(float value) {
        return (int) (value * mContext.getResources().getDisplayMetrics().density + 0.5f);
    }
}
