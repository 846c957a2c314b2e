// Stand-in for the outside RTC SDK (com.zenrimex.rtc.kit): a View.OnClickListener that forwards clicks to a target
// listener, dropping repeats that come within a short time of the last forwarded click, and clicks that arrive
// after the owning activity started finishing.
package com.zenrimex.rtc.kit.util;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.view.View;

public class JRTCClickProxy implements View.OnClickListener {

    /** Clicks closer together than this (ms) count as one. */
    public static final long MIN_INTERVAL_MS = 800;

    private final Context mContext;
    private final View.OnClickListener mTarget;
    private long mLastClick = -MIN_INTERVAL_MS;

    public JRTCClickProxy(Context context, View.OnClickListener target) {
        mContext = context;
        mTarget = target;
    }

    @Override
    public void onClick(View v) {
        if (mTarget == null) {
            return;
        }
        if (mContext instanceof Activity && ((Activity) mContext).isFinishing()) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        if (now - mLastClick < MIN_INTERVAL_MS) {
            return;
        }
        mLastClick = now;
        mTarget.onClick(v);
    }
}
