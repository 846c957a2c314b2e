// Stand-in for the outside RTC SDK (com.zenrimex.rtc.kit): shows messages. showMessage() shows an
// android.widget.Toast; addMessageTip() puts a JRTCToastMsg into the tip layout set by setTipLayout (or, without a
// layout, shows its text as a Toast).
package com.zenrimex.rtc.kit.view.toast;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Toast;

import java.lang.ref.WeakReference;

public class JRTCToastManager {

    private static JRTCToastManager sInstance;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /** Weak, so that the singleton does not keep a finished activity's views. */
    private WeakReference<ViewGroup> mTipLayout;

    public static synchronized JRTCToastManager getInstance() {
        if (sInstance == null) {
            sInstance = new JRTCToastManager();
        }
        return sInstance;
    }

    private JRTCToastManager() {
    }

    /** Shows {@code message} as a short Toast (on the main thread). */
    public void showMessage(Context context, final String message) {
        if (context == null || message == null) {
            return;
        }
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        runOnMain(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(app, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** The container the tips are drawn in (the talk screen's tip layout). */
    public void setTipLayout(ViewGroup layout) {
        mTipLayout = layout == null ? null : new WeakReference<>(layout);
    }

    /** Shows {@code msg} in the tip layout. */
    public void addMessageTip(final JRTCToastMsg msg) {
        if (msg == null) {
            return;
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (msg.isGone()) {
                    return;
                }
                ViewGroup layout = mTipLayout == null ? null : mTipLayout.get();
                if (layout != null) {
                    msg.showIn(layout);
                } else {
                    Context context = msg.getView().getContext();
                    Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
                    Toast.makeText(app, msg.getTipText(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void runOnMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mMainHandler.post(r);
        }
    }
}
