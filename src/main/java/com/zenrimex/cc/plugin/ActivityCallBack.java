/*
 * Lets a fragment ask its host to show or hide bars, or to switch layouts.
 */
package com.zenrimex.cc.plugin;

public interface ActivityCallBack {
    void appearNavAndTool(boolean isAppear);

    void changeFragment(LayoutMode type);
}
