/*
 * Plain LinearLayout subclass that adds no behavior of its own; its three constructors only pass
 * their arguments to the matching LinearLayout constructors, so it can be inflated from XML or
 * built in code.
 */
package com.zenrimex.cc.plugin;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * CustomViewLayout
 */
public class CustomViewLayout extends LinearLayout {
    public CustomViewLayout(Context context) {
        super(context);
    }

    public CustomViewLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomViewLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
