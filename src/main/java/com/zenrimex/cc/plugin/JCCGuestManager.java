package com.zenrimex.cc.plugin;

import com.zenrimex.rtc.kit.IJRTCGuestCallback;
import com.zenrimex.rtc.kit.JRTCGuestEngine;
import com.zenrimex.rtc.kit.view.function.JRTCOnClickStateListener;

/**
 * This is the SDK core API
 */

public abstract class JCCGuestManager extends JCCCommonManagerImpl<IJRTCGuestCallback, JRTCGuestEngine, JCCGuestCustomConfig, JCCGuestCallback> implements JCCCommonManager<JCCGuestCustomConfig, JCCGuestCallback, JRTCGuestEngine> {

    /**
     * On demand loading to implement a singleton instance
     */
    private static final class JCCGuestManagerHolder {
        /**
         * The holder class is initialized only on the first getInstance call. JVM class
         * initialization runs once, so concurrent first callers all receive this same
         * JCCGuestManagerImpl instance.
         */
        static final JCCGuestManager instance = new JCCGuestManagerImpl();
    }

    /**
     * Get instance
     */
    public static JCCGuestManager getInstance() {
        // Every call returns the one shared instance. Configuration and callbacks set through it
        // are therefore visible to all callers in the process.
        return JCCGuestManagerHolder.instance;
    }

    /**
     * Make a call
     *
     * @param businessNumber Business number
     * @param param          Call parameters
     * @param video          Whether to enable video call
     */
    public abstract boolean call(String businessNumber, JCCGuestCallParam param, boolean video);

    /**
     * Query all business groups
     */
    public abstract boolean queryAllGroups();

    /**
     * Hang up
     */
    public abstract boolean term();

    /**
     * Show sign
     */
    public abstract void showSignView();

    /**
     * Show talking
     */
    public abstract void showTalkingView();

    /**
     * Answer a call
     */
    public abstract boolean answer();

    /**
     * Set call parameters
     *
     * @param param call parameters
     */
    public abstract void setCallParam(JCCGuestCallParam param);

    /**
     * Open the toolBar button
     *
     * @param button toolBar button
     */
    public abstract void openButton(JCCTalkingConfig.JCCToolBarButtons button);

    /**
     * Close the toolBar button
     *
     * @param button toolBar button
     */
    public abstract void closeButton(JCCTalkingConfig.JCCToolBarButtons button);

    /**
     * Toolbar button listener
     *
     * @param button   button
     * @param listener listener
     */
    public abstract void setJRTCOnClickStateListener(JCCTalkingConfig.JCCToolBarButtons button, JRTCOnClickStateListener listener);
}
