// Stand-in for the outside RTC SDK (com.zenrimex.rtc.kit): one video tile. A FrameLayout (inflatable from XML) that
// holds one content view (the stream's SurfaceView, or a placeholder: agent picture, icon, hold icon, camera-off
// card) under its own decorations (name label, "静音" badge, volume meter), and turns taps, double taps and
// horizontal swipes into ClickListener calls.
package com.zenrimex.rtc.kit.view.function;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * {@link #removeAllViews()} empties the tile's content but keeps its decorations (their state is changed only by
 * the setters), so a tile can be refilled with addVideoView or a placeholder.
 */
public class JRTCVideoView extends FrameLayout {

    /** Gestures on the tile. */
    public interface ClickListener {
        void doubleClick();

        void click();

        /** A horizontal swipe; {@code isLeft} is true for a swipe towards the left. */
        void slide(boolean isLeft);
    }

    private static final int PLACEHOLDER_COLOR = 0xFF263238;

    private GestureDetector mDetector;
    private ClickListener mClickListener;
    private View mContent;
    private TextView mTitle;
    private TextView mMuteBadge;
    private ProgressBar mMeter;
    private double mLevel;
    private boolean mReady;

    public JRTCVideoView(Context context) {
        super(context);
        init(context);
    }

    public JRTCVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        final int swipeMin = dp(40);
        mDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                performClick();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (mClickListener != null) {
                    mClickListener.doubleClick();
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (e1 == null || e2 == null) {
                    return false;
                }
                float dx = e2.getX() - e1.getX();
                float dy = e2.getY() - e1.getY();
                if (Math.abs(dx) > Math.abs(dy) && Math.abs(dx) >= swipeMin) {
                    if (mClickListener != null) {
                        mClickListener.slide(dx < 0);
                    }
                    return true;
                }
                return false;
            }
        });

        mTitle = new TextView(context);
        mTitle.setTextColor(Color.WHITE);
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        mTitle.setBackgroundColor(0x99000000);
        mTitle.setPadding(dp(4), dp(2), dp(4), dp(2));
        mTitle.setSingleLine(true);
        mTitle.setVisibility(GONE);
        mTitle.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.START));

        mMuteBadge = new TextView(context);
        mMuteBadge.setText("静音");
        mMuteBadge.setTextColor(Color.WHITE);
        mMuteBadge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        GradientDrawable badge = new GradientDrawable();
        badge.setColor(0xFFC62828);
        badge.setCornerRadius(dp(4));
        mMuteBadge.setBackground(badge);
        mMuteBadge.setPadding(dp(4), dp(1), dp(4), dp(1));
        mMuteBadge.setVisibility(GONE);
        LayoutParams badgeParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.END);
        badgeParams.setMargins(dp(4), dp(4), dp(4), dp(4));
        mMuteBadge.setLayoutParams(badgeParams);

        mMeter = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        mMeter.setMax(100);
        mMeter.setVisibility(GONE);
        mMeter.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, dp(3), Gravity.BOTTOM));

        mReady = true;
        addDecorations();
    }

    public void setClickListener(ClickListener listener) {
        mClickListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mClickListener == null) {
            return super.onTouchEvent(event);
        }
        mDetector.onTouchEvent(event);
        return true;
    }

    /** A single tap (also from accessibility or code) reaches {@link ClickListener#click()}. */
    @Override
    public boolean performClick() {
        if (mClickListener != null) {
            mClickListener.click();
        }
        return super.performClick();
    }

    /** Shows a stream: the SurfaceView fills the tile and replaces the previous content. */
    public void addVideoView(View videoView) {
        if (videoView == null) {
            return;
        }
        ViewParent parent = videoView.getParent();
        if (parent instanceof ViewGroup && parent != this) {
            ((ViewGroup) parent).removeView(videoView);
        }
        setContent(videoView);
    }

    public void setTitleText(String text) {
        mTitle.setText(text);
        mTitle.setVisibility(text == null || text.isEmpty() ? GONE : VISIBLE);
    }

    /** A static picture instead of the (agent's) video. */
    public void setAgentImage(int resId) {
        ImageView image = new ImageView(getContext());
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setImageResource(resId);
        setContent(image);
    }

    /** A placeholder icon on a dark background (for the tile whose video is shown large elsewhere). */
    public void setImgBg(int resId) {
        ImageView image = new ImageView(getContext());
        image.setBackgroundColor(PLACEHOLDER_COLOR);
        image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        image.setPadding(dp(8), dp(8), dp(8), dp(8));
        image.setImageResource(resId);
        setContent(image);
    }

    public void setMute(boolean muted) {
        mMuteBadge.setVisibility(muted ? VISIBLE : GONE);
    }

    /** The configured "video off" icon on a colour. */
    public void setVideoHoldIcon(int backgroundColor, Bitmap icon) {
        ImageView image = new ImageView(getContext());
        image.setBackgroundColor(backgroundColor);
        image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        if (icon != null) {
            image.setImageBitmap(icon);
        }
        setContent(image);
    }

    /** The default "camera off" card: who it is and why there is no video. */
    public void closeCamera(boolean isAgent, boolean isAudioCall) {
        TextView card = new TextView(getContext());
        card.setBackgroundColor(PLACEHOLDER_COLOR);
        card.setTextColor(Color.WHITE);
        card.setGravity(Gravity.CENTER);
        card.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        card.setText((isAgent ? "坐席" : "客户") + "\n" + (isAudioCall ? "语音通话中" : "摄像头已关闭"));
        setContent(card);
    }

    /** Volume meter, 0.0 .. 1.0; hidden at 0. */
    public void setMicrophoneSound(double level) {
        mLevel = Math.max(0.0, Math.min(1.0, level));
        mMeter.setProgress((int) Math.round(mLevel * 100));
        mMeter.setVisibility(mLevel > 0 ? VISIBLE : GONE);
    }

    @Override
    public void removeAllViews() {
        super.removeAllViews();
        mContent = null;
        addDecorations();
    }

    /** The content shown now (a SurfaceView or a placeholder), or null (read-only). */
    public View getContentView() {
        return mContent;
    }

    /** The name label's text (read-only). */
    public String getTitleText() {
        return mTitle.getText().toString();
    }

    /** Whether the "静音" badge is shown (read-only). */
    public boolean isMuteShown() {
        return mMuteBadge.getVisibility() == VISIBLE;
    }

    /** The last volume level, 0.0 .. 1.0 (read-only). */
    public double getMicrophoneLevel() {
        return mLevel;
    }

    private void setContent(View content) {
        if (mContent != null && mContent != content) {
            removeView(mContent);
        }
        mContent = content;
        if (content.getParent() != this) {
            addView(content, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    private void addDecorations() {
        if (!mReady) {
            return;
        }
        View[] decorations = {mMeter, mTitle, mMuteBadge};
        for (View decoration : decorations) {
            if (decoration.getParent() == null) {
                addView(decoration);
            }
        }
    }

    private int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
