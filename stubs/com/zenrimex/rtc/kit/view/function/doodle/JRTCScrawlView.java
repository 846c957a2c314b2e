// Stand-in for the outside RTC SDK (com.zenrimex.rtc.kit): the overlay for drawing on one's own shared screen. show()
// adds two overlay windows to the WindowManager: a full-screen transparent drawing pad (a JRTCDoodleLayout) and a
// small bar with "开始涂鸦/结束涂鸦" and "清除". The pad lets touches through to the apps below until the pen is on.
package com.zenrimex.rtc.kit.view.function.doodle;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;

import com.zenrimex.jrtcdoodle.JRTCScrawlOverlay;

public class JRTCScrawlView extends JRTCScrawlOverlay<JRTCDoodleLayout> {

    private static final int PEN_COLOR = 0xFFE53935;

    private static JRTCScrawlView sInstance;

    public static synchronized JRTCScrawlView getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new JRTCScrawlView(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return sInstance;
    }

    private JRTCScrawlView(Context context) {
        super(context);
    }

    @Override
    protected JRTCDoodleLayout createPad() {
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        JRTCDoodleLayout pad = new JRTCDoodleLayout(mContext, metrics.widthPixels, metrics.heightPixels);
        pad.setPadColor(Color.TRANSPARENT);
        pad.setPaintColor(PEN_COLOR);
        pad.setDoodleStrokeWidth(dp(4));
        pad.updateCanDoodle(false);
        return pad;
    }

    @Override
    protected void clear() {
        if (mPad != null) {
            mPad.cleanDoodle();
        }
    }

    @Override
    protected void onPen(boolean on) {
        mPad.updateCanDoodle(on);
    }
}
