/*
 * Holds the talk-screen options as a mutable set of fields whose defaults come from the field
 * initialisers. Most setters store the value as given, with no range or format check. Two setters
 * normalise their input: setToolBarButtons turns null into an empty array, and
 * setVideoHoldBackgroundColor turns null or "" into black. As a result, getToolBarButtons and
 * getVideoHoldBackgroundColor never return null.
 */
package com.zenrimex.cc.plugin;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

/**
 * Talk-screen settings. The defaults give a plain call: five toolbar buttons, a 90x160 dp small
 * window, black hold background, remote shares in their own tile, no third-party ACD and no delay
 * after hang-up.
 */
public class JCCTalkingConfig {

    /**
     * Toolbar buttons; each one is one SDK tap view.
     */
    public enum JCCToolBarButtons {
        /**
         * The declaration order does not set the toolbar order; the toolBarButtons array decides
         * which buttons appear and in what order.
         */
        JCCEndButton,
        JCCCameraButton,
        JCCSpeakerButton,
        JCCMicButton,
        JCCFlipButton,
        /**
         * This and the constants after it are absent from the default toolbar and appear only when
         * passed to setToolBarButtons.
         */
        JCCScreenShareButton,
        JCCChatButton,
        JCCLocalRecordButton,
        JCCCollaborationButton,
        JCCRemoteRecordButton
    }

    /**
     * Both the field initialiser and the setter use this constant, so clearing the colour gives
     * the same value as never setting it.
     */
    private static final String DEFAULT_HOLD_BACKGROUND_COLOR = "#000000";

    /**
     * View laid over the talk screen; a JCCIBaseView also gets the screen's lifecycle calls.
     */
    private View customView;
    /**
     * Null by default.
     */
    private String title;
    /**
     * Colour strings for Color.parseColor; empty keeps the built-in colours.
     */
    private String toolBarBackground;
    /**
     * Null by default, like toolBarBackground.
     */
    private String topBarBackground;
    /**
     * Toolbar order; never null (an empty array hides the toolbar).
     */
    private JCCToolBarButtons[] toolBarButtons = {
            JCCToolBarButtons.JCCEndButton,
            JCCToolBarButtons.JCCMicButton,
            JCCToolBarButtons.JCCCameraButton,
            JCCToolBarButtons.JCCSpeakerButton,
            JCCToolBarButtons.JCCFlipButton
    };
    /**
     * showStatistic, autoCloseRemoteRecord, fullDisplayFunctionLayout, showDoodleButton and
     * signFullScreen start false, while showMinimized, showCancelSign and showShareCanvas start
     * true.
     */
    private boolean showStatistic;
    private boolean showMinimized = true;
    private boolean showCancelSign = true;
    private boolean autoCloseRemoteRecord;
    private boolean fullDisplayFunctionLayout;
    private boolean showDoodleButton;
    private boolean showShareCanvas = true;
    private boolean signFullScreen;
    /**
     * true leaves the wait and talk screens to the host.
     */
    private boolean useThirdACD;
    /**
     * Seconds between call end and teardown.
     */
    private int delayDismissDuration = 0;
    /**
     * Null until set.
     */
    private String heldAudioPath;
    /**
     * Tip of the mini window while sharing; empty shows "屏幕共享中".
     */
    private String miniScreenShareTip;
    /**
     * Small-window sizes in dp.
     */
    private int pipSmallVideoWindowWidth = 90;
    /**
     * The default proportions are 90x160 for the picture-in-picture window, a 9:16 ratio, and
     * 90x120 for the speak window, a 3:4 ratio.
     */
    private int pipSmallVideoWindowHeight = 160;
    private int speakSmallVideoWindowWidth = 90;
    private int speakSmallVideoWindowHeight = 120;
    /**
     * Background behind the hold icons; always a parseable colour.
     */
    private String videoHoldBackgroundColor = DEFAULT_HOLD_BACKGROUND_COLOR;
    /**
     * Shown instead of the video while held; null keeps the default view.
     */
    private Bitmap videoHoldLargeIcon;
    /**
     * Null by default, like the large icon.
     */
    private Bitmap videoHoldSmallIcon;
    /**
     * Signature pen width in px.
     */
    private float defaultDoodleStrokeWidth = 6f;
    /**
     * Color.RED is the opaque int 0xFFFF0000.
     */
    private int remotePaintColor = Color.RED;
    /**
     * An ARGB int whose top byte 0xFF gives full opacity.
     */
    private int localPaintColor = 0xFF3C84FE;

    public View getCustomView() {
        return customView;
    }

