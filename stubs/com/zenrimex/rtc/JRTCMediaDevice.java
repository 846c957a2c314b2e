// Stand-in for the outside RTC SDK: the media device of an engine. It keeps the camera's open state, the default
// audio route and the ring (an audio file played in a loop) that is playing; nothing is really captured or played.
package com.zenrimex.rtc;

public class JRTCMediaDevice {

    /** Default audio route for the next playback or call. */
    public boolean defaultSpeakerOn;
    private boolean cameraOpen;
    private String ringPath;
    private boolean ringLoop;
    private final Runnable onChange;

    /**
     * @param onChange run after the camera opens or closes (the engine tells its views)
     */
    public JRTCMediaDevice(Runnable onChange) {
        this.onChange = onChange;
    }

    public boolean isCameraOpen() {
        return cameraOpen;
    }

    public boolean startCamera() {
        return setCamera(true);
    }

    public boolean stopCamera() {
        return setCamera(false);
    }

    private boolean setCamera(boolean open) {
        if (cameraOpen == open) {
            return false;
        }
        cameraOpen = open;
        onChange.run();
        return true;
    }

    public boolean startRing(String path, boolean loop) {
        ringPath = path;
        ringLoop = loop;
        return true;
    }

    public boolean stopRing() {
        boolean wasPlaying = ringPath != null;
        ringPath = null;
        return wasPlaying;
    }

    /** The file the ring is playing, or null. */
    public String getRingPath() {
        return ringPath;
    }

    public boolean isRingLoop() {
        return ringLoop;
    }
}
