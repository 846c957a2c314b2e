/*
 * Turns the bottom grid into a drawer. It slides by setting translationY so that a chosen height
 * stays visible above the bottom of the display. onMeasure derives the collapsed height,
 * appearHeight, from a row count and the parent's spacing fields, and setHeight places the panel.
 * onTouchEvent drags the panel, then on release snaps it to totalHeight or appearHeight, either by
 * a tap on the handle or by drag direction. With four or fewer items it ignores touches and draws
 * no handle.
 */
package com.zenrimex.cc.plugin;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class BottomDrawerLayout extends BottomGridLayout {

    /**
     * Panel Y at ACTION_DOWN; it is compared with Y at ACTION_UP to tell the drag direction.
     */
    private float up = 0;

    private int appearHeight;//出现时的高度
    /**
     * Rows shown while collapsed; -1 means the collapsed height equals the full height.
     */
    private int appearItem;

    /**
     * True while collapsed; it starts true so the first measure pass places the panel.
     */
    private boolean isHide;

    private Context mContext = null;

    public BottomDrawerLayout(Context context) {
        super(context);
        initialize(context, null);
    }

    public BottomDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    public BottomDrawerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context, attrs);
    }

    public void initialize(Context context, AttributeSet attrs) {
        this.mContext = context;
        appearItem = -1;
        isHide = true;
        if (attrs!=null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.BottomDrawerLayout);
            if (array != null) {
                // The attribute named appearHeight is read as an integer row count, not as a
                // dimension; negative values become -1.
                setAppearItem(array.getInt(R.styleable.BottomDrawerLayout_appearHeight, appearItem));
                array.recycle();
            }
        }
    }

    public void setAppearItem(int num) {
        appearItem = num;
        if (appearItem < 0) {
            appearItem = -1;
        }
    }

    private Paint paint = new Paint();
    /**
     * Touch point at ACTION_DOWN in view coordinates; it serves as the drag anchor and for
     * detecting taps on the handle.
     */
    private float moveY;
    private float moveX;
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // childCount is the value from setChildCount, not getChildCount. With four or fewer items
        // there is nothing to expand, so touches are not consumed.
        if (childCount<=4) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                moveY = event.getY();
                moveX = event.getX();
                up = this.getY();
            break;
            case MotionEvent.ACTION_MOVE:
                // Upward drags are clamped: once the top would pass the Y where the whole grid
                // shows, the panel is pinned fully open. Downward drags are not limited.
                if ((getY()+(event.getY() - moveY)) < (getResources().getDisplayMetrics().heightPixels - totalHeight)) {
                    setHeight(totalHeight);
                } else {
                    this.setTranslationY(getY() + (event.getY() - moveY));
                }
            break;
            case MotionEvent.ACTION_UP:
                // A release whose down point was within 14dp of the top and within 20dp either
                // side of the centre counts as a tap on the handle. Such a tap toggles between
                // open and collapsed.
                if (moveY<JPTool.dip2px(mContext, 14) && moveX < (getMeasuredWidth()/2 + JPTool.dip2px(mContext, 20)) && moveX > (getMeasuredWidth()/2 - JPTool.dip2px(mContext, 20))) {
                    if (isHide) {
                        setHeight(totalHeight);
                    } else {
                        setHeight(appearHeight);
                    }
                    isHide = !isHide;
                } else {
                    // Otherwise a move of more than 10dp down collapses the panel and more than
                    // 10dp up opens it. Smaller moves leave it where the finger left it.
                    if (this.getY()-up>JPTool.dip2px(mContext, 10)) {
                        setHeight(appearHeight);
                        isHide = true;
                    } else if (up-this.getY()>JPTool.dip2px(mContext, 10)) {
                        setHeight(totalHeight);
                        isHide = false;
                    }
                }
                break;
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (isFullShow) {
            // Example: rows 100px, appearItem 2, distances 36, 16 and 20dp at density 1 give 200 +
            // 72 = 272, plus 10dp. In full-show mode the panel starts expanded.
            appearHeight = (int) childHeight * appearItem + (int) JPTool.dip2px(mContext, topDistance + spaceDistance + bottomDistance);
            appearHeight += JPTool.dip2px(mContext, 10);
            // In full-show mode, any measure pass that finds the panel collapsed opens it fully.
            if (isHide) {
                setHeight(totalHeight);
                isHide = false;
            }
        } else {
            // With no row count the collapsed height is the full height, so the drawer cannot
            // shrink.
            if (appearItem==-1) {
                appearHeight = totalHeight;
            } else {
                appearHeight = (int) childHeight * appearItem + (int) JPTool.dip2px(mContext, topDistance + spaceDistance + bottomDistance);
            }

            // Outside full-show mode, the navigation bar height from JPTool is added here instead
            // of the fixed 10dp.
            appearHeight += JPTool.getNavigationHeight(mContext);
            if (isHide) {
                setHeight(appearHeight);
                isHide = true;
            }
        }
    }

    /**
     * translationY = display height - height. For example, a 2000px display and 272px give 1728,
     * leaving 272px visible.
     */
    private void setHeight(float height) {
        float startY = getResources().getDisplayMetrics().heightPixels;
        startY -= height;
        this.setTranslationY(startY);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (childCount<=4) {
            return ;
        }
        paint.setColor(Color.parseColor("#FF5E5E5E"));
        paint.setAntiAlias(true);
        // The handle is a 40dp by 4dp bar, 12dp from the top, capped by 2dp-radius circles at both
        // ends. It lies inside the tap area checked on ACTION_UP.
        int mid = getMeasuredWidth()/2;
        int drawW = (int) JPTool.dip2px(mContext, 40);
        int drawH = (int) JPTool.dip2px(mContext, 4);
        int drawT = (int) JPTool.dip2px(mContext, 12);
        canvas.drawRect(mid - drawW/2, drawT, mid + drawW/2, drawT + drawH, paint);
        canvas.drawCircle(mid - drawW/2, drawT + drawH/2, drawH/2, paint);
        canvas.drawCircle(mid + drawW/2, drawT + drawH/2, drawH/2, paint);
    }
}