    public void setCustomView(View customView) {
        this.customView = customView;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getToolBarBackground() {
        return toolBarBackground;
    }

    public void setToolBarBackground(String toolBarBackground) {
        this.toolBarBackground = toolBarBackground;
    }

    public String getTopBarBackground() {
        return topBarBackground;
    }

    public void setTopBarBackground(String topBarBackground) {
        this.topBarBackground = topBarBackground;
    }

    public JCCToolBarButtons[] getToolBarButtons() {
        // Returns the stored array itself, so writing into the returned array changes this
        // config's toolbar.
        return toolBarButtons;
    }

    /**
     * null is taken as no buttons.
     */
    public void setToolBarButtons(JCCToolBarButtons... toolBarButtons) {
        // Called with no arguments, varargs passes an empty array, which is kept. Only an explicit
        // null array is replaced by a new empty one. Either way the toolbar ends up with no
        // buttons.
        this.toolBarButtons = toolBarButtons != null ? toolBarButtons : new JCCToolBarButtons[0];
    }

    public boolean isShowStatistic() {
        return showStatistic;
    }

    public void setShowStatistic(boolean showStatistic) {
        this.showStatistic = showStatistic;
    }

    public boolean isShowMinimized() {
        return showMinimized;
    }

    public void setShowMinimized(boolean showMinimized) {
        this.showMinimized = showMinimized;
    }

    public boolean isShowCancelSign() {
        return showCancelSign;
    }

    public void setShowCancelSign(boolean showCancelSign) {
        this.showCancelSign = showCancelSign;
    }

    public boolean isAutoCloseRemoteRecord() {
        return autoCloseRemoteRecord;
    }

    public void setAutoCloseRemoteRecord(boolean autoCloseRemoteRecord) {
        this.autoCloseRemoteRecord = autoCloseRemoteRecord;
    }

    public boolean isFullDisplayFunctionLayout() {
        return fullDisplayFunctionLayout;
    }

    public void setFullDisplayFunctionLayout(boolean fullDisplayFunctionLayout) {
        this.fullDisplayFunctionLayout = fullDisplayFunctionLayout;
    }

    public boolean isShowDoodleButton() {
        return showDoodleButton;
    }

    public void setShowDoodleButton(boolean showDoodleButton) {
        this.showDoodleButton = showDoodleButton;
    }

    public boolean isShowShareCanvas() {
        return showShareCanvas;
    }

    public void setShowShareCanvas(boolean showShareCanvas) {
        this.showShareCanvas = showShareCanvas;
    }

    public boolean isSignFullScreen() {
        return signFullScreen;
    }

    public void setSignFullScreen(boolean signFullScreen) {
        this.signFullScreen = signFullScreen;
    }

    public boolean isUseThirdACD() {
        return useThirdACD;
    }

    public void setUseThirdACD(boolean useThirdACD) {
        this.useThirdACD = useThirdACD;
    }

    public int getDelayDismissDuration() {
        return delayDismissDuration;
    }

    public void setDelayDismissDuration(int delayDismissDuration) {
        // No check is made, so a negative value is stored as given.
        this.delayDismissDuration = delayDismissDuration;
    }

    public String getHeldAudioPath() {
        return heldAudioPath;
    }

    public void setHeldAudioPath(String heldAudioPath) {
        this.heldAudioPath = heldAudioPath;
    }

    public String getMiniScreenShareTip() {
        return miniScreenShareTip;
    }

    public void setMiniScreenShareTip(String miniScreenShareTip) {
        this.miniScreenShareTip = miniScreenShareTip;
    }

    public int getPipSmallVideoWindowWidth() {
        return pipSmallVideoWindowWidth;
    }

    public void setPipSmallVideoWindowWidth(int pipSmallVideoWindowWidth) {
        // No check is made here or in the three other size setters; a value of 0 or less is kept
        // as is.
        this.pipSmallVideoWindowWidth = pipSmallVideoWindowWidth;
    }

    public int getPipSmallVideoWindowHeight() {
        return pipSmallVideoWindowHeight;
    }

    public void setPipSmallVideoWindowHeight(int pipSmallVideoWindowHeight) {
        this.pipSmallVideoWindowHeight = pipSmallVideoWindowHeight;
    }

    public int getSpeakSmallVideoWindowWidth() {
        return speakSmallVideoWindowWidth;
    }

    public void setSpeakSmallVideoWindowWidth(int speakSmallVideoWindowWidth) {
        this.speakSmallVideoWindowWidth = speakSmallVideoWindowWidth;
    }

    public int getSpeakSmallVideoWindowHeight() {
        return speakSmallVideoWindowHeight;
    }

    public void setSpeakSmallVideoWindowHeight(int speakSmallVideoWindowHeight) {
        this.speakSmallVideoWindowHeight = speakSmallVideoWindowHeight;
    }

    public String getVideoHoldBackgroundColor() {
        return videoHoldBackgroundColor;
    }

    /**
     * null or empty restores the default black.
     */
    public void setVideoHoldBackgroundColor(String videoHoldBackgroundColor) {
        // Only null and "" count as empty; a string of spaces is stored unchanged.
        this.videoHoldBackgroundColor = CommonCheck.isEmpty(videoHoldBackgroundColor)
                ? DEFAULT_HOLD_BACKGROUND_COLOR : videoHoldBackgroundColor;
    }

    public Bitmap getVideoHoldLargeIcon() {
        return videoHoldLargeIcon;
    }

    public void setVideoHoldLargeIcon(Bitmap videoHoldLargeIcon) {
        // Keeps the caller's Bitmap reference; the setter makes no copy.
        this.videoHoldLargeIcon = videoHoldLargeIcon;
    }

    public Bitmap getVideoHoldSmallIcon() {
        return videoHoldSmallIcon;
    }

    public void setVideoHoldSmallIcon(Bitmap videoHoldSmallIcon) {
        this.videoHoldSmallIcon = videoHoldSmallIcon;
    }

    public float getDefaultDoodleStrokeWidth() {
        return defaultDoodleStrokeWidth;
    }

    public void setDefaultDoodleStrokeWidth(float defaultDoodleStrokeWidth) {
        // Any float is accepted, including 0 or a negative value.
        this.defaultDoodleStrokeWidth = defaultDoodleStrokeWidth;
    }

    public int getRemotePaintColor() {
        return remotePaintColor;
    }

    public void setRemotePaintColor(int remotePaintColor) {
        // Takes an ARGB int, stored without a change of alpha.
        this.remotePaintColor = remotePaintColor;
    }

    public int getLocalPaintColor() {
        return localPaintColor;
    }

    public void setLocalPaintColor(int localPaintColor) {
        // Same as the remote colour: stored as given.
        this.localPaintColor = localPaintColor;
    }
}
