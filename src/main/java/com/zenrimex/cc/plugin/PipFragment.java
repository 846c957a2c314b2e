/*
 * Shows a call's participants in picture-in-picture form: one full-size video view and a smaller
 * overlay view whose pixel size comes from the talking config. bindLayout copies the shared layout
 * list, puts an agent first, and pairs list positions with views (0 with the big view, 1 with the
 * small view). loadLayoutView then fills each view through setParamToLayout, which attaches the
 * participant's surface or shows an agent image or a placeholder. Tapping the small view swaps the
 * two entries and reloads. The audio, video and volume callbacks find a participant by user id in
 * the same list and refresh only the view at that index, so both lists must stay index-aligned.
 */
package com.zenrimex.cc.plugin;

import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.zenrimex.rtc.JRTCLog;
import com.zenrimex.rtc.JRTCLogParam;
import com.zenrimex.rtc.JRTCMediaDeviceVideoCanvas;
import com.zenrimex.rtc.JRTCRoomParticipant;
import com.zenrimex.rtc.JRTCVideoSize;
import com.zenrimex.rtc.kit.view.function.JRTCVideoView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PipFragment extends BaseFragment {

    private static final String TAG = PipFragment.class.getSimpleName();

    /**
     * Full-size view; always at index 0 of mVideoViews, so it shows the first entry of
     * mVideoLayouts and gets screen-size video requests.
     */
    JRTCVideoView mBigLayout;

    /**
     * Overlay view at index 1; hidden when fewer than two layouts exist, and its size is set in
     * pixels in initView.
     */
    JRTCVideoView mSmallLayout;

    /**
     * Fragment-owned copy of the manager's layout list; swaps reorder only this copy, and its
     * order decides which participant goes big.
     */
    private List<VideoLayoutData> mVideoLayouts;

    /**
     * Null until bindLayout succeeds and again after unBindLayout, which is why every participant
     * callback checks it first.
     */
    private List<JRTCVideoView> mVideoViews;

    /**
     * Result of JPTool.dip2px on the configured width, truncated to int; read once in initView, so
     * updateView does not pick up config changes.
     */
    private int mSmallVideoWindowWidth;

    private int mSmallVideoWindowHeight;

    public static PipFragment newInstance() {
        return new PipFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        JRTCLog.info(TAG, new JRTCLogParam.Builder("C35")
                .content("onCreateView mRootView %s", null == mRootView ? "null" : mRootView.toString())
                .build());
        // When the view is recreated, the retained root is detached from its old parent first,
        // because Android refuses to add a view that already has a parent; the layout is then
        // rebound instead of re-inflated.
        if (null != mRootView) {
            ViewGroup parent = (ViewGroup) mRootView.getParent();
            if (null != parent) {
                parent.removeView(mRootView);
            }
            updateView();
        } else {
            // First creation, or after onDestroy nulled mRootView: inflate without attaching, as
            // onCreateView requires.
            mRootView = inflater.inflate(R.layout.plugin_fragment_pip, container, false);
            initView(mRootView);
        }
        return mRootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        JRTCLog.info(TAG, new JRTCLogParam.Builder("C35")
                .content("onDestroyView")
                .build());
    }

    private void initView(View view) {
        mSmallVideoWindowWidth = (int) JPTool.dip2px(getActivity(), CommonManager.getInstance().getCustomConfig().getTalkingConfig().getPipSmallVideoWindowWidth());
        mSmallVideoWindowHeight = (int) JPTool.dip2px(getActivity(), CommonManager.getInstance().getCustomConfig().getTalkingConfig().getPipSmallVideoWindowHeight());
        changeFragment(LayoutMode.PIP);
        mBigLayout = view.findViewById(R.id.big_layout);
        mSmallLayout = view.findViewById(R.id.small_layout);
        // Width and height are written into the existing params, so other attributes from the XML
        // layout are kept.
        ViewGroup.LayoutParams layoutParams = mSmallLayout.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.width = mSmallVideoWindowWidth;
            layoutParams.height = mSmallVideoWindowHeight;
        }
        mSmallLayout.setLayoutParams(layoutParams);
        // A tap on the big view only brings back navigation and tools; double-click and slide do
        // nothing.
        mBigLayout.setClickListener(new JRTCVideoView.ClickListener() {
            @Override
            public void doubleClick() {

            }

            @Override
            public void click() {
                appearNavAndTool();
            }

            @Override
            public void slide(boolean up) {

            }
        });
        // A tap on the small view swaps which participant is big and which is small.
        mSmallLayout.setClickListener(new JRTCVideoView.ClickListener() {
            @Override
            public void doubleClick() {

            }

            @Override
            public void click() {
                loadLayoutView(true);
            }

            @Override
            public void slide(boolean up) {

            }
        });
        // Binding needs both views found above, since bindLayout adds them to mVideoViews.
        bindLayout();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Views are detached here rather than in onDestroyView, since the root view outlives each
        // view recreation.
        unBindLayout();
        // Clearing the root makes the next onCreateView inflate a fresh layout.
        mRootView = null;
    }

    @Override
    public void updateView() {
        // Rebinding from scratch rebuilds both lists from the manager's current data.
        unBindLayout();
        bindLayout();
    }

    private void unBindLayout() {
        // Rendered children are removed so each surface can be attached anew; the big and small
        // views are also cleared directly below, since mVideoViews may already be null.
        if (mVideoViews != null) {
            for (JRTCVideoView videoLayout : mVideoViews) {
                videoLayout.removeAllViews();
            }
            mVideoViews.clear();
            mVideoViews = null;
        }

        if (mBigLayout != null) {
            mBigLayout.removeAllViews();
        }

        if (mSmallLayout != null) {
            mSmallLayout.removeAllViews();
        }
    }

    private void bindLayout() {
        List<VideoLayoutData> tempVideoLayoutDataList = CommonManager.getInstance().getVideoLayoutDataList();
        // A missing or empty list leaves both views empty and mVideoViews null, so later callbacks
        // return at once.
        if (tempVideoLayoutDataList == null || tempVideoLayoutDataList.isEmpty()) {
            return;
        }
        mVideoLayouts = new ArrayList<>(tempVideoLayoutDataList);
        // The local user is selected first; requestVideoSize for index 0 then replaces this with
        // whoever ends up in the big view.
        CommonManager.getInstance().setSelectParticipant(CommonManager.getInstance().getMySelfPart());
        mVideoViews = new CopyOnWriteArrayList<>();
        // With a single layout the small view is hidden, and index 1 of mVideoViews gets no
        // participant.
        if (mVideoLayouts.size() < 2) {
            mSmallLayout.setVisibility(View.GONE);
        } else {
            // An agent in second place moves first, e.g. [customer, agent] becomes [agent,
            // customer], so the agent gets the big view.
            if (mVideoLayouts.get(1).isAgent()) {
                Collections.swap(mVideoLayouts, 0, 1);
            }
            mSmallLayout.setVisibility(View.VISIBLE);
        }
        // Order matters: index 0 must be the big view and index 1 the small one, matching the
        // layout positions.
        mVideoViews.add(mBigLayout);
        mVideoViews.add(mSmallLayout);
        loadLayoutView(false);
    }

    private void loadLayoutView(boolean change) {
        // Clearing both views first lets a swap move each surface into the other view.
        mBigLayout.removeAllViews();
        mSmallLayout.removeAllViews();
        // One device model and manufacturer pair takes its own path: it swaps on every load and
        // reloads once more after a delay.
        boolean isYueMeDevice = "BZT4-AL10".equals(Build.MODEL) && "HUAWEI".equals(Build.MANUFACTURER);
        // On that device a first load of [A, B] shows B big; the delayed reload with change true
        // swaps back, so after about one second A is big, as on other devices.
        if (isYueMeDevice) {
            if (mVideoLayouts.size() >= 2) {
                Collections.swap(mVideoLayouts, 0, 1);
            }
        } else {
            // On other devices only a small-view tap swaps the first two entries.
            if (change) {
                Collections.swap(mVideoLayouts, 0, 1);
            }
        }

        // Entries past index 1 are passed too, but setParamToLayout ignores them because only two
        // views exist.
        for (int i = 0; i < mVideoLayouts.size(); i++) {
            setParamToLayout(mVideoLayouts.get(i), i);
        }
        // Only a load with change false schedules the extra pass, so the delayed reload schedules
        // nothing more; the activity check skips it if the fragment was detached in the meantime.
        if (isYueMeDevice && !change) {
            mHandler.postDelayed(() -> {
                if (getActivity() != null) {
                    loadLayoutView(true);
                }
            }, 1000);
        }
    }

    private void requestVideoSize(JRTCRoomParticipant selectParticipant, int index) {
        // The small view is measured even for index 0; only the other indexes use the result,
        // taken as width then height.
        int[] location = measureView(mSmallLayout);
        if (index == 0) {
            // Whoever sits in the big view becomes the selected participant, which videoChange
            // later uses to choose a request size.
            CommonManager.getInstance().setSelectParticipant(selectParticipant);
            CommonManager.getInstance().requestVideo(selectParticipant, new JRTCVideoSize(mScreenWidth, mScreenHeight));
        } else {
            CommonManager.getInstance().requestVideo(
                    selectParticipant, new JRTCVideoSize(location[0], location[1]));
        }
    }

    private void setParamToLayout(VideoLayoutData videoLayoutData, int index) {
        // Indexes beyond the two views are dropped without any video request.
        if (index < mVideoViews.size()) {
            final JRTCVideoView videoView = mVideoViews.get(index);
            videoView.removeAllViews();
            // Video size is requested before the content type is chosen, so the request also
            // happens for agent images and placeholders.
            requestVideoSize(videoLayoutData.getParticipant(), index);
            videoView.setMute(videoLayoutData.isMute());
            videoView.setTitleText(videoLayoutData.getName());
            // In a one-way video call the agent never shows live video, only a fixed background
            // image.
            if (CommonManager.getInstance().isOnewayVideoCall()) {
                if (videoLayoutData.isAgent()) {
                    videoView.setAgentImage(R.drawable.plugin_background);
                } else {
                    // Audio call, or camera off below: a hold icon or closed-camera look, sized by
                    // whether this is the big view.
                    if (CommonManager.getInstance().isAudioCall()) {
                        setVideoViewLayout(videoView, videoLayoutData.isAgent(), true, index == 0);
                    } else {
                        if (!videoLayoutData.isVideo()) {
                            setVideoViewLayout(videoView, videoLayoutData.isAgent(), false, index == 0);
                        } else {
                            JRTCMediaDeviceVideoCanvas canvas =
                                    CanvasManager.getInstance().getParticipantCanvas(videoLayoutData.getParticipant(), renderType);
                            if (canvas != null) {
                                SurfaceView surfaceView = (SurfaceView) canvas.getVideoView();
                                // The small surface is put on top and marked as a media overlay so
                                // it draws over the big view's surface instead of being hidden
                                // behind it.
                                if (index != 0) {
                                    surfaceView.setZOrderOnTop(true);
                                    surfaceView.setZOrderMediaOverlay(true);
                                }
                                surfaceView.getHolder().setFormat(PixelFormat.OPAQUE);
                                surfaceView.setLayoutParams(new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT));
                                videoView.addVideoView(surfaceView);
                            }
                        }
                    }
                }
            } else {
                if (CommonManager.getInstance().isAudioCall()) {
                    setVideoViewLayout(videoView, videoLayoutData.isAgent(), true, index == 0);
                } else {
                    if (!videoLayoutData.isVideo()) {
                        setVideoViewLayout(videoView, videoLayoutData.isAgent(), false, index == 0);
                    } else {
                        // A held call leaves the view empty after the clear above.
                        if (CommonManager.getInstance().isHeldCall()) {
                            // 保持中
                        } else {
                            JRTCMediaDeviceVideoCanvas canvas =
                                    CanvasManager.getInstance().getParticipantCanvas(videoLayoutData.getParticipant(), renderType);
                            if (canvas != null) {
                                JRTCLog.info(TAG, new JRTCLogParam.Builder("C35")
                                        .content("setParamToLayout canvas %s", canvas.toString())
                                        .build());
                                SurfaceView surfaceView = (SurfaceView) canvas.getVideoView();
                                if (index != 0) {
                                    surfaceView.setZOrderOnTop(true);
                                    surfaceView.setZOrderMediaOverlay(true);
                                }
                                surfaceView.getHolder().setFormat(PixelFormat.OPAQUE);
                                surfaceView
                                        .setLayoutParams(new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT,
                                                ConstraintLayout.LayoutParams.MATCH_PARENT));
                                videoView.addVideoView(surfaceView);
                                JRTCLog.info(TAG, new JRTCLogParam.Builder("C35")
                                        .content("setParamToLayout JRTCVideoView %s, surfaceView=%s. surfaceHolder=%s", videoView.toString(), surfaceView.toString(), surfaceView.getHolder().toString())
                                        .build());
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void audioChange(JRTCRoomParticipant roomParticipant) {
        // Callbacks can arrive before binding or after unbinding, so both lists must exist.
        if (mVideoLayouts == null || mVideoViews == null) {
            return;
        }
        VideoLayoutData tempVideoLayoutData;
        for (int i = 0; i < mVideoLayouts.size(); i++) {
            tempVideoLayoutData = mVideoLayouts.get(i);
            // Only the first entry with this user id is updated, and the mute state comes from the
            // layout data rather than the passed participant.
            if (TextUtils.equals(tempVideoLayoutData.getUserId(), roomParticipant.getUserId())) {
                if (i < mVideoViews.size()) {
                    mVideoViews.get(i).setMute(tempVideoLayoutData.isMute());
                }
                return;
            }
        }
    }

    @Override
    public void videoChange(JRTCRoomParticipant roomParticipant) {
        if (mVideoLayouts == null || mVideoViews == null) {
            return;
        }
        VideoLayoutData tempVideoLayoutData;
        for (int i = 0; i < mVideoLayouts.size(); i++) {
            tempVideoLayoutData = mVideoLayouts.get(i);
            // A matching user id past index 1 has no view, so the search goes on instead of
            // returning.
            if (TextUtils.equals(tempVideoLayoutData.getUserId(), roomParticipant.getUserId()) && i < mVideoViews.size()) {
                final JRTCVideoView videoView = mVideoViews.get(i);
                videoView.removeAllViews();
                // As at bind time: the one-way agent keeps its image, an audio call its look.
                if (tempVideoLayoutData.isAgent() && CommonManager.getInstance().isOnewayVideoCall()) {
                    videoView.setAgentImage(R.drawable.plugin_background);
                } else if (tempVideoLayoutData.isVideo() && !CommonManager.getInstance().isAudioCall()) {
                    // Size choice: the selected participant gets full screen size, anyone else the
                    // small view's measured size; with no selection, full size.
                    if (CommonManager.getInstance().getSelectParticipant() != null) {
                        if (TextUtils.equals(CommonManager.getInstance().getSelectParticipant().getUserId(), roomParticipant.getUserId())) {
                            CommonManager.getInstance().requestVideo(
                                    roomParticipant, new JRTCVideoSize(mScreenWidth, mScreenHeight));
                        } else {
                            int[] location = measureView(mSmallLayout);
                            CommonManager.getInstance().requestVideo(
                                    roomParticipant, new JRTCVideoSize(location[0], location[1]));
                        }
                    } else {
                        CommonManager.getInstance().requestVideo(
                                roomParticipant, new JRTCVideoSize(mScreenWidth, mScreenHeight));
                    }

                    JRTCMediaDeviceVideoCanvas canvas =
                            CanvasManager.getInstance().getParticipantCanvas(roomParticipant, renderType);
                    if (canvas != null) {
                        SurfaceView surfaceView = (SurfaceView) canvas.getVideoView();
                        // Same surface setup as at bind time: any view other than index 0 is drawn
                        // on top.
                        if (i != 0) {
                            surfaceView.setZOrderOnTop(true);
                            surfaceView.setZOrderMediaOverlay(true);
                        }
                        surfaceView.getHolder().setFormat(PixelFormat.OPAQUE);
                        surfaceView.setLayoutParams(new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT));
                        videoView.addVideoView(surfaceView);
                    }
                } else {
                    // The placeholder gets the current audio-call flag, so a participant with the
                    // camera off in a video call gets the false case.
                    setVideoViewLayout(videoView, tempVideoLayoutData.isAgent(), CommonManager.getInstance().isAudioCall(), i == 0);
                }
                return;
            }
        }
    }

    /**
     * Chooses between a configured hold icon and the view's closed-camera look; large picks the
     * large icon, otherwise the small one, and both share one background colour.
     */
    private void setVideoViewLayout(JRTCVideoView videoView, boolean isAgent, boolean isAudioCall, boolean large) {
        if (large) {
            if (CommonManager.getInstance().getCustomConfig().getTalkingConfig().getVideoHoldLargeIcon() != null) {
                // Color.parseColor throws IllegalArgumentException for a string it cannot parse,
                // so the configured colour must be a valid colour string.
                videoView.setVideoHoldIcon(Color.parseColor(CommonManager.getInstance().getCustomConfig().getTalkingConfig().getVideoHoldBackgroundColor()),
                        CommonManager.getInstance().getCustomConfig().getTalkingConfig().getVideoHoldLargeIcon());
            } else {
                videoView.closeCamera(isAgent, isAudioCall);
            }
        } else {
            if (CommonManager.getInstance().getCustomConfig().getTalkingConfig().getVideoHoldSmallIcon() != null) {
                videoView.setVideoHoldIcon(Color.parseColor(CommonManager.getInstance().getCustomConfig().getTalkingConfig().getVideoHoldBackgroundColor()),
                        CommonManager.getInstance().getCustomConfig().getTalkingConfig().getVideoHoldSmallIcon());
            } else {
                videoView.closeCamera(isAgent, isAudioCall);
            }
        }
    }

    @Override
    public void volumeStatusChange(JRTCRoomParticipant roomParticipant) {
        if (mVideoLayouts == null || mVideoViews == null) {
            return;
        }
        for (int i = 0; i < mVideoLayouts.size(); i++) {
            if (TextUtils.equals(mVideoLayouts.get(i).getUserId(), roomParticipant.getUserId())) {
                if (i < mVideoViews.size()) {
                    final JRTCVideoView videoView = mVideoViews.get(i);
                    // Any volume update for the participant clears the muted display before the
                    // level is shown.
                    videoView.setMute(false);
                    // The volume is divided by 100.0, e.g. 50 becomes 0.5; dividing by a double
                    // keeps the fraction.
                    videoView.setMicrophoneSound(roomParticipant.getVolume() / 100.0);
                }
                return;
            }
        }
    }
}
