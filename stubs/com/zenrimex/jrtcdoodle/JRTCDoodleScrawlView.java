// Stand-in for the outside RTC SDK (com.zenrimex.jrtcdoodle): the collaboration doodle overlay. show() adds a
// full-screen transparent pad and a small bar ("开始涂鸦/结束涂鸦", "清除") to the WindowManager. receivePoint() builds
// the remote agent's strokes from down/move/up points and draws them in the remote colour; with the pen on, the
// local user draws in the local colour. Until the pen is on, touches go through to the apps below.
package com.zenrimex.jrtcdoodle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class JRTCDoodleScrawlView extends JRTCScrawlOverlay<View> {

    /** receivePoint actions, as sent by the remote side. */
    private static final int ACTION_DOWN = 0;
    private static final int ACTION_UP = 1;
    private static final int ACTION_MOVE = 2;

    private static JRTCDoodleScrawlView sInstance;

    private final Object mLock = new Object();
    private final List<Stroke> mStrokes = new ArrayList<>();
    private Stroke mRemoteCurrent;
    private Stroke mLocalCurrent;
    private int mRemoteColor = 0xFFE53935;
    private int mLocalColor = 0xFF1E88E5;

    public static synchronized JRTCDoodleScrawlView getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new JRTCDoodleScrawlView(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return sInstance;
    }

    private JRTCDoodleScrawlView(Context context) {
        super(context);
    }

    @Override
    protected View createPad() {
        return new PadView(mContext);
    }

    /**
     * One pointer event of the remote side, in local pixels: 0 = down (starts a stroke), 2 = move (extends it),
     * 1 = up (ends it). Other actions are ignored. Any thread.
     */
    public void receivePoint(int action, int x, int y) {
        synchronized (mLock) {
            switch (action) {
                case ACTION_DOWN:
                    mRemoteCurrent = new Stroke(true, mRemoteColor);
                    mRemoteCurrent.points.add(new Point(x, y));
                    mStrokes.add(mRemoteCurrent);
                    break;
                case ACTION_MOVE:
                case ACTION_UP:
                    if (mRemoteCurrent == null) {
                        // A move without a down (the down got lost) starts a stroke here.
                        mRemoteCurrent = new Stroke(true, mRemoteColor);
                        mStrokes.add(mRemoteCurrent);
                    }
                    mRemoteCurrent.points.add(new Point(x, y));
                    if (action == ACTION_UP) {
                        mRemoteCurrent = null;
                    }
                    break;
                default:
                    return;
            }
        }
        View pad = mPad;
        if (pad != null) {
            pad.postInvalidate();
        }
    }

    /** Colour of the remote side's strokes from now on. */
    public void setRemotePaintColor(int color) {
        synchronized (mLock) {
            mRemoteColor = color;
        }
    }

    /** Colour of the local user's strokes from now on. */
    public void setLocalPaintColor(int color) {
        synchronized (mLock) {
            mLocalColor = color;
        }
    }

    /** Copies of the remote strokes drawn so far, each a list of points in order (read-only). */
    public List<List<Point>> getRemoteStrokes() {
        return copyStrokes(true);
    }

    private List<List<Point>> copyStrokes(boolean remote) {
        List<List<Point>> result = new ArrayList<>();
        synchronized (mLock) {
            for (Stroke stroke : mStrokes) {
                if (stroke.remote == remote) {
                    List<Point> points = new ArrayList<>();
                    for (Point p : stroke.points) {
                        points.add(new Point(p));
                    }
                    result.add(Collections.unmodifiableList(points));
                }
            }
        }
        return Collections.unmodifiableList(result);
    }

    @Override
    protected void clear() {
        synchronized (mLock) {
            mStrokes.clear();
            mRemoteCurrent = null;
            mLocalCurrent = null;
        }
        View pad = mPad;
        if (pad != null) {
            pad.postInvalidate();
        }
    }

    private static final class Stroke {
        final boolean remote;
        final int color;
        final List<Point> points = new ArrayList<>();

        Stroke(boolean remote, int color) {
            this.remote = remote;
            this.color = color;
        }
    }

    /** The transparent pad: draws every stroke and, while touchable, records the local user's strokes. */
    private final class PadView extends View {
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path mPath = new Path();

        PadView(Context context) {
            super(context);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeCap(Paint.Cap.ROUND);
            mPaint.setStrokeJoin(Paint.Join.ROUND);
            mPaint.setStrokeWidth(dp(4));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            synchronized (mLock) {
                for (Stroke stroke : mStrokes) {
                    if (stroke.points.isEmpty()) {
                        continue;
                    }
                    mPath.reset();
                    Point first = stroke.points.get(0);
                    mPath.moveTo(first.x, first.y);
                    // A single point is drawn as a dot.
                    mPath.lineTo(first.x + 0.1f, first.y + 0.1f);
                    for (int i = 1; i < stroke.points.size(); i++) {
                        Point p = stroke.points.get(i);
                        mPath.lineTo(p.x, p.y);
                    }
                    mPaint.setColor(stroke.color);
                    canvas.drawPath(mPath, mPaint);
                }
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (!mPenOn) {
                return false;
            }
            Point point = new Point((int) event.getX(), (int) event.getY());
            synchronized (mLock) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        mLocalCurrent = new Stroke(false, mLocalColor);
                        mLocalCurrent.points.add(point);
                        mStrokes.add(mLocalCurrent);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (mLocalCurrent != null) {
                            mLocalCurrent.points.add(point);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (mLocalCurrent != null) {
                            mLocalCurrent.points.add(point);
                            mLocalCurrent = null;
                        }
                        performClick();
                        break;
                    default:
                        mLocalCurrent = null;
                        break;
                }
            }
            invalidate();
            return true;
        }
    }
}
