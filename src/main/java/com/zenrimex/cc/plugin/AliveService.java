/*
 * Keeps the app in the foreground with a notification whose tap opens an activity named in the
 * start intent. onStartCommand reads the "title", "content" and "class" extras and passes them to
 * initNotification. On the first start, initNotification sets up the notification manager and, on
 * Android O and later, the channel. It then calls startForeground with the notification built by
 * getNotification. A null intent is only logged. onDestroy leaves the foreground state and clears
 * the cached references.
 */
package com.zenrimex.cc.plugin;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import com.zenrimex.rtc.JRTCLog;
import com.zenrimex.rtc.JRTCLogParam;

public class AliveService extends Service {

    private static final String TAG = AliveService.class.getSimpleName();

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent!=null) {
            String title = intent.getStringExtra("title");
            String content = intent.getStringExtra("content");
            String className = intent.getStringExtra("class");
            initNotification(title, content, className);
        } else {
            JRTCLog.info(TAG, new JRTCLogParam.Builder("C36")
                    .content("onStartCommand intent null").build());
        }
        // With START_REDELIVER_INTENT the system restarts a killed service with its last intent,
        // so the notification can be rebuilt from the same extras.
        return START_REDELIVER_INTENT;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopForeground(true);
        if (mNotificationManager != null) {
            mNotificationManager = null;
        }
        if (mBuilder != null) {
            mBuilder = null;
        }
        if (mNotification != null) {
            mNotification = null;
        }
    }

    /**
     * Every start uses this same id, so a later startForeground replaces the shown notification
     * instead of adding a second one.
     */
    private final int notifyID = 2022;
    private NotificationCompat.Builder mBuilder;
    private NotificationManager mNotificationManager;

    private Notification mNotification;

    private void initNotification(String title, String content, String className) {
        // The manager and channel are created only on the first start; later starts reuse them and
        // only post a new notification.
        if (mNotificationManager == null) {
            mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel =
                        new NotificationChannel("5996773", "安卓10a", NotificationManager.IMPORTANCE_DEFAULT);
                channel.enableLights(true);//是否开启通知指示灯
                channel.setLightColor(Color.GREEN); //指示灯颜色
                channel.setShowBadge(false); //是否在久按桌面图标时显示此渠道的通知
                mNotificationManager.createNotificationChannel(channel);
            }
        }
        startForeground(notifyID,getNotification(title, content, className));
    }

    private Notification getNotification(String title, String content, String className) {
        PendingIntent pt = null;
        try {
            // If the named class cannot be found, the error is printed and pt stays null, so the
            // notification is shown without a tap action.
            Class<?> cls = Class.forName(className);
            Intent it = new Intent(Intent.ACTION_MAIN);
            it.addCategory(Intent.CATEGORY_LAUNCHER);
            it.setComponent(new ComponentName(this, cls));
            // A service has no activity task, so NEW_TASK is needed to start an activity from it.
            // With the launcher action and category, RESET_TASK_IF_NEEDED brings the app's task
            // forward as a launcher tap would.
            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            // On Android 12 and later a PendingIntent must state its mutability; older versions
            // accept 0 here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                pt = PendingIntent.getActivity(AliveService.this, 0, it, PendingIntent.FLAG_IMMUTABLE);
            } else {
                pt = PendingIntent.getActivity(AliveService.this, 0, it, 0);
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        // The channel id must match the channel created in initNotification, or the notification
        // will not appear on O and later.
        return new NotificationCompat.Builder(AliveService.this)
                .setSmallIcon(R.drawable.plugin_ic_icon_agent)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.plugin_ic_icon_agent))
                .setContentTitle(title)
                .setContentText(content)
                .setWhen(System.currentTimeMillis())
                .setChannelId("5996773")
                .setContentIntent(pt)
                .getNotification();
    }
}
