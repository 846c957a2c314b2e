/*
 * Base fragment for the call layout views. onCreate reads the screen size and builds a handler
 * that turns SWITCH_SPEAKER and SWITCH_GRID messages into changeFragment calls. changeFragment and
 * appearNavAndTool forward to the ActivityCallBack given through setActivityCallBack. Subclasses
 * override the empty update and participant hooks, and can size views before layout with
 * measureView.
 */
package com.zenrimex.cc.plugin;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.zenrimex.rtc.JRTCRoomParticipant;

import java.lang.ref.WeakReference;

public class BaseFragment extends Fragment {
    protected int mSelectIndex = -1;
    protected final int SWITCH_SPEAKER = 1;
    protected final int SWITCH_GRID = 2;
    protected int mScreenWidth;
    protected int mScreenHeight;
    protected MyHandler mHandler;
    /**
     * Holds the activity only weakly, so queued messages do not keep it alive; a message that
     * arrives after the activity is gone is dropped.
     */
    protected class MyHandler extends Handler {
        WeakReference<Activity> activityWeakReference;
        MyHandler(Activity activity) {
            activityWeakReference = new WeakReference<>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            if (activityWeakReference.get() != null) {
                switch (msg.what) {
                    case SWITCH_SPEAKER:
                        changeFragment(LayoutMode.SPEAKER);
                        break;
                    case SWITCH_GRID:
                        changeFragment(LayoutMode.GRID);
                        break;
                }
            }
        }
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActivity is used here, so the fragment must be attached by onCreate; the screen size
        // is read once per onCreate.
        mHandler = new MyHandler(getActivity());
        mScreenWidth = JPTool.getScreenWidth(getActivity());
        mScreenHeight = JPTool.getScreenHeight(getActivity());
    }

    protected int renderType = 1;
    public void setRenderType(int type) {
        this.renderType = type;
    }

    protected int shareScreenRenderType = 1;

    /**
     * Starts false, so the first appearNavAndTool call reports true.
     */
    boolean isNavAndToolAppear;

    /**
     * Flips the stored state on every call and reports the new value. The state changes even when
     * no callback is set.
     */
    protected void appearNavAndTool() {
        isNavAndToolAppear = !isNavAndToolAppear;
        if (mCallBack != null) {
            mCallBack.appearNavAndTool(isNavAndToolAppear);
        }
    }

    protected void changeFragment(LayoutMode layoutType) {
        if (mCallBack != null) {
            mCallBack.changeFragment(layoutType);
        }
    }

    public void updateView() {}

    public void audioChange(JRTCRoomParticipant participant) {}

    public void videoChange(JRTCRoomParticipant participant) {}

    public void volumeStatusChange(JRTCRoomParticipant participant) {}

    protected View mRootView;

    protected Context mContext;

    public void setContext(Context context) {
        this.mContext = context;
    }

    /**
     * Measures with no parent limit and returns {width, height}. A positive layout width or height
     * is measured exactly; match_parent or wrap_content is left unspecified, so the view reports
     * its natural size. A view without layout params is treated as match_parent by wrap_content.
     */
    public int[] measureView(View v) {
        ViewGroup.LayoutParams p = v.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        if (lpHeight > 0) {
            childHeightSpec =
                    View.MeasureSpec.makeMeasureSpec(lpHeight, View.MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        }
        v.measure(childWidthSpec, childHeightSpec);
        return new int[]{v.getMeasuredWidth(), v.getMeasuredHeight()};
    }

    /**
     * May stay null; both forwarding methods check it before calling.
     */
    private ActivityCallBack mCallBack;
    public void setActivityCallBack(ActivityCallBack callBack) {
        this.mCallBack = callBack;
    }

}
