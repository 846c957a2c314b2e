/*
 * Holds incoming-call settings: an audio path, an answer timeout and whether custom incoming
 * handling replaces the built-in one. JCCGuestManagerImpl skips its own incoming dialog and call
 * screens when useCustomIncoming is true.
 */
package com.zenrimex.cc.plugin;

public class JCCIncomingConfig {

    private String incomingAudioPath;

    /**
     * Defaults to 60. The setter accepts any value without range checks.
     */
    private int answerTimeout = 60;

    private boolean useCustomIncoming;

    public String getIncomingAudioPath() {
        return incomingAudioPath;
    }

    public void setIncomingAudioPath(String incomingAudioPath) {
        this.incomingAudioPath = incomingAudioPath;
    }

    public int getAnswerTimeout() {
        return answerTimeout;
    }

    public void setAnswerTimeout(int answerTimeout) {
        this.answerTimeout = answerTimeout;
    }

    public boolean isUseCustomIncoming() {
        return useCustomIncoming;
    }

    public void setUseCustomIncoming(boolean useCustomIncoming) {
        this.useCustomIncoming = useCustomIncoming;
    }
}
