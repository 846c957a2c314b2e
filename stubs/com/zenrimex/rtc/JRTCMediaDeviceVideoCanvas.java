// Stand-in for the outside RTC SDK: a render target for one video stream. Its view is a real SurfaceView on which
// nothing is drawn (the stand-in has no renderer and no camera); stopping the canvas detaches the view.
package com.zenrimex.rtc;

import android.view.SurfaceView;
import android.view.ViewGroup;

public class JRTCMediaDeviceVideoCanvas {

    private final SurfaceView videoView;
    private final String streamId;
    private final int renderType;

    public JRTCMediaDeviceVideoCanvas(SurfaceView videoView, String streamId, int renderType) {
        this.videoView = videoView;
        this.streamId = streamId;
        this.renderType = renderType;
    }

    public SurfaceView getVideoView() {
        return videoView;
    }

    public String getStreamId() {
        return streamId;
    }

    /** Called by the engine when the canvas is stopped. */
    public void release() {
        if (videoView.getParent() instanceof ViewGroup) {
            ((ViewGroup) videoView.getParent()).removeView(videoView);
        }
    }
}
