/*
 * Shows a call's participants in speaker layout: one large view for the selected entry and a
 * horizontal strip of small tiles, one tile per entry of the layout list taken from CommonManager.
 * bindLayout copies that list and builds the tiles. changeLargeView then fills the large view with
 * the selected entry's video or placeholder, gives that entry's tile a static icon and gives every
 * other tile its live video. Tile taps, swipes on the large view and the media listeners all index
 * mVideoLayouts and mVideoViews by the same position, so the two lists must stay the same length.
 * unBindLayout nulls mVideoViews, and the listeners return early while it is null.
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
import android.widget.LinearLayout;

import com.zenrimex.rtc.JRTCLog;
import com.zenrimex.rtc.JRTCLogParam;
import com.zenrimex.rtc.JRTCMediaDeviceVideoCanvas;
import com.zenrimex.rtc.JRTCRoomParticipant;
import com.zenrimex.rtc.JRTCVideoSize;
import com.zenrimex.rtc.kit.view.function.JRTCVideoView;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

public class SpeakerFragment extends BaseFragment {

    private final static String TAG = SpeakerFragment.class.getSimpleName();

    ///////////////////////////////////////////////////////////////////////////
    // LifeCycle
    ///////////////////////////////////////////////////////////////////////////

    LinearLayout mScrollListLayout;
    /**
     * Large view for the selected entry. A double-tap queues the grid switch, a single tap shows
     * the navigation and tool bars, and a swipe moves the selection.
     */
    JRTCVideoView mLargeLayout;
    /**
     * One params object shared by every tile. It holds the small window width and height in pixels
     * and a 1dp left margin, and it is rebuilt on each bind.
     */
    private LinearLayout.LayoutParams mLayoutParams;
    private int mSmallLayoutWidth;
    private int mSmallLayoutHeight;
    /**
     * One tile per entry of mVideoLayouts at the same position. It is null whenever unbound, which
     * the listeners use as their not-ready check. Being copy-on-write, a for-each loop over it
     * keeps iterating a fixed snapshot even if the list changes meanwhile.
     */
    private List<JRTCVideoView> mVideoViews;
    /**
     * Copy of the manager's layout list taken at bind time, so later changes to the manager's list
     * reach this view only through updateView.
     */
    private List<VideoLayoutData> mVideoLayouts;
    /**
     * Last canvas attached to the large view, written each time the large view gets live video.
     */
    private JRTCMediaDeviceVideoCanvas mLargeCanvas;

    public static SpeakerFragment newInstance() {
        return new SpeakerFragment();
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        JRTCLog.info(TAG, new JRTCLogParam.Builder("C35").content("onCreateView mRootView %s",
                mRootView == null ? "null" : mRootView.toString()).build());
        // A retained root view is reused. It is first detached from its old parent, because a view
        // can have only one parent, and then rebound so it shows the current layout list. The
        // first call inflates and wires the views instead.
        if (null != mRootView) {
            ViewGroup parent = (ViewGroup) mRootView.getParent();
            if (null != parent) {
                parent.removeView(mRootView);
            }
            updateView();
        } else {
            mRootView = inflater.inflate(R.layout.plugin_fragment_speaker, container, false);
            initView(mRootView);
        }
        return mRootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        JRTCLog.info(TAG, new JRTCLogParam.Builder("C35").content("onDestroyView").build());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops a grid switch queued by a double-tap so it cannot fire after the fragment is
        // destroyed.
        mHandler.removeMessages(SWITCH_GRID);
        unBindLayout();
        // Clearing the root makes the next onCreateView inflate a fresh layout instead of reusing
        // this one.
        mRootView = null;
    }

    /**
     * Empties every tile, the large view and the strip, then nulls mVideoViews so listeners and
     * swipes do nothing until the next bind. mVideoLayouts is kept.
     */
    private void unBindLayout() {
        if (mVideoViews != null) {
            for (JRTCVideoView layout : mVideoViews) {
                layout.removeAllViews();
            }
            mVideoViews.clear();
            mVideoViews = null;
        }
        if (mLargeLayout != null) {
            mLargeLayout.removeAllViews();
        }
        if (mScrollListLayout != null) {
            mScrollListLayout.removeAllViews();
        }
    }

    /**
     * Builds tiles only when the manager has at least one entry. With a null or empty list,
     * mVideoViews stays null and the fragment shows no entries.
     */
    private void bindLayout() {
        initLayoutParam();
        List<VideoLayoutData> tempVideoLayoutDataList = CommonManager.getInstance().getVideoLayoutDataList();
        if (tempVideoLayoutDataList != null && !tempVideoLayoutDataList.isEmpty()) {
            mVideoLayouts = new ArrayList<>(tempVideoLayoutDataList);
            mVideoViews = new CopyOnWriteArrayList<>();
            loadLayoutView();
            // The stored click index is consumed here. loadLayoutView has already read it to pick
            // the first selection, and resetting it to -1 makes the next rebind fall back to the
            // last entry.
            CommonManager.getInstance().setClickIndex(-1);
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // View
    ///////////////////////////////////////////////////////////////////////////

    private void initView(View view) {
        mScrollListLayout = view.findViewById(R.id.scroll_list_layout);
        mLargeLayout = view.findViewById(R.id.large_layout);
        mLargeLayout.setClickListener(new JRTCVideoView.ClickListener() {
            @Override
            public void doubleClick() {
                // Only one grid switch can be pending, so further double-taps within the 500 ms
                // delay are ignored.
                if (!mHandler.hasMessages(SWITCH_GRID)) {
                    mHandler.sendEmptyMessageDelayed(SWITCH_GRID, 500);
                }
            }

            @Override
            public void click() {
                appearNavAndTool();
            }

            @Override
            public void slide(boolean isLeft) {
                slideLargeView(isLeft);
            }
        });
        bindLayout();
    }

    /**
     * Reads the small window width and height in dp from the talking config and converts them with
     * JPTool.dip2px. The same pixel size is later sent as the requested stream size for every
     * small tile.
     */
    private void initLayoutParam() {
        mSmallLayoutWidth = (int) JPTool.dip2px(getActivity(), CommonManager.getInstance()
                .getCustomConfig().getTalkingConfig().getSpeakSmallVideoWindowWidth());
        mSmallLayoutHeight = (int) JPTool.dip2px(getActivity(), CommonManager.getInstance()
                .getCustomConfig().getTalkingConfig().getSpeakSmallVideoWindowHeight());
        mLayoutParams = new LinearLayout.LayoutParams(mSmallLayoutWidth, mSmallLayoutHeight);
        mLayoutParams.leftMargin = (int) JPTool.dip2px(getActivity(), 1);
    }

    /**
     * Full rebuild: every tile and the large view are discarded and recreated from the manager's
     * current list.
     */
    @Override
    public void updateView() {
        unBindLayout();
        bindLayout();
    }

    /**
     * Creates one tile per entry, in list order, and adds each to the strip. It then picks the
     * initial selection: the stored click index when set, otherwise the last entry. With three
     * entries and no click index, entry 2 fills the large view.
     */
    private void loadLayoutView() {
        int nextIndex;
        mLargeLayout.removeAllViews();
        mScrollListLayout.removeAllViews();
        for (int i = 0; i < mVideoLayouts.size(); i++) {
            // requireNonNull fails fast when the fragment has no activity, since a tile needs the
            // activity as its context.
            JRTCVideoView videoView = new JRTCVideoView(Objects.requireNonNull(getActivity()));
            videoView.setBackgroundResource(R.drawable.plugin_mic_background);
            mVideoViews.add(videoView);
            mScrollListLayout.addView(videoView, mLayoutParams);
            // Copy of the loop counter for the click listener, so the tile at position i selects
            // entry i.
            int index = i;
            mVideoViews.get(i).setClickListener(new JRTCVideoView.ClickListener() {
                @Override
                public void doubleClick() {
                }

                @Override
                public void click() {
                    clickVideoLayoutView(index);
                }

                @Override
                public void slide(boolean isLeft) {

                }
            });
        }
        // mSelectIndex is reset to 0 on both paths so the delayed path below starts from entry 0.
        if (CommonManager.getInstance().getClickIndex() != -1) {
            mSelectIndex = 0;
            nextIndex = CommonManager.getInstance().getClickIndex();
        } else {
            mSelectIndex = 0;
            nextIndex = mVideoLayouts.size() - 1;
        }
        // 此华为机型上延迟切换到目标窗口
        if ("BZT4-AL10".equals(Build.MODEL) && "HUAWEI".equals(Build.MANUFACTURER)) {
            // Entry 0 is shown first. After 1000 ms the target is selected through
            // clickVideoLayoutView, which does nothing when the target is 0 or the fragment has
            // lost its activity.
            mHandler.postDelayed(() -> {
                if (getActivity() != null) {
                    clickVideoLayoutView(nextIndex);
                }
            }, 1000);
        }else {
            // On every other device the target is shown directly.
            mSelectIndex = nextIndex;
        }
        changeLargeView(mSelectIndex);
    }

    ///////////////////////////////////////////////////////////////////////////
    // Interactive
    ///////////////////////////////////////////////////////////////////////////

    private void unSelectLayoutAll() {
        // Removes the 3px selection padding from every tile. The background color set on selection
        // is left as it is.
        for (int i = 0; i < mScrollListLayout.getChildCount(); i++) {
            mScrollListLayout.getChildAt(i).setPadding(0, 0, 0, 0);
        }
    }

    /**
     * Ignores a tap on the tile that is already selected, so its view is not torn down and
     * rebuilt.
     */
    private void clickVideoLayoutView(int index) {
        if (mSelectIndex == index) {
            return;
        }
        changeLargeView(index);
    }

    /**
     * Fills a tile that is not selected. A screen share, or an entry with video on, requests its
     * stream at the small tile size and attaches its surface. Other entries get the agent image or
     * a placeholder from setVideoViewLayout. An index past the tile list is ignored.
     */
    private void loadVideoView(VideoLayoutData vld, int index) {
        if (index < mVideoViews.size()) {
            JRTCVideoView videoView = mVideoViews.get(index);
            if (vld.isScreenShare()) {
                CommonManager.getInstance().requestScreenVideo(new JRTCVideoSize(mSmallLayoutWidth, mSmallLayoutHeight));
                JRTCMediaDeviceVideoCanvas canvas = CanvasManager.getInstance().getShareScreenCanvas(renderType);
                if (canvas != null) {
                    SurfaceView surfaceView = (SurfaceView) canvas.getVideoView();
                    // Both flags place the small surface above the large view's surface, which
                    // sets neither flag, so tiles stay visible over the large video.
                    surfaceView.setZOrderOnTop(true);
                    surfaceView.setZOrderMediaOverlay(true);
                    surfaceView.getHolder().setFormat(PixelFormat.OPAQUE);
                    surfaceView.setLayoutParams(new ConstraintLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    // The surface is attached 50 ms later, and only while the fragment still has
                    // an activity.
                    mHandler.postDelayed(() -> {
                        if (getActivity() != null) {
                            videoView.addVideoView(surfaceView);
                        }
                    }, 50);
                }
                videoView.setTitleText(GuestManager.getInstance().getShareScreenName());
            } else {
                // The checks run in order: an agent in a one-way video call, then any audio call,
                // then camera off. Live video is requested only when all of them fail. For
                // example, a customer with video on during an audio call still gets the audio
                // placeholder.
                if (vld.isAgent() && CommonManager.getInstance().isOnewayVideoCall()) {
                    mVideoViews.get(index).setAgentImage(R.drawable.plugin_background);
                } else if (CommonManager.getInstance().isAudioCall()) {
                    setVideoViewLayout(videoView, vld.isAgent(), true, false);
                } else if (!vld.isVideo()) {
                    setVideoViewLayout(videoView, vld.isAgent(), false, false);
                } else {
                    JRTCRoomParticipant participant = vld.getParticipant();
                    CommonManager.getInstance().requestVideo(participant, new JRTCVideoSize(mSmallLayoutWidth, mSmallLayoutHeight));
                    JRTCMediaDeviceVideoCanvas canvas = CanvasManager.getInstance().getParticipantCanvas(participant, renderType);
                    if (canvas != null) {
                        SurfaceView surfaceView = (SurfaceView) canvas.getVideoView();
                        surfaceView.setZOrderOnTop(true);
                        surfaceView.setZOrderMediaOverlay(true);
                        surfaceView.getHolder().setFormat(PixelFormat.OPAQUE);
                        surfaceView.setLayoutParams(new ConstraintLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        mHandler.postDelayed(() -> {
                            if (getActivity() != null) {
                                videoView.addVideoView(surfaceView);
                            }
                        }, 50);
                    }
                }
                // Mute state and name are set for every entry that is not a screen share,
                // placeholders included.
                videoView.setMute(vld.isMute());
                videoView.setTitleText(vld.getName());
            }
        }
    }

    /**
     * The selected entry's tile shows a static icon because its video is in the large view. That
     * icon is the share-screen icon, or else the agent or customer icon.
     */
    private void loadImageView(VideoLayoutData vld, int index) {
        if (vld.isScreenShare()) {
            mVideoViews.get(index).setImgBg(R.drawable.plugin_icon_pingmugongxiang);
            mVideoViews.get(index).setTitleText(GuestManager.getInstance().getShareScreenName());
        } else {
            if (vld.isAgent()) {
                mVideoViews.get(index).setImgBg(R.drawable.plugin_icon_agent);
            } else {
                mVideoViews.get(index).setImgBg(R.drawable.plugin_icon_customer);
            }
            mVideoViews.get(index).setMute(vld.isMute());
            mVideoViews.get(index).setTitleText(vld.getName());
        }
    }

    /**
     * Fills the large view for entry index and records the selected participant in CommonManager.
     * videoChange compares against that participant to decide whether a change goes to the large
     * view or to a tile. A screen share records null.
     */
    private void loadLargeView(int index) {
        mLargeLayout.removeAllViews();
        VideoLayoutData vld = mVideoLayouts.get(index);
        if (vld.isScreenShare()) {
            CommonManager.getInstance().setSelectParticipant(null);
            // The share is requested at a fixed 1920x1080 and drawn with shareScreenRenderType.
            // Small tiles use the tile size and renderType instead.
            CommonManager.getInstance().requestScreenVideo(new JRTCVideoSize(1920, 1080));
            mLargeCanvas = CanvasManager.getInstance().getShareScreenCanvas(shareScreenRenderType);
            if (mLargeCanvas != null) {
                SurfaceView surfaceView = (SurfaceView) mLargeCanvas.getVideoView();
                surfaceView.getHolder().setFormat(PixelFormat.OPAQUE);
                surfaceView.setLayoutParams(new ConstraintLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                mLargeLayout.addVideoView(surfaceView);
            }
            // The large view titles a share with the entry's name, whereas the tile uses the guest
            // manager's share name.
            mLargeLayout.setTitleText(vld.getName());
        } else {
            CommonManager.getInstance().setSelectParticipant(vld.getParticipant());
            if (vld.isAgent() && CommonManager.getInstance().isOnewayVideoCall()) {
                mLargeLayout.setAgentImage(R.drawable.plugin_background);
            } else if (CommonManager.getInstance().isAudioCall()) {
                setVideoViewLayout(mLargeLayout, vld.isAgent(), true, true);
            } else if (!vld.isVideo()) {
                // With the camera off, the participant's canvas is removed before the placeholder
                // is shown.
                CanvasManager.getInstance().removeVideoCanvas(vld.getParticipant());
                setVideoViewLayout(mLargeLayout, vld.isAgent(), false, true);
            } else {
                JRTCRoomParticipant participant = vld.getParticipant();
                // Live video is requested at the screen size here, against the tile size used in
                // loadVideoView.
                CommonManager.getInstance().requestVideo(participant, new JRTCVideoSize(mScreenWidth, mScreenHeight));
                mLargeCanvas = CanvasManager.getInstance().getParticipantCanvas(participant, renderType);
                if (mLargeCanvas != null) {
                    SurfaceView surfaceView = (SurfaceView) mLargeCanvas.getVideoView();
                    surfaceView.getHolder().setFormat(PixelFormat.OPAQUE);
                    surfaceView.setLayoutParams(new ConstraintLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    mLargeLayout.addVideoView(surfaceView);
                }
            }
            mLargeLayout.setMute(vld.isMute());
            mLargeLayout.setTitleText(vld.getName());
        }
    }


    /**
     * Moves the selection to index, which must lie within both lists, since getChildAt returns
     * null past the end. It clears the padding and every tile first, so no tile keeps a surface
     * from the previous selection. It then fills the large view, gives the selected tile its icon
     * and every other tile its video, and frames the selected tile.
     */
    private void changeLargeView(int index) {
        unSelectLayoutAll();
        for (JRTCVideoView videoView : mVideoViews) {
            videoView.removeAllViews();
        }
        loadLargeView(index);
        for (int i = 0; i < mVideoLayouts.size(); i++) {
            VideoLayoutData vld = mVideoLayouts.get(i);
            if (index == i) {
                loadImageView(vld, i);
            } else {
                loadVideoView(vld, i);
            }
        }
        // A 3px padding on every side lets the white background show as a border around the
        // selected tile's content.
        mScrollListLayout.getChildAt(index).setPadding(3, 3, 3, 3);
        mScrollListLayout.getChildAt(index).setBackgroundColor(Color.WHITE);
        // Recorded last, so taps and swipes compare against the new selection.
        mSelectIndex = index;
    }

    private void slideLargeView(boolean isLeft) {
        // A left swipe moves to the next entry and a right swipe to the previous one. There is no
        // wrap-around: with 3 entries at index 2, a left swipe does nothing. Nothing bound, nothing
        // moves.
        if (mVideoLayouts == null || mVideoViews == null) {
            return;
        }
        if (isLeft) {
            if (mSelectIndex < mVideoLayouts.size() - 1) {
                changeLargeView(mSelectIndex + 1);
            }
        } else {
            if (mSelectIndex != 0) {
                changeLargeView(mSelectIndex - 1);
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Listener
    ///////////////////////////////////////////////////////////////////////////

    /**
     * 当前参会者音频状态改变
     *
     * @param participant 参会者
     */
    @Override
    public void audioChange(JRTCRoomParticipant participant) {
        // Updates only the first non-share entry whose participant has the same user id, and only
        // its tile. The large view's mute is refreshed by volumeStatusChange.
        if (mVideoLayouts == null || mVideoViews == null) {
            return;
        }
        for (int index = 0; index < mVideoLayouts.size(); index++) {
            VideoLayoutData vld = mVideoLayouts.get(index);
            if (!vld.isScreenShare() && TextUtils.equals(vld.getParticipant().getUserId(), participant.getUserId())) {
                if (index < mVideoViews.size()) {
                    mVideoViews.get(index).setMute(vld.isMute());
                }
                return;
            }
        }
    }

    /**
     * 当前参会者视频状态改变
     *
     * @param participant 参会者
     */

    @Override
    public void videoChange(JRTCRoomParticipant participant) {
        if (mVideoLayouts == null || mVideoViews == null) {
            return;
        }
        // Unlike the other listeners, this loop does not stop at the first match, so every entry
        // for this user is updated. Entries past the tile list are skipped.
        for (int index = 0; index < mVideoLayouts.size(); index++) {
            VideoLayoutData vld = mVideoLayouts.get(index);
            if (index < mVideoViews.size()) {
                JRTCVideoView videoView = mVideoViews.get(index);
                if (!vld.isScreenShare() && TextUtils.equals(vld.getParticipant().getUserId(), participant.getUserId())) {
                    //开关视频
                    if (vld.isVideo()) {
                        // With video on, the stream goes to the large view at screen size when
                        // this user is the selected participant. Otherwise it goes to the entry's
                        // tile at tile size. When the large view holds a screen share, the
                        // selected participant is null and the tile path is taken.
                        if (CommonManager.getInstance().getSelectParticipant() != null) {
                            if (TextUtils.equals(CommonManager.getInstance().getSelectParticipant().getUserId(), participant.getUserId())) {
                                CommonManager.getInstance().requestVideo(participant, new JRTCVideoSize(mScreenWidth, mScreenHeight));
                                mLargeLayout.removeAllViews();
                                mLargeCanvas = CanvasManager.getInstance().getParticipantCanvas(participant, renderType);
                                if (mLargeCanvas != null) {
                                    SurfaceView surfaceView = (SurfaceView) mLargeCanvas.getVideoView();
                                    surfaceView.getHolder().setFormat(PixelFormat.OPAQUE);
                                    surfaceView.setLayoutParams(new ConstraintLayout.LayoutParams(
                                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                                    mLargeLayout.addVideoView(surfaceView);
                                }
                            } else {
                                CommonManager.getInstance().requestVideo(participant, new JRTCVideoSize(mSmallLayoutWidth, mSmallLayoutHeight));
                                videoView.removeAllViews();
                                JRTCMediaDeviceVideoCanvas canvas = CanvasManager.getInstance().getParticipantCanvas(participant, renderType);
                                if (canvas != null) {
                                    SurfaceView surfaceView = (SurfaceView) canvas.getVideoView();
                                    // The first tile's surface is not raised above the large view.
                                    // Every other tile's surface is.
                                    if (index != 0) {
                                        surfaceView.setZOrderOnTop(true);
                                        surfaceView.setZOrderMediaOverlay(true);
                                    }
                                    surfaceView.getHolder().setFormat(PixelFormat.OPAQUE);
                                    surfaceView.setLayoutParams(new ConstraintLayout.LayoutParams(
                                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                                    videoView.addVideoView(surfaceView);
                                }
                            }
                        } else {
                            CommonManager.getInstance().requestVideo(participant, new JRTCVideoSize(mSmallLayoutWidth, mSmallLayoutHeight));
                            videoView.removeAllViews();
                            JRTCMediaDeviceVideoCanvas canvas = CanvasManager.getInstance().getParticipantCanvas(participant, renderType);
                            if (canvas != null) {
                                SurfaceView surfaceView = (SurfaceView) canvas.getVideoView();
                                if (index != 0) {
                                    surfaceView.setZOrderOnTop(true);
                                    surfaceView.setZOrderMediaOverlay(true);
                                }
                                surfaceView.getHolder().setFormat(PixelFormat.OPAQUE);
                                surfaceView.setLayoutParams(new ConstraintLayout.LayoutParams(
                                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                                videoView.addVideoView(surfaceView);
                            }
                        }
                    } else {
                        // With video off, the same test chooses between the large placeholder and
                        // the tile placeholder.
                        if (CommonManager.getInstance().getSelectParticipant() != null) {
                            if (TextUtils.equals(CommonManager.getInstance().getSelectParticipant().getUserId(), participant.getUserId())) {
                                mLargeLayout.removeAllViews();
                                setVideoViewLayout(mLargeLayout, vld.isAgent(), false, true);
                            } else {
                                videoView.removeAllViews();
                                setVideoViewLayout(videoView, vld.isAgent(), false, false);
                            }
                        } else {
                            videoView.removeAllViews();
                            setVideoViewLayout(videoView, vld.isAgent(), false, false);
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows the video-off state. When the talking config has a hold icon for this size, that icon
     * is drawn over the configured background color. Otherwise the view's own closed-camera look
     * is used for the given role and call type. The color string must be a form Color.parseColor
     * accepts, such as "#RRGGBB", or an IllegalArgumentException is thrown.
     */
    private void setVideoViewLayout(JRTCVideoView videoView, boolean isAgent, boolean isAudioCall, boolean isLarge) {
        if (isLarge) {
            if (CommonManager.getInstance().getCustomConfig().getTalkingConfig().getVideoHoldLargeIcon() != null) {
                videoView.setVideoHoldIcon(
                        Color.parseColor(CommonManager.getInstance().getCustomConfig().getTalkingConfig().getVideoHoldBackgroundColor()),
                        CommonManager.getInstance().getCustomConfig().getTalkingConfig().getVideoHoldLargeIcon());
            } else {
                videoView.closeCamera(isAgent, isAudioCall);
            }
        } else {
            if (CommonManager.getInstance().getCustomConfig().getTalkingConfig().getVideoHoldSmallIcon() != null) {
                videoView.setVideoHoldIcon(
                        Color.parseColor(CommonManager.getInstance().getCustomConfig().getTalkingConfig().getVideoHoldBackgroundColor()),
                        CommonManager.getInstance().getCustomConfig().getTalkingConfig().getVideoHoldSmallIcon());
            } else {
                videoView.closeCamera(isAgent, isAudioCall);
            }
        }
    }

    /**
     * 当前参会者音量状态改变
     *
     * @param participant 参会者
     */

    @Override
    public void volumeStatusChange(JRTCRoomParticipant participant) {
        if (mVideoLayouts == null || mVideoViews == null) {
            return;
        }
        // Matches on the entry's own user id and stops at the first non-share match. The tile gets
        // the mute flag and volume level, and the large view gets them too when this entry is
        // selected.
        for (int index = 0; index < mVideoLayouts.size(); index++) {
            VideoLayoutData vld = mVideoLayouts.get(index);
            if (!vld.isScreenShare() && TextUtils.equals(vld.getUserId(), participant.getUserId())) {
                if (index < mVideoViews.size()) {
                    JRTCVideoView videoView = mVideoViews.get(index);
                    videoView.setMute(vld.isMute());
                    videoView.setMicrophoneSound(vld.getVolumePercent());
                    if (mSelectIndex == index) {
                        mLargeLayout.setMute(vld.isMute());
                        mLargeLayout.setMicrophoneSound(vld.getVolumePercent());
                    }
                }
                return;
            }
        }
    }

}
