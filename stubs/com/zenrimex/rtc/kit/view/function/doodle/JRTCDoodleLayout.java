// Stand-in for the outside RTC SDK (com.zenrimex.rtc.kit): the e-signature drawing pad. A View of the given pixel
// size that draws finger strokes; confirmDoodle() hands back a Bitmap of them (on white) through the listener,
// cleanDoodle() erases them, cleanDoodleLayout() asks the host to confirm leaving. Listener calls are posted on the
// main looper.
package com.zenrimex.rtc.kit.view.function.doodle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.util.ArrayList;
import java.util.List;

public class JRTCDoodleLayout extends View {

    /** What the pad tells its host. */
    public interface DoodleControllerListener {
        /** The pad was closed. */
        void onExitDoodle();

        /** Face mode asked for (not used by this pad). */
        void onFaceMode();

        /** The drawing after confirmDoodle(); null when nothing was drawn. */
        void onShareDoodle(Bitmap bitmap);

        /** The user wants to leave (cleanDoodleLayout); the host confirms. */
        void onWillCleanDoodle();

        /** A stroke began: the pad has a drawing. */
        void onDrawStart();

        /** The pad was emptied (cleanDoodle): there is no drawing any more. */
        void onDrawStop();
    }

    private static final float DEFAULT_STROKE_WIDTH = 8f;

    private final int mPadWidth;
    private final int mPadHeight;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final List<Stroke> mStrokes = new ArrayList<>();
    private Stroke mCurrent;
    private float mStrokeWidth = DEFAULT_STROKE_WIDTH;
    private int mPaintColor = Color.BLACK;
    private int mPadColor = Color.WHITE;
    private boolean mCanDoodle;
    private DoodleControllerListener mListener;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public JRTCDoodleLayout(Context context, int width, int height) {
        super(context);
        mPadWidth = Math.max(1, width);
        mPadHeight = Math.max(1, height);
        setLayoutParams(new ViewGroup.LayoutParams(mPadWidth, mPadHeight));
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
    }

    /** Pen width in pixels, for the strokes drawn from now on. */
    public void setDoodleStrokeWidth(float width) {
        if (width > 0) {
            mStrokeWidth = width;
        }
    }

    public void setDoodleControllerListener(DoodleControllerListener listener) {
        mListener = listener;
    }

    /** Turns drawing with the finger on or off. */
    public void updateCanDoodle(boolean canDoodle) {
        mCanDoodle = canDoodle;
        if (!canDoodle && mCurrent != null) {
            mCurrent = null;
        }
    }

    /** Erases every stroke; the host is told through onDrawStop that the pad is empty. */
    public void cleanDoodle() {
        mStrokes.clear();
        mCurrent = null;
        invalidate();
        post(Event.DRAW_STOP, null);
    }

    /** Hands back a Bitmap of the strokes (null if there are none) through onShareDoodle. */
    public void confirmDoodle() {
        Bitmap bitmap = null;
        if (!mStrokes.isEmpty()) {
            bitmap = Bitmap.createBitmap(mPadWidth, mPadHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.WHITE);
            drawStrokes(canvas);
        }
        post(Event.SHARE, bitmap);
    }

    /** The "cancel signing" action: asks the host, through onWillCleanDoodle, to confirm leaving. */
    public void cleanDoodleLayout() {
        post(Event.WILL_CLEAN, null);
    }

    /** The number of strokes on the pad (read-only). */
    public int getStrokeCount() {
        return mStrokes.size();
    }

    /** Background of the pad; transparent for the scrawl overlay. */
    void setPadColor(int color) {
        mPadColor = color;
        invalidate();
    }

    /** Colour of the strokes drawn from now on. */
    void setPaintColor(int color) {
        mPaintColor = color;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(mPadWidth, mPadHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (Color.alpha(mPadColor) != 0) {
            canvas.drawColor(mPadColor);
        }
        drawStrokes(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mCanDoodle) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                ViewParent parent = getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                mCurrent = new Stroke(mStrokeWidth, mPaintColor);
                mCurrent.path.moveTo(x, y);
                // A dot is drawn even if the finger does not move.
                mCurrent.path.lineTo(x + 0.1f, y + 0.1f);
                mStrokes.add(mCurrent);
                post(Event.DRAW_START, null);
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mCurrent != null) {
                    for (int i = 0; i < event.getHistorySize(); i++) {
                        mCurrent.path.lineTo(event.getHistoricalX(i), event.getHistoricalY(i));
                    }
                    mCurrent.path.lineTo(x, y);
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (mCurrent != null) {
                    mCurrent.path.lineTo(x, y);
                    mCurrent = null;
                    invalidate();
                    performClick();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                mCurrent = null;
                return true;
            default:
                return true;
        }
    }

    private void drawStrokes(Canvas canvas) {
        for (Stroke stroke : mStrokes) {
            mPaint.setStrokeWidth(stroke.width);
            mPaint.setColor(stroke.color);
            canvas.drawPath(stroke.path, mPaint);
        }
    }

    private enum Event { DRAW_START, DRAW_STOP, SHARE, WILL_CLEAN }

    private void post(final Event event, final Bitmap bitmap) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                DoodleControllerListener listener = mListener;
                if (listener == null) {
                    return;
                }
                switch (event) {
                    case DRAW_START:
                        listener.onDrawStart();
                        break;
                    case DRAW_STOP:
                        listener.onDrawStop();
                        break;
                    case SHARE:
                        listener.onShareDoodle(bitmap);
                        break;
                    case WILL_CLEAN:
                        listener.onWillCleanDoodle();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private static final class Stroke {
        final Path path = new Path();
        final float width;
        final int color;

        Stroke(float width, int color) {
            this.width = width;
            this.color = color;
        }
    }
}
