/*
 * Requests and releases transient audio focus for the music stream. requestTheAudioFocus creates
 * the AudioManager and a single change listener on first use, then requests focus with that
 * listener. The listener only logs each focus change and does not pause or duck playback.
 * releaseTheAudioFocus abandons focus with the same listener, so it has an effect only after a
 * request has been made.
 */
package com.zenrimex.cc.plugin;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;

import com.zenrimex.rtc.JRTCLog;
import com.zenrimex.rtc.JRTCLogParam;

class AudioFocusManager {
    private String TAG = "AudioFocusManager";
    private AudioManager mAudioManager;
    private AudioManager.OnAudioFocusChangeListener mAudioFocusChangeListener;

    /**
     * Returns the AudioManager result, such as AUDIOFOCUS_REQUEST_GRANTED. On very old platforms
     * it returns AUDIOFOCUS_REQUEST_FAILED without contacting the system.
     */
    public int requestTheAudioFocus(Context context) {
        // Audio focus does not exist below API 8.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            return AudioManager.AUDIOFOCUS_REQUEST_FAILED;
        }
        if (mAudioManager == null) {
            mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }
        // The listener is built once and kept, because abandonAudioFocus must receive the same
        // instance that was passed to requestAudioFocus.
        if (mAudioFocusChangeListener == null) {
            mAudioFocusChangeListener = focusChange -> {
                switch (focusChange) {
                    case AudioManager.AUDIOFOCUS_GAIN:

                        JRTCLog.info(TAG, new JRTCLogParam.Builder("C35")
                                .content("onAudioFocusChange AudioManager.AUDIOFOCUS_GAIN").build());

                        break;

                    case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:

                        JRTCLog.info(TAG, new JRTCLogParam.Builder("C35")
                                .content("onAudioFocusChange AudioManager.AUDIOFOCUS_GAIN_TRANSIENT").build());

                        break;

                    case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:

                        JRTCLog.info(TAG, new JRTCLogParam.Builder("C35")
                                .content("onAudioFocusChange AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK").build());

                        break;

                    case AudioManager.AUDIOFOCUS_LOSS:

                        JRTCLog.info(TAG, new JRTCLogParam.Builder("C35")
                                .content("onAudioFocusChange AudioManager.AUDIOFOCUS_LOSS").build());

                        break;

                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:

                        JRTCLog.info(TAG, new JRTCLogParam.Builder("C35")
                                .content("onAudioFocusChange AudioManager.AUDIOFOCUS_LOSS_TRANSIENT").build());

                        break;

                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:

                        JRTCLog.info(TAG, new JRTCLogParam.Builder("C35")
                                .content("onAudioFocusChange AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK").build());

                        break;

                }
            };
        }
        // GAIN_TRANSIENT asks for focus only for a short time, so the app that loses it gets a
        // transient loss and can expect focus back.
        return mAudioManager.requestAudioFocus(mAudioFocusChangeListener,
                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
    }

    /**
     * Does nothing until requestTheAudioFocus has run, because both fields are still null before
     * that.
     */
    public void releaseTheAudioFocus() {
        if (mAudioManager != null && mAudioFocusChangeListener != null) {
            mAudioManager.abandonAudioFocus(mAudioFocusChangeListener);
        }
    }
}
