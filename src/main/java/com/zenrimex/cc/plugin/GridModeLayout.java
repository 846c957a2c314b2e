/*
 * Arranges child views into a grid of childNum columns. Each cell is as wide as the screen divided
 * by childNum, and its height is kept in childHeight. Defaults are set in initialize, and XML
 * attributes or the setters may override them. onMeasure measures each child to at most one cell
 * and sizes the container by counting rows; onLayout then places the children row by row. Row tops
 * advance by childHeight plus childIntervalHeight, while horizontal spacing depends on flag and
 * center; setChildFrame applies each child's bounds, a transparent background and optional inner
 * padding.
 */
package com.zenrimex.cc.plugin;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

public class GridModeLayout extends ViewGroup {
    /**
     * Log tag used only by the Log.i traces in onMeasure and measureHeight.
     */
    String TAG = "gridMode";
    // top offset of the first row
    protected int topHeight;
    // child number of one row
    private int childNum;
    /**
     * Screen width in pixels, set in each constructor before initialize, which derives childWidth
     * from it; measureWidth and the last-row centring also clamp or divide against it.
     */
    private final int displayMetricsWidthPx ;

    /**
     * Kept as a double so a ratio result is stored unrounded; it is cast to int at each use in
     * measuring and layout.
     */
    protected double childHeight;
    // x interval of the child
    private float childIntervalWidth;
    // y interval of the child
    private float childIntervalHeight;
    //子view平分容器宽度
    protected int childWidth ;
    // 总高度: the base that each measure adds the rows and topHeight to
    protected int totalHeight ;
    /**
     * Context handed to JPTool.dip2px by initialize, setChildNum, setTopHeight and onLayout.
     */
    private Context mContext;
    /**
     * Padding size applied in setChildFrame; only setChildHeight(int) writes it, so that overload
     * never changes the row height.
     */
    private int gridSpace=0;
    /**
     * When true and the measured children leave spare width, onLayout spaces columns by measured
     * widths instead of fixed cells.
     */
    protected boolean flag ;
    /**
     * When true, onLayout re-spaces a last row holding fewer than childNum children.
     */
    private boolean center;
    public GridModeLayout(Context context) {
        super(context);
        // Must be assigned before initialize, since the field is final and initialize divides it
        // by childNum.
        displayMetricsWidthPx=getResources().getDisplayMetrics().widthPixels;
        initialize(context, null);
    }
    public void setChildNum(int num){
        // Values below 1 are rejected because childNum is a divisor here and in onLayout, and a
        // modulus in onLayout and measureHeight. Example: a 1080px screen with num 3 gives
        // childWidth 360; childHeight is not recomputed, so call setChildHeight(double) afterwards
        // to keep a ratio.
        if(num<1){
            throw new RuntimeException("!!!!!!child num can not smaller than 1");
        }
        this.childNum=num;
        this.childWidth=getResources().getDisplayMetrics().widthPixels/childNum;
        // The int cast selects the setChildHeight(int) overload, so this stores gridSpace rather
        // than a height.
        setChildHeight((int) JPTool.dip2px(mContext,4f));

    }
    protected void setChildHeight(int space) {
        gridSpace=space;
    }
    protected void setChildHeight(double ratio){
        // Example: childWidth 270 and ratio 0.75 give childHeight 202.5; call it after setChildNum
        // so childWidth is current.
        childHeight=childWidth*ratio;
    }
    public void setTopHeight(int height,boolean isDp){
        if(height<0){
            throw new RuntimeException("top height cant < 0");
        }
        // totalHeight is not updated here; it keeps the value copied from topHeight in initialize.
        if(isDp){
            topHeight=(int) JPTool.dip2px(mContext,height);
        }else {
            topHeight=height;
        }

    }
    public GridModeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        displayMetricsWidthPx=getResources().getDisplayMetrics().widthPixels;
        initialize(context, attrs);
    }

    public GridModeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        displayMetricsWidthPx=getResources().getDisplayMetrics().widthPixels;
        initialize(context, attrs);
    }

    private void initialize(Context context, AttributeSet attrs) {
        mContext=context;
        // Order matters: childWidth needs childNum, and childHeight starts equal to childWidth,
        // giving square cells (1080px / 4 = 270 by 270) unless attributes say otherwise.
        this.childNum = 4;
        this.topHeight = (int) JPTool.dip2px(mContext,0f);
        // Copied once here, so later changes to topHeight, including the attribute below, leave
        // totalHeight as it is.
        this.totalHeight = topHeight;
        this.childIntervalHeight = JPTool.dip2px(mContext,2f);
        this.childWidth=displayMetricsWidthPx/childNum;
        this.childHeight = childWidth;
        if(attrs!=null){
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GridModeLayout);
            if (a != null) {
                int num = a.getInt(R.styleable.GridModeLayout_childNums, this.childNum);
                setChildNum(num);
                int tHeight = a.getDimensionPixelSize(R.styleable.GridModeLayout_topHeight, this.topHeight);
                setTopHeight(tHeight,false);
                // The default is the square height computed above for four columns, because
                // setChildNum has already changed childWidth but not childHeight.
                int cHeight = a.getDimensionPixelSize(R.styleable.GridModeLayout_childHeight, (int) this.childHeight);
                this.childHeight = cHeight;
                boolean flag = a.getBoolean(R.styleable.GridModeLayout_flag, false);
                setFlag(flag);
                boolean center = a.getBoolean(R.styleable.GridModeLayout_center, false);
                setCenter(center);
                // Returns the TypedArray to the framework; it must not be read after this.
                a.recycle();
            }
        }
    }

    protected void setCenter(boolean center) {
        this.center=center;
    }

    public void setFlag(boolean flag) {
        this.flag=flag;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Starts at the top offset; the first row's interval is added inside the loop.
        float childTop =topHeight;
        int childLeft=0;
        int childAllWidth=0;
        // Sums measured widths plus a 4dp allowance over the first childNum indices only;
        // getChildAt returns null past the last child, so those indices add nothing.
        for (int i=0;i<childNum;i++){
            View child= getChildAt(i);
            if(child!=null) {
                childAllWidth+=child.getMeasuredWidth()+ (int)JPTool.dip2px(mContext,4f);
            }
        }
        // Spare screen width is split into childNum+1 gaps. Example: 1080px with four children of
        // 208px including the allowance gives childAllWidth 832 and spaceWidth (1080-832)/5 = 49.
        int spaceWidth=(getResources().getDisplayMetrics().widthPixels-childAllWidth)/(childNum+1);
        int layoutWidth=0;
        // With flag set, cells take the average measured width; otherwise the gaps are dropped and
        // each cell is childWidth wide.
        if(spaceWidth>0&&flag){
            layoutWidth=0;
        }else {
            spaceWidth=0;
            layoutWidth=childWidth;
        }
        for (int i=0;i<getChildCount();i++){
            View child= getChildAt(i);
            if(layoutWidth==0){
                // Example continued: layoutWidth 832/4 = 208, so the lefts fall at 49, 306, 563
                // and 820.
                layoutWidth=childAllWidth/childNum;
            }
            //如果是第一个子View，位置从0开始
            if(i%childNum==0){
                //如果child没超过childNum的个数，那么从第二个开始，高度都不一样
                if(i != 0){
                    // Rows after the first move down one cell, and each row then adds
                    // childIntervalHeight, so row k starts at topHeight + (k+1)*interval +
                    // k*childHeight.
                    childTop =(float) (childTop + childHeight);
                }
                childTop = childTop + childIntervalHeight;
                //x值，每次换行的时候就是0
                childLeft=0;
                int lastChildNum=getChildCount()-i;
                if(lastChildNum<childNum&&center){
                    // Example: six children, four columns, layoutWidth 270 on 1080px; the last row
                    // holds 2, so the gaps are (1080-540)/3 = 180 and the lefts are 180 and 630.
                    spaceWidth=(displayMetricsWidthPx-layoutWidth*lastChildNum)/(lastChildNum+1);
                }
            }
            //x值，等于上一个View的最右边，就是他自己的X值
            childLeft = childLeft + spaceWidth;

            setChildFrame(child, childLeft, (int) childTop, layoutWidth,(int) childHeight);//这是布置child
            //x值，自己的左边+View的宽度
            childLeft = childLeft + layoutWidth;
        }
    }
    private void setChildFrame(View child, int left, int top, int childWidth, int childHeight) {
        // The frame is the grid cell, whatever size the child measured.
        child.layout(left, top, left + childWidth, top + childHeight);
        // Replaces any background the child had, on every layout pass.
        child.setBackgroundColor(Color.TRANSPARENT);
        if(gridSpace>childIntervalHeight) {
            // Example: gridSpace 12 and interval 6 give padding left 12, top 6, right 12, bottom
            // 12; the top is reduced by the row interval.
            child.setPadding(gridSpace, gridSpace-(int)childIntervalHeight, gridSpace, gridSpace);
        }
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Sets a provisional size that the final setMeasuredDimension call replaces.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        /**获得此ViewGroup上级容器为其推荐的宽和高，以及计算模式*/
        int minimumWidth=getSuggestedMinimumWidth();
        int minimumHeight=getSuggestedMinimumHeight();
        Log.e("YView","---minimumWidth = "+minimumWidth+"");
        Log.e("YView","---minimumHeight = "+minimumHeight+"");
        /**如果是wrap_content设置为我们计算的值，否则直接设置为父容器计算的值**/
        int width  = measureWidth(minimumWidth, widthMeasureSpec);
        // The final measured height adds totalHeight and topHeight to this value.
        int height = measureHeight(minimumHeight, heightMeasureSpec);

        /**测量所有childView*/
        for (int i = 0; i < getChildCount(); i++) {
            Log.i(TAG, "height:"+getMeasuredHeight()+"MeasureSpec"+widthMeasureSpec+"He:"+heightMeasureSpec);
            View child = getChildAt(i);
            // measure each child with AT_MOST one grid cell
            int childwidthSpec = MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.AT_MOST);

            int childheightSpec = MeasureSpec.makeMeasureSpec((int)childHeight, MeasureSpec.AT_MOST);

            ViewGroup.LayoutParams lp = child.getLayoutParams();

            // getChildMeasureSpec makes a fixed layout size exact even when it exceeds the cell,
            // while match_parent and wrap_content both become at most the cell size.
            int childWidthMeasureSpec = ViewGroup.getChildMeasureSpec(childwidthSpec, 0, lp.width);
            int childHeightMeasureSpec = ViewGroup.getChildMeasureSpec(childheightSpec, 0, lp.height);
            child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
        }
        //自定义viewGroup就需要自己来调用setMeasuredDimension(width, height);
        setMeasuredDimension(width, totalHeight+height+topHeight);
    }

    /**
     * 获得此ViewGroup上级容器为其推荐的宽和高，以及计算模式
     * @param defaultWidth
     * @param measureSpec
     * @return
     */
    private int measureWidth(int defaultWidth, int measureSpec) {
        int result = defaultWidth;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        Log.e("YViewWidth","---speSize = "+specSize+"");
        switch (specMode) {
            case MeasureSpec.UNSPECIFIED:
                Log.e("YViewWidth","---speMode = UNSPECIFIED");
                // Takes the larger of the suggested minimum and the given size.
                result = Math.max(defaultWidth, specSize);
                break;
            case MeasureSpec.EXACTLY:// fill_parent
                Log.e("YViewWidth","---speMode = EXACTLY");
                result = specSize;
                break;
            case MeasureSpec.AT_MOST:// wrap_content: the cells span the screen width, within the limit
                result = Math.min(displayMetricsWidthPx, specSize);
                Log.e("YViewWidth","---speMode = AT_MOST");
                break;
        }
        return result;
    }

    /**
     * 计算高度
     * @param defaultHeight
     * @param measureSpec
     * @return
     */
    protected int measureHeight(int defaultHeight, int measureSpec) {
        int result = defaultHeight;

        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        Log.e("YViewHeight","---speSize = "+specSize+"");
        if(specMode==MeasureSpec.EXACTLY ){// fill_parant
            // Even an exact spec gives way to a larger suggested minimum.
            result = Math.max(defaultHeight, specSize);
        }else {//当时wrap时，高度应该是所有的子view的高度+padding
            int height = 0;
            int childCount = getChildCount();
            for (int i = 0; i < childCount; i++) {
                // One row is counted at each index divisible by childNum, and rows after the first
                // add the interval. Example: six children, four columns, childHeight 270 and
                // interval 6 give 270 + 270 + 6 = 546 before padding; with no children only
                // padding remains.
                if(i%childNum==0){
                height =(int) (height + childHeight);
                if(i>=childNum){
                    height =(int) (height + childIntervalHeight);
                }
                }
                Log.i(TAG, "height:"+height+"chlidHeight"+childHeight+"max");
            }
            height = height + getPaddingTop() + getPaddingBottom();

            result = height;

            Log.e("YViewHeight","---speMode = AT_MOST"+result);
        }
        return result;
    }
}
