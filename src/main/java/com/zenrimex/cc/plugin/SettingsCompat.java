package com.zenrimex.cc.plugin;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;

import java.lang.reflect.Method;

/**
 * Overlay ("悬浮窗") permission: check it, and open the page where the user grants it.
 */
final class SettingsCompat {

    /**
     * AppOpsManager.OP_SYSTEM_ALERT_WINDOW (hidden constant).
     */
    private static final int OP_SYSTEM_ALERT_WINDOW = 24;

    private SettingsCompat() {
    }

    /**
     * Settings.canDrawOverlays on API 23+, the app-ops entry on API 19-22, true below (the
     * permission is granted at install there).
     */
    static boolean canDrawOverlays(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(context);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return checkOp(context, OP_SYSTEM_ALERT_WINDOW);
        }
        return true;
    }

    /**
     * Opens the overlay permission page of this app (API 23+), or the app's details page below.
     * Throws if no activity handles the intent; callers catch it.
     */
    static void manageDrawOverlays(Context context) {
        Uri uri = Uri.parse("package:" + context.getPackageName());
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, uri);
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * checkOp(int, int, String) is hidden, so it is reached by reflection; if that fails the
     * install-time grant of these API levels is assumed.
     */
    private static boolean checkOp(Context context, int op) {
        AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        if (manager == null) {
            return true;
        }
        try {
            Method method = AppOpsManager.class.getMethod("checkOp", int.class, int.class, String.class);
            Object mode = method.invoke(manager, op, Process.myUid(), context.getPackageName());
            return mode instanceof Integer && (Integer) mode == AppOpsManager.MODE_ALLOWED;
        } catch (Exception e) {
            return true;
        }
    }
}
