// Stand-in for the outside RTC SDK (com.zenrimex.rtc.kit): the floating mini call window. show() adds the given
// content to the WindowManager as an overlay window (TYPE_APPLICATION_OVERLAY on O and later); it can be dragged,
// and a tap starts the given activity (FLAG_ACTIVITY_NEW_TASK) and dismisses the window.
package com.zenrimex.rtc.kit.view.function.window;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.FrameLayout;

public class JRTCMiniCallWindow {

    private static final String TAG = "JRTCMiniCallWindow";
    private static final int WIDTH_DP = 100;
    private static final int DEFAULT_HEIGHT_DP = 150;
    private static final int MIN_HEIGHT_DP = 80;
    private static final int MAX_HEIGHT_DP = 180;

    private static JRTCMiniCallWindow sInstance;

    private final Context mContext;
    private final WindowManager mWindowManager;
    private FrameLayout mContainer;
    private WindowManager.LayoutParams mParams;
    private View mContent;
    private Class<?> mReturnActivity;

    public static synchronized JRTCMiniCallWindow getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // One per application: a test host starts a new Application for each test.
        if (sInstance == null || sInstance.mContext != app) {
            sInstance = new JRTCMiniCallWindow(app);
        }
        return sInstance;
    }

    private JRTCMiniCallWindow(Context context) {
        mContext = context;
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    public boolean isShowing() {
        return mContainer != null;
    }

    /**
     * Shows {@code content} floating at the top right. A tap on the window returns to {@code returnActivity}.
     * Nothing happens while a window is already showing; if the overlay cannot be added (no permission) the
     * window stays closed.
     */
    public void show(View content, Class<?> returnActivity) {
        if (isShowing() || content == null) {
            return;
        }
        mReturnActivity = returnActivity;
        FrameLayout container = new FrameLayout(mContext);
        container.setOnTouchListener(new DragOrTap());
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnToCall();
            }
        });
        attach(container, content);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(dp(WIDTH_DP), dp(DEFAULT_HEIGHT_DP),
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                PixelFormat.TRANSLUCENT);
        lp.gravity = Gravity.TOP | Gravity.END;
        lp.x = dp(12);
        lp.y = dp(80);
        try {
            mWindowManager.addView(container, lp);
            mContainer = container;
            mParams = lp;
            mContent = content;
        } catch (RuntimeException e) {
            Log.w(TAG, "cannot add the mini window: " + e);
            container.removeAllViews();
        }
    }

    /** Removes the window; the content is detached so that it can be shown again. */
    public void dismiss() {
        if (mContainer == null) {
            return;
        }
        FrameLayout container = mContainer;
        mContainer = null;
        mParams = null;
        mContent = null;
        try {
            mWindowManager.removeView(container);
        } catch (RuntimeException e) {
            Log.w(TAG, "cannot remove the mini window: " + e);
        }
        container.removeAllViews();
    }

    /**
     * Puts {@code content} in the window (replacing the previous one) and sizes the window to the video's
     * width/height ratio {@code scale}; a scale of 0 or less keeps the current size.
     */
    public void changeMinStateView(double scale, View content) {
        if (mContainer == null) {
            return;
        }
        if (content != null && content != mContent) {
            mContainer.removeAllViews();
            attach(mContainer, content);
            mContent = content;
        }
        if (scale > 0) {
            int height = (int) Math.round(WIDTH_DP / scale);
            mParams.height = dp(Math.max(MIN_HEIGHT_DP, Math.min(MAX_HEIGHT_DP, height)));
            updateLayout();
        }
    }

    /** The view shown in the window now, or null (read-only). */
    public View getContentView() {
        return mContent;
    }

    private void attach(FrameLayout container, View content) {
        ViewParent parent = content.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(content);
        }
        container.addView(content, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    private void updateLayout() {
        try {
            mWindowManager.updateViewLayout(mContainer, mParams);
        } catch (RuntimeException e) {
            Log.w(TAG, "cannot update the mini window: " + e);
        }
    }

    private void returnToCall() {
        Class<?> activity = mReturnActivity;
        dismiss();
        if (activity != null) {
            Intent intent = new Intent(mContext, activity);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }
    }

    private int dp(int value) {
        return (int) (value * mContext.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Drags the window; a touch that does not move past the touch slop is a click (returns to the call). */
    private class DragOrTap implements View.OnTouchListener {
        private float mDownX;
        private float mDownY;
        private int mStartX;
        private int mStartY;
        private boolean mDragging;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (mParams == null) {
                return false;
            }
            int slop = ViewConfiguration.get(mContext).getScaledTouchSlop();
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mDownX = event.getRawX();
                    mDownY = event.getRawY();
                    mStartX = mParams.x;
                    mStartY = mParams.y;
                    mDragging = false;
                    return true;
                case MotionEvent.ACTION_MOVE:
                    float dx = event.getRawX() - mDownX;
                    float dy = event.getRawY() - mDownY;
                    if (mDragging || Math.abs(dx) > slop || Math.abs(dy) > slop) {
                        mDragging = true;
                        // Gravity END: x grows towards the left.
                        mParams.x = mStartX - (int) dx;
                        mParams.y = mStartY + (int) dy;
                        updateLayout();
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                    if (!mDragging) {
                        v.performClick();
                    }
                    return true;
                default:
                    return true;
            }
        }
    }
}
