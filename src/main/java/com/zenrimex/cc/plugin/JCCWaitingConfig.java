package com.zenrimex.cc.plugin;

/**
 * Waiting-screen settings. Nothing is set by default: no waiting audio, and the tip bar stays
 * hidden until a tip content is given.
 */
public class JCCWaitingConfig {

    /**
     * Audio file played while waiting; a path to a missing file plays nothing.
     */
    private String waitingAudioPath;

    /**
     * Title of the tip bar; an empty title shows the default "提示".
     */
    private String tipTitle;

    /**
     * Text of the tip bar; an empty text keeps the bar hidden.
     */
    private String tipContent;

    public String getWaitingAudioPath() {
        return waitingAudioPath;
    }

    public void setWaitingAudioPath(String waitingAudioPath) {
        this.waitingAudioPath = waitingAudioPath;
    }

    public String getTipTitle() {
        return tipTitle;
    }

    public void setTipTitle(String tipTitle) {
        this.tipTitle = tipTitle;
    }

    public String getTipContent() {
        return tipContent;
    }

    public void setTipContent(String tipContent) {
        this.tipContent = tipContent;
    }
}
