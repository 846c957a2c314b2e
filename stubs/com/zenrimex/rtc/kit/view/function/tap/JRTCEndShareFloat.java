// Stand-in for the outside RTC SDK (com.zenrimex.rtc.kit): the small floating "结束共享" control shown over other
// apps while the own screen is shared. It is an overlay window in the WindowManager; tapping it runs the stop
// action given by the share or collaboration button and removes the window.
package com.zenrimex.rtc.kit.view.function.tap;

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
import android.widget.TextView;

final class JRTCEndShareFloat {

    private static final String TAG = "JRTCEndShareFloat";

    private final Context mContext;
    private TextView mView;

    JRTCEndShareFloat(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    boolean isShowing() {
        return mView != null;
    }

    /** Adds the control to the WindowManager; a tap runs {@code onStop} and hides it. */
    void show(final Runnable onStop) {
        if (mView != null) {
            return;
        }
        float density = mContext.getResources().getDisplayMetrics().density;
        TextView view = new TextView(mContext);
        view.setText("结束共享");
        view.setTextColor(Color.WHITE);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        int pad = (int) (10 * density);
        view.setPadding(pad * 2, pad, pad * 2, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(JRTCBaseTapView.COLOR_ALERT);
        bg.setCornerRadius(20 * density);
        view.setBackground(bg);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
                if (onStop != null) {
                    onStop.run();
                }
            }
        });
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        lp.y = (int) (80 * density);
        try {
            ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).addView(view, lp);
            mView = view;
        } catch (RuntimeException e) {
            // No overlay permission: the share goes on, only the shortcut is missing.
            Log.w(TAG, "cannot add the end-share control: " + e);
        }
    }

    void hide() {
        if (mView == null) {
            return;
        }
        TextView view = mView;
        mView = null;
        try {
            ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).removeView(view);
        } catch (RuntimeException e) {
            Log.w(TAG, "cannot remove the end-share control: " + e);
        }
    }
}
