/*
 * Holds UI and RTC settings shared by the managers. The talking config is created on first read,
 * and a null setter argument leaves the current one in place.
 */
package com.zenrimex.cc.plugin;

public class JCCCommonCustomConfig extends JCCConstants {

    //ui
    private JCCTalkingConfig talkingConfig;

    public JCCTalkingConfig getTalkingConfig() {
        if (talkingConfig == null) {
            talkingConfig = new JCCTalkingConfig();
        }
        return talkingConfig;
    }

    public void setTalkingConfig(JCCTalkingConfig talkingConfig) {
        if (talkingConfig != null) {
            this.talkingConfig = talkingConfig;
        }
    }

    // rtc config
    private @JCCAudioSourceType
    int audioSourceType;

    /**
     * Returns 0 until set, which matches neither AUDIO_SOURCE_TYPE value.
     */
    public int getAudioSourceType() {
        return audioSourceType;
    }

    public void setAudioSourceType(int type) {
        this.audioSourceType = type;
    }
}
