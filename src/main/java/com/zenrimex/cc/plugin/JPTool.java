package com.zenrimex.cc.plugin;

import android.content.Context;
import android.content.res.Resources;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;

/**
 * Display metrics: dp/px conversion, system bar heights and screen sizes, all in pixels unless
 * named otherwise.
 */
final class JPTool {

    private JPTool() {
    }

    /**
     * dp to px, unrounded. Example: 100 dp at density 3 gives 300 px.
     */
    static float dip2px(Context context, float dp) {
        return dp * metrics(context).density;
    }

    /**
     * px to dp, unrounded. Example: 300 px at density 3 gives 100 dp.
     */
    static float px2dip(Context context, float px) {
        return px / metrics(context).density;
    }

    /**
     * Height of the navigation bar from the android dimen, or 0 when the device shows none.
     */
    static int getNavigationHeight(Context context) {
        if (!hasNavigationBar(context)) {
            return 0;
        }
        return androidDimen(context, "navigation_bar_height");
    }

    /**
     * Height of the status bar from the android dimen (0 if the dimen is missing).
     */
    static int getStatusBarHeight(Context context) {
        return androidDimen(context, "status_bar_height");
    }

    /**
     * Full height of the default display, system bars included.
     */
    static int getRealHeight(Context context) {
        return realMetrics(context).heightPixels;
    }

    /**
     * Full width of the default display, system bars included.
     */
    static int getRealWidth(Context context) {
        return realMetrics(context).widthPixels;
    }

    /**
     * Width of the area available to the app.
     */
    static int getScreenWidth(Context context) {
        return metrics(context).widthPixels;
    }

    /**
     * Height of the area available to the app.
     */
    static int getScreenHeight(Context context) {
        return metrics(context).heightPixels;
    }

    private static DisplayMetrics metrics(Context context) {
        return context != null ? context.getResources().getDisplayMetrics()
                : Resources.getSystem().getDisplayMetrics();
    }

    /**
     * Real metrics of the default display; falls back to the app metrics when no display is
     * reachable, so the sizes are never 0 on a working device.
     */
    private static DisplayMetrics realMetrics(Context context) {
        if (context != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            DisplayManager displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
            Display display = displayManager != null ? displayManager.getDisplay(Display.DEFAULT_DISPLAY) : null;
            if (display != null) {
                DisplayMetrics dm = new DisplayMetrics();
                display.getRealMetrics(dm);
                if (dm.widthPixels > 0 && dm.heightPixels > 0) {
                    return dm;
                }
            }
        }
        return metrics(context);
    }

    private static int androidDimen(Context context, String name) {
        Resources res = context != null ? context.getResources() : Resources.getSystem();
        int id = res.getIdentifier(name, "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    /**
     * The framework's config_showNavigationBar when it exists; otherwise a device without
     * hardware menu and back keys is taken to have an on-screen bar.
     */
    private static boolean hasNavigationBar(Context context) {
        Resources res = context != null ? context.getResources() : Resources.getSystem();
        int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            return res.getBoolean(id);
        }
        return context != null && !ViewConfiguration.get(context).hasPermanentMenuKey()
                && !KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
    }
}
