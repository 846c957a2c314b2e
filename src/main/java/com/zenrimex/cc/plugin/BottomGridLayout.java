/*
 * Lays children out as a grid of fixed cells, childNum per row, sized from the screen width rather
 * than the parent's. setChildNum divides the screen width into cell widths. onMeasure measures
 * each child within one cell and sets the height from the row count plus top, gap and bottom
 * spacing in dp. It stores that height in totalHeight and refreshes the distance fields that
 * onLayout and subclasses read. onLayout gives every child the widest child's width and spreads
 * equal gaps across each row, centring a short last row when center is set.
 */
package com.zenrimex.cc.plugin;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class BottomGridLayout extends ViewGroup {

    private boolean center;
    protected boolean flag;

    /**
     * childCount is supplied by callers and is separate from getChildCount; subclasses compare it
     * against four to decide whether there is anything to expand.
     */
    public void setChildCount(int childCount) {
        this.childCount = childCount;
    }

    protected int childCount;

    protected double childHeight;//item建议高度
    protected int childWidth;//item建议宽度

    private int childNum;//每行个数

    protected int topHeight;//顶部view高度

    private Context mContext;

    String TAG = "GridModeLayout";

    /**
     * Spacing in dp, rewritten by measureHeight: 10/0/10 when all children fit in one row,
     * 36/16/20 otherwise. Until the first measure they are 0.
     */
    protected int topDistance = 0;
    protected int spaceDistance = 0;
    protected int bottomDistance = 0;

    /**
     * Captured once at construction; cell widths, layout gaps and wrap_content width use the full
     * screen width, not the width the parent offers.
     */
    private final int displayMetricsWidthPx = getResources().getDisplayMetrics().widthPixels;

    /**
     * Height in pixels from the last onMeasure; the drawer subclass uses it as the fully open
     * height.
     */
    protected int totalHeight;

    /**
     * Read by the drawer subclass, which then opens fully on measure.
     */
    protected boolean isFullShow;

    public BottomGridLayout(Context context) {
        super(context);
        initialize(context, null);
    }

    public BottomGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    public BottomGridLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context, attrs);
    }

    /**
     * Values below 1 throw because the count is used as a divisor and a modulus. For example, a
     * 1080px screen with 4 per row gives cells 270px wide.
     */
    public void setChildNum(int childNum) {
        if (childNum<1) {
            throw new RuntimeException("!!!!!!child num can not smaller than 1");
        }
        this.childNum = childNum;
        this.childWidth = displayMetricsWidthPx/childNum;
    }

    public void setFullShow(boolean fullShow) {
        this.isFullShow = fullShow;
    }

    /**
     * Takes a height-to-width ratio, so call it after setChildNum: 0.8 with 270px cells gives
     * 216px.
     */
    protected void setChildHeight(double childHeight) {
        this.childHeight = childHeight * childWidth;
    }

    /**
     * isCustom marks a dp value that must be converted; otherwise the value is already in pixels,
     * as read from XML.
     */
    public void setTopHeight(int topHeight, boolean isCustom) {
        if (topHeight<0) {
            throw new RuntimeException("top height cant < 0");
        }
        if (isCustom) {
            this.topHeight = (int)JPTool.dip2px(mContext, topHeight);
        } else {
            this.topHeight = topHeight;
        }
    }

    private void initialize(Context context, AttributeSet attrs) {
        this.mContext = context;
        childNum = 4;
        topHeight = (int) JPTool.dip2px(mContext, 0);
        totalHeight = topHeight;
        // childWidth is computed from the default of four per row. A childNums attribute applied
        // below recomputes it through setChildNum.
        childWidth = displayMetricsWidthPx/childNum;
        if (attrs!=null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.GridModeLayout);
            if (array != null) {
                // Each attribute falls back to the current value. A childNums attribute recomputes
                // childWidth through setChildNum.
                int childNum = array.getInt(R.styleable.GridModeLayout_childNums, this.childNum);
                setChildNum(childNum);
                int topHeight = array.getDimensionPixelSize(R.styleable.GridModeLayout_topHeight, this.topHeight);
                setTopHeight(topHeight, false);
                // The default passed here is 0, so without this attribute childHeight stays 0
                // until setChildHeight is called. An XML value is in pixels, not a ratio.
                int childHeight = array.getDimensionPixelSize(R.styleable.GridModeLayout_childHeight, (int) this.childHeight);
                this.childHeight = childHeight;
                boolean flag = array.getBoolean(R.styleable.GridModeLayout_flag, false);
                setFlag(flag);
                boolean center = array.getBoolean(R.styleable.GridModeLayout_center, false);
                setCenter(center);
                array.recycle();
            }
        }
    }

    protected void setCenter(boolean center) {
        this.center = center;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        float childTop = 0;
        int childLeft = 0;
        int childAllWidth = 0;//统计的gridlayout的最大宽度
        int childMaxWidth = 0;
        // The cell width is the widest measured width among the first childNum children only;
        // every child is then laid out with that width.
        for (int i = 0; i < childNum; i++) {
            View child = getChildAt(i);
            if (child!=null && child.getMeasuredWidth()>childMaxWidth) {
                childMaxWidth = child.getMeasuredWidth();
            }
        }

        childAllWidth = childMaxWidth*childNum;
        // Space left over across the screen is split into childNum+1 equal gaps, one before each
        // cell and one after the last. For example, 1080px with four 200px cells gives
        // (1080-800)/5 = 56px.
        int spaceWidth = (getResources().getDisplayMetrics().widthPixels- childAllWidth)/(childNum+1);
        for(int i =0 ; i<getChildCount();i++){
            View child = getChildAt(i);
            //换行 标识 置每行第一个
            if(i%childNum == 0){
                //每行子控件的top
                if(i!=0){
                    // Later rows move down by childHeight plus spaceDistance dp; the first row
                    // starts topDistance dp down.
                    childTop += childHeight + JPTool.dip2px(mContext, spaceDistance);
                } else {
                    childTop += JPTool.dip2px(mContext, topDistance);
                }
                //每行第一个子控件的left
                childLeft = 0;
                // For a short last row with center set, the gaps come from the remaining count, so
                // the row is centred. For example, two 200px cells on 1080px give (1080-400)/3 =
                // 226px.
                int lastChildNum = getChildCount()-i;
                if (lastChildNum<childNum && center) {
                    spaceWidth = (displayMetricsWidthPx-childMaxWidth*lastChildNum)/(lastChildNum+1);
                }
            }
            //每行其他子控件的left
            childLeft += spaceWidth;
            //设置子控件位置
            setChildFrame(child, childLeft, (int) childTop, childMaxWidth, (int) childHeight);

            //每个子控件的right 为下一个子控件的left
            childLeft += childMaxWidth;
        }

    }

    /**
     * The bounds come from the cell size passed in, not from the child's own measured size.
     */
    private void setChildFrame(View child, int left, int top, int childWidth, int childHeight){

        child.layout(left, top, left + childWidth, top + childHeight);
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = 0;
        int height = 0;
        // 1.设置该GridModeLayout的宽和高
        int minimumWidth = getSuggestedMinimumWidth();
        int minimumHeight = getSuggestedMinimumHeight();
        width = measureWidth(minimumWidth, widthMeasureSpec);
        // This call must run on each pass, because in AT_MOST and UNSPECIFIED modes it also
        // rewrites topDistance, spaceDistance and bottomDistance, which onLayout and the drawer
        // read.
        height = measureHeight(minimumHeight, heightMeasureSpec);


        // 2.设置子控件的宽和高
        for(int i = 0; i < getChildCount(); i++){
            View child = getChildAt(i);
            // 2.1 设置每个子控件的宽和高 (均分)
            int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.AT_MOST);
            int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec((int) childHeight, MeasureSpec.AT_MOST);
            LayoutParams lp = child.getLayoutParams();
            int childWidthSpec = getChildMeasureSpec(childWidthMeasureSpec, 0, lp.width);
            int childHeightSpec = getChildMeasureSpec(childHeightMeasureSpec, 0, lp.height);
            child.measure(childWidthSpec, childHeightSpec);

        }
        // measureHeight already gives pixels, so totalHeight is the measured height.
        this.totalHeight = height;
        setMeasuredDimension(width, totalHeight);

    }

    private int measureWidth(int defaultWidth, int measureSpec){
        int result = defaultWidth;

        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        switch(specMode){
            case MeasureSpec.UNSPECIFIED: // 未指定测量的模式 此时取 defaultWidth 与 specSize 中较大者
                result = Math.max(defaultWidth, specSize);
                break;
            // For wrap_content the cells still spread across the screen width, within the limit.
            case MeasureSpec.AT_MOST: // "wrap content"的模式 需要指定一个下限
                // For example, a 1200px limit on a 1080px screen gives 1080.
                result = Math.min(displayMetricsWidthPx, specSize);
                break;
            case MeasureSpec.EXACTLY: // match_parent 或者 具体的dp值时的模式
                // 此时直接建议使用的 : measureSpec
                result = specSize;
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * For wrap_content the height is rows times childHeight plus the three distances. For example,
     * 6 children at 4 per row with 100px rows at density 1 make 2 rows: 200 + (36+16+20) = 272px.
     */
    protected int measureHeight(int defaultHeight, int measureSpec){
        int result = defaultHeight;

        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        switch(specMode){
            // 未指定测量的模式 与 "wrap content"的模式 一样按子控件行数计算高度
            case MeasureSpec.UNSPECIFIED:
            case MeasureSpec.AT_MOST:
                /**
                 * 由于增加了之间的间隔 : 此时需要在之前的高度基础上加上需要添加的间隔的高度
                 */
                // 先支持 : 没个子控件之间的间隔是一样的
                int lineWH = 0;
                int count = getChildCount();
                for(int index = 0; index < count; index++){
                    // 每行第一个
                    if(index % childNum == 0){
                        // One childHeight is added per row, counted at each row's first child; the
                        // compound assignment truncates to int each time.
                        lineWH += childHeight;
                    }
                }

                // When all children fit in one row there is no row gap and only 10dp top and
                // bottom; with more rows the larger spacing applies.
                if (count<=childNum) {
                    topDistance = 10;
                    spaceDistance = 0;
                    bottomDistance = 10;
                } else {
                    topDistance = 36;
                    spaceDistance = 16;
                    bottomDistance = 20;
                }
                result = lineWH + (int) JPTool.dip2px(mContext, topDistance+spaceDistance+bottomDistance);
                break;
            case MeasureSpec.EXACTLY: // match_parent 或者 具体的dp值时的模式
                // 此时直接建议使用的 : measureSpec
                result = Math.max(result, specSize);
                break;
            default:
                break;
        }
        return result;
    }
}
