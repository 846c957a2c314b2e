/*
 * Lifecycle methods for a view to implement, mirroring activity stages.
 */
package com.zenrimex.cc.plugin;

public interface JCCIBaseView {

    void onCreate();

    void onStart();

    void onResume();

    void onStop();

    void onPause();

    void onDestroy();
}
