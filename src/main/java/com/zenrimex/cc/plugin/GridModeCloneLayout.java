/*
 * Grid layout built on GridModeLayout that centers its children and sets their height at 1.25
 * times their width. Before each measure pass it resets the inherited totalHeight to 100 dp in
 * pixels.
 */
package com.zenrimex.cc.plugin;

import android.content.Context;
import android.util.AttributeSet;

/**
 * grid mode layout with centered children of fixed height ratio
 */
public class GridModeCloneLayout extends GridModeLayout {

    private Context mContext;
    /**
     * Passed to setChildHeight; 1.25 matches the 5/8-of-screen-width to 1/2-of-screen-width tiles
     * that GridFragment creates.
     */
    private double hwRatio = 1.25;
    public GridModeCloneLayout(Context context) {
        super(context);
        init(context);
    }

    public GridModeCloneLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GridModeCloneLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        setChildHeight(hwRatio);
        setCenter(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Reset on every measure so that the parent's onMeasure always starts from the same 100 dp
        // value, converted with the current density.
        totalHeight = (int) JPTool.dip2px(mContext,100);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
