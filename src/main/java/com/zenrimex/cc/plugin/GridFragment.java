/*
 * Shows every participant and any screen share as equal tiles in a grid, with one JRTCVideoView
 * for each entry of CommonManager's video layout data. bindLayout takes a copy of that data and
 * builds the tiles in the same order, so mVideoLayouts and mVideoViews stay index-aligned.
 * unBindLayout removes them, and updateView runs the two in that order. The audio, video and
 * volume callbacks find a participant by user id in the copy and refresh the tile at the same
 * index. A double tap stores the tile index in CommonManager and posts a delayed SWITCH_SPEAKER
 * message to the inherited handler.
 */
package com.zenrimex.cc.plugin;

import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zenrimex.rtc.JRTCMediaDeviceVideoCanvas;
import com.zenrimex.rtc.JRTCRoomParticipant;
import com.zenrimex.rtc.JRTCVideoSize;
import com.zenrimex.rtc.kit.view.function.JRTCVideoView;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * show in grid mode
 */
public class GridFragment extends BaseFragment {

    /**
     * Container for the tiles; it gets one child for each entry of mVideoLayouts.
     */
    private GridModeCloneLayout mGridModeLayout;
    private LinearLayout.LayoutParams mLayoutParams;
    /**
     * Tile i in mVideoViews shows entry i of mVideoLayouts. mVideoViews is null while nothing is
     * bound, and the change callbacks then do nothing.
     */
    private List<VideoLayoutData> mVideoLayouts;
    private List<JRTCVideoView> mVideoViews;
    /**
     * Tile size in pixels, shared by the layout params and by every video size request.
     */
    private int mGridLayoutWidth;
    private int mGridLayoutHeight;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A retained root view is detached from its old container before being returned again,
        // because a view can't be added to a second parent. The tiles are then rebuilt from
        // current data.
        if (null != mRootView) {
            ViewGroup parent = (ViewGroup) mRootView.getParent();
            if (null != parent) {
                parent.removeView(mRootView);
            }
            updateView();
        } else {
            mRootView = inflater.inflate(R.layout.plugin_fragment_grid, container, false);
            initView(mRootView);
        }
        return mRootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any pending speaker switch so that it can't run after the fragment is gone.
        mHandler.removeMessages(SWITCH_SPEAKER);
        unBindLayout();
        mRootView = null;
    }

    private void initView(View view) {
        mGridModeLayout = view.findViewById(R.id.grid_mode_layout);
        // Taps on the grid background, as well as on a tile, bring back the navigation and tool
        // bars.
        mGridModeLayout.setOnClickListener(v -> appearNavAndTool());
        ConstraintLayout constraintLayout = view.findViewById(R.id.constraint_grid);
        constraintLayout.setOnClickListener(v -> appearNavAndTool());
        bindLayout();
    }

    @Override
    public void updateView() {
        unBindLayout();
        bindLayout();
    }

    private void unBindLayout() {
        // Clears each tile's child views and then nulls the list, so that callbacks arriving
        // before the next bind return early.
        if (mVideoViews != null) {
            for (JRTCVideoView layout : mVideoViews) {
                layout.removeAllViews();
            }
            mVideoViews.clear();
            mVideoViews = null;
        }
        if (mGridModeLayout != null) {
            mGridModeLayout.removeAllViews();
        }
    }

    private void bindLayout() {
        initLayoutParam();
        List<VideoLayoutData> tempVideoLayoutDataList = CommonManager.getInstance().getVideoLayoutDataList();
        // With no layout data nothing is built, and mVideoViews stays null after the preceding
        // unbind.
        if (tempVideoLayoutDataList == null || tempVideoLayoutDataList.isEmpty()) {
            return;
        }
        //复制一份布局数据，避免外部修改影响宫格显示
        mVideoLayouts = new ArrayList<>(tempVideoLayoutDataList);
        // Copy-on-write list, so it can be read while tiles are added or cleared without a
        // concurrent-modification error.
        mVideoViews = new CopyOnWriteArrayList<>();
        loadLayoutView();
    }

    private void initLayoutParam() {
        // Both dimensions come from the screen width. For example, a width of 1080 px gives tiles
        // 540 px wide and 1080*5/8 = 675 px high. Multiplying before dividing keeps the integer
        // result exact.
        mGridLayoutWidth = getResources().getDisplayMetrics().widthPixels / 2;
        mGridLayoutHeight = getResources().getDisplayMetrics().widthPixels * 5 / 8;
        mLayoutParams = new LinearLayout.LayoutParams(mGridLayoutWidth, mGridLayoutHeight);
    }

    private void loadLayoutView() {
        mGridModeLayout.removeAllViews();
        // Tiles are created in list order, which keeps index i the same in both lists.
        for (int i = 0; i < mVideoLayouts.size(); i++) {
            JRTCVideoView videoView = new JRTCVideoView(Objects.requireNonNull(getActivity()));
            videoView.setBackgroundResource(R.drawable.plugin_mic_background);
            mVideoViews.add(videoView);
            mGridModeLayout.addView(videoView, mLayoutParams);
            VideoLayoutData videoLayoutData = mVideoLayouts.get(i);
            // A copy of i that the listener below can capture as effectively final.
            int index = i;
            //将videoView与其对应的视频绑定
            setParamToLayout(videoLayoutData, videoView);
            //将点击事件绑定设置事件
            mVideoViews.get(i).setClickListener(new JRTCVideoView.ClickListener() {
                @Override
                public void doubleClick() {
                    //双击切换
                    if (!mHandler.hasMessages(SWITCH_SPEAKER)) {
                        CommonManager.getInstance().setClickIndex(index);
                        mHandler.sendEmptyMessageDelayed(SWITCH_SPEAKER, 500);
                    }
                }

                @Override
                public void click() {
                    appearNavAndTool();
                }

                @Override
                public void slide(boolean isNext) {

                }
            });
        }
    }

    /**
     * setVideoCanvas
     *
     * @param vld
     */
    private void setParamToLayout(VideoLayoutData vld, JRTCVideoView videoView) {
        // A screen-share tile requests the shared screen at tile size and shows canvas 0 when one
        // exists. Only the name is set, with no mute state.
        if (vld.isScreenShare()) {
            CommonManager.getInstance().requestScreenVideo(new JRTCVideoSize(mGridLayoutWidth, mGridLayoutHeight));
            JRTCMediaDeviceVideoCanvas shareVideoCanvas = CanvasManager.getInstance().getShareScreenCanvas(0);
            if (shareVideoCanvas != null) {
                SurfaceView surfaceView = (SurfaceView) shareVideoCanvas.getVideoView();

                surfaceView.setZOrderOnTop(true);
                surfaceView.setZOrderMediaOverlay(true);
                surfaceView.getHolder().setFormat(PixelFormat.OPAQUE);
                surfaceView.setLayoutParams(new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                videoView.addVideoView(surfaceView);
            }
            videoView.setTitleText(vld.getName());
        } else {
            CommonManager.getInstance().requestVideo(vld.getParticipant(), new JRTCVideoSize(mGridLayoutWidth, mGridLayoutHeight));
            // Checks are made in order: a one-way-video agent shows a fixed image; an audio call
            // and a participant without video show the camera-off look; everyone else gets canvas
            // 1 as a video surface.
            if (vld.isAgent() && CommonManager.getInstance().isOnewayVideoCall()) {
                videoView.removeAllViews();
                videoView.setAgentImage(R.drawable.plugin_background);
            } else if (CommonManager.getInstance().isAudioCall()) {
                setVideoViewLayout(videoView, vld.isAgent(), true);
            } else if (!vld.isVideo()) {
                setVideoViewLayout(videoView, vld.isAgent(), false);
            } else {
                JRTCMediaDeviceVideoCanvas canvas = CanvasManager.getInstance().getParticipantCanvas(vld.getParticipant(), 1);
                if (canvas != null) {
                    SurfaceView surfaceView = (SurfaceView) canvas.getVideoView();
                    surfaceView.setZOrderOnTop(true);
                    surfaceView.setZOrderMediaOverlay(true);
                    surfaceView.getHolder().setFormat(PixelFormat.OPAQUE);
                    surfaceView.setLayoutParams(new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    videoView.addVideoView(surfaceView);
                }
            }
            videoView.setMute(vld.isMute());
            videoView.setTitleText(vld.getName());
        }
    }

    private void setVideoViewLayout(JRTCVideoView videoView, boolean isAgent, boolean isAudioCall) {
        // When the custom talking config has a small hold icon, that icon is shown on its
        // configured background color; otherwise the tile shows the camera-off state for an agent
        // or a participant.
        if (CommonManager.getInstance().getCustomConfig().getTalkingConfig().getVideoHoldSmallIcon() != null) {
            videoView.setVideoHoldIcon(Color.parseColor(CommonManager.getInstance().getCustomConfig().getTalkingConfig().getVideoHoldBackgroundColor()), CommonManager.getInstance().getCustomConfig().getTalkingConfig().getVideoHoldSmallIcon());
        } else
            videoView.closeCamera(isAgent, isAudioCall);
    }

    @Override
    public void audioChange(JRTCRoomParticipant participant) {
        // Nothing to update until a layout has been bound.
        if (mVideoLayouts == null || mVideoViews == null) {
            return;
        }
        for (int index = 0; index < mVideoLayouts.size(); index++) {
            VideoLayoutData vld = mVideoLayouts.get(index);
            if (vld.isScreenShare()) {
                continue;
            }
            // Mute state is read from the stored layout entry, not from the participant passed in.
            // Only the first matching non-share entry is updated.
            if (TextUtils.equals(vld.getUserId(), participant.getUserId())) {
                // Guards against the view list being shorter than the layout list.
                if (index < mVideoViews.size()) {
                    JRTCVideoView videoView = mVideoViews.get(index);
                    videoView.setMute(vld.isMute());
                }
                return;
            }
        }
    }

    @Override
    public void videoChange(JRTCRoomParticipant participant) {
        if (mVideoLayouts == null || mVideoViews == null) {
            return;
        }
        for (int index = 0; index < mVideoLayouts.size(); index++) {
            VideoLayoutData vld = mVideoLayouts.get(index);
            // Unlike the audio and volume callbacks, this one doesn't skip screen-share entries;
            // the first entry whose user id matches is rebuilt.
            if (TextUtils.equals(vld.getUserId(), participant.getUserId())) {
                if (index < mVideoViews.size()) {
                    JRTCVideoView videoView = mVideoViews.get(index);
                    videoView.removeAllViews();
                    // As at bind time: the one-way agent keeps its image, an audio call its look.
                    if (vld.isAgent() && CommonManager.getInstance().isOnewayVideoCall()) {
                        videoView.setAgentImage(R.drawable.plugin_background);
                    } else if (vld.isVideo() && !CommonManager.getInstance().isAudioCall()) {
                        CommonManager.getInstance().requestVideo(participant, new JRTCVideoSize(mGridLayoutWidth, mGridLayoutHeight));
                        JRTCMediaDeviceVideoCanvas canvas = CanvasManager.getInstance().getParticipantCanvas(participant, 1);
                        if (canvas != null) {
                            SurfaceView surfaceView = (SurfaceView) canvas.getVideoView();
                            // The tile at index 0 isn't raised above the window; every other
                            // tile's surface is placed on top.
                            if (index != 0) {
                                surfaceView.setZOrderOnTop(true);
                                surfaceView.setZOrderMediaOverlay(true);
                            }
                            surfaceView.getHolder().setFormat(PixelFormat.OPAQUE);
                            surfaceView.setLayoutParams(new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                            videoView.addVideoView(surfaceView);
                        }
                    } else {
                        // Passes the current audio-call state, so an audio call gets the same look
                        // it had at bind time.
                        setVideoViewLayout(videoView, vld.isAgent(), CommonManager.getInstance().isAudioCall());
                    }
                }
                return;
            }
        }
    }

    @Override
    public void volumeStatusChange(JRTCRoomParticipant participant) {
        if (mVideoLayouts == null || mVideoViews == null) {
            return;
        }
        // Keeps scanning after a match, so every non-share entry with this user id gets its mute
        // and volume refreshed.
        for (int index = 0; index < mVideoLayouts.size(); index++) {
            VideoLayoutData vld = mVideoLayouts.get(index);
            if (vld.isScreenShare()) {
                continue;
            }
            if (TextUtils.equals(vld.getUserId(), participant.getUserId())) {
                if (index < mVideoViews.size()) {
                    JRTCVideoView videoView = mVideoViews.get(index);
                    videoView.setMute(vld.isMute());
                    //更新音量
                    videoView.setMicrophoneSound(vld.getVolumePercent());
                }
            }
        }
    }

    /**
     * Factory method; the fragment takes no arguments.
     */
    public static GridFragment newInstance() {
        return new GridFragment();
    }
}
