/*
 * Checks, in a guest call to group 10001, that the talk screen's toolbar buttons act on the
 * JRTCGuestEngine, that the drawer lays them out and slides, and that the mini window, statistics
 * panel and video-size picker work. talk() builds the call and keeps its ActivityController, so
 * tests can destroy the screen after it finishes. The Host subclass lets a test decide, through
 * hostTakesEnd, whether view events are taken by the host. Overlay permission is set on the static
 * ShadowSettings and reset after each test.
 */
package com.zenrimex.cc.plugin;

import android.app.Dialog;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenrimex.cc.plugin.JCCTalkingConfig.JCCToolBarButtons;
import com.zenrimex.rtc.JRTCVideoSize;
import com.zenrimex.rtc.kit.JRTCGuestEngine;
import com.zenrimex.rtc.kit.chatwindow.JRTCChatDetailLayout;
import com.zenrimex.rtc.kit.view.function.JRTCVideoView;
import com.zenrimex.rtc.kit.view.function.tap.JRTCBaseTapView;
import com.zenrimex.rtc.kit.view.function.tap.JRTCCameraView;
import com.zenrimex.rtc.kit.view.function.tap.JRTCChatView;
import com.zenrimex.rtc.kit.view.function.tap.JRTCEndView;
import com.zenrimex.rtc.kit.view.function.tap.JRTCFlipView;
import com.zenrimex.rtc.kit.view.function.tap.JRTCMicView;
import com.zenrimex.rtc.kit.view.function.tap.JRTCScreenShareView;
import com.zenrimex.rtc.kit.view.function.tap.JRTCSpeakerView;
import com.zenrimex.rtc.kit.view.function.window.JRTCMiniCallWindow;
import com.zenrimex.rtc.server.JRTCServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * Jobs 7, 9 and 10 in a guest call: toolbar buttons, mini window, statistics panel and video-size picker.
 */
@RunWith(RobolectricTestRunner.class)
public class TalkToolsTest {

    /**
     * The agent who answers group 10001. Statistics, mini-window tips and video-size requests
     * refer to this user.
     */
    private static final String AGENT = "agent1001";

    /**
     * False by default, so the end button shows its leave dialog. When true, onViewEvent reports
     * the event as taken by the host.
     */
    private boolean hostTakesEnd;
    private final Host host = new Host() {
        @Override
        public boolean onViewEvent(int viewEvent) {
            // Calls super first, so the base Host still records the event that host.saw checks
            // later.
            super.onViewEvent(viewEvent);
            return hostTakesEnd;
        }
    };
    private final JCCGuestManager manager = JCCGuestManager.getInstance();
    /**
     * Set by talk(). Tests use it to pause, stop and destroy the screen once it is finishing.
     */
    private ActivityController<TalkActivity> talkScreen;

    @After
    public void tearDown() {
        host.close();
        // ShadowSettings is static state, so overlay permission granted by one test would
        // otherwise carry into the next.
        ShadowSettings.setCanDrawOverlays(false);
    }

    /**
     * Logs in, calls group 10001 with the given talking config and returns the talk screen once the agent answers;
     * its controller stays in talkScreen so that a test can end it as Android would after finish().
     */
    private TalkActivity talk(JCCTalkingConfig talking, JCCGuestCallParam param) {
        JCCGuestCustomConfig config = new JCCGuestCustomConfig();
        config.setTalkingConfig(talking);
        talkScreen = host.talkTo("10001", config, param);
        return talkScreen.get();
    }

    private static JRTCBaseTapView<?, ?> tap(BottomDrawerLayout drawer, int index) {
        // Clicks the drawer button at that index and runs queued work, so the engine and the
        // button state have both changed before the caller checks them.
        JRTCBaseTapView<?, ?> button = (JRTCBaseTapView<?, ?>) drawer.getChildAt(index);
        button.performClick();
        Host.idle();
        return button;
    }

    private static void touch(View view, long downTime, long eventTime, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(downTime, eventTime, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // The event is recycled after dispatch because MotionEvent.obtain takes it from a shared
        // pool.
        event.recycle();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void theToolbarDrawerSizesItsRowsInDp() {
        JCCTalkingConfig talking = new JCCTalkingConfig();
        talking.setToolBarButtons(JCCToolBarButtons.values());
        BottomDrawerLayout drawer = talk(talking, new JCCGuestCallParam()).findViewById(R.id.bottom_drawer_box);
        Host.idle();
        // Rows of 64dp, 36dp above the first, 16dp between rows and 20dp below: two pixels a dp.
        assertEquals(2 * (3 * 64 + 36 + 16 + 20), drawer.getMeasuredHeight());
        // Child 4 is the first button of the second row: 2 × (36 + 64 + 16) = 232 px.
        assertEquals(2 * (36 + 64 + 16), drawer.getChildAt(4).getTop());
        // Collapsed, it shows its first row with those distances, above the navigation bar.
        int shown = 2 * (64 + 36 + 16 + 20) + JPTool.getNavigationHeight(drawer.getContext());
        // The first row's height with its distances is 2 × 136 = 272 px, plus the navigation bar.
        // A tolerance of 1 px absorbs rounding.
        assertEquals(drawer.getResources().getDisplayMetrics().heightPixels - shown, drawer.getTranslationY(), 1);
    }

    @Test
    public void toolbarButtonsDoTheirJobOnTheEngine() {
        JCCTalkingConfig talking = new JCCTalkingConfig();
        talking.setToolBarButtons(JCCToolBarButtons.values());
        JCCGuestCallParam param = new JCCGuestCallParam();
        param.setLocalRecordFilePath("/sdcard/call.mp4");
        // Screen sharing, tested below, needs overlay permission, and the local recording reads
        // the path given in the call param.
        ShadowSettings.setCanDrawOverlays(true);
        TalkActivity activity = talk(talking, param);
        JRTCGuestEngine engine = manager.getEngine();
        BottomDrawerLayout drawer = activity.findViewById(R.id.bottom_drawer_box);

        // With every button configured, index 1 is the camera. The first tap turns video off and
        // disables button 4, the camera flip, and the second tap turns both back on.
        assertFalse(tap(drawer, 1).isOn() || engine.isVideoOn() || drawer.getChildAt(4).isEnabled());
        assertTrue(tap(drawer, 1).isOn() && engine.isVideoOn() && drawer.getChildAt(4).isEnabled());
        boolean speakerWasOn = engine.isSpeakerOn();
        // The speaker starts in whatever state the engine chose, so the check compares with that
        // state instead of a fixed one.
        assertTrue(tap(drawer, 2).isOn() != speakerWasOn && engine.isSpeakerOn() != speakerWasOn);
        assertFalse(tap(drawer, 3).isOn() || engine.isMicOn());
        assertFalse(tap(drawer, 4).isOn() || engine.isFrontCamera());

        // Sharing turns on the engine, the button and the floating end-share control together, and
        // a second tap turns all three off.
        JRTCScreenShareView<?, ?> share = (JRTCScreenShareView<?, ?>) tap(drawer, 5);
        assertTrue(engine.isScreenSharing() && share.isOn() && share.isEndShareFloatShowing());
        tap(drawer, 5);
        assertFalse(engine.isScreenSharing() || share.isOn() || share.isEndShareFloatShowing());

        JRTCChatDetailLayout<?, ?> messages = activity.findViewById(R.id.plugin_bottom_msg_layout);
        assertTrue(tap(drawer, 6).isOn() && messages.isOpen());
        assertTrue(tap(drawer, 7).isOn() && engine.isLocalRecording());
        // The remote recording state is 2 while recording. When the server stops the recording,
        // the button turns off without a tap.
        JRTCBaseTapView<?, ?> remoteRecord = tap(drawer, 9);
        assertTrue(remoteRecord.isOn() && engine.getRemoteRecordState() == 2);
        JRTCServer.getInstance().setRemoteRecord(false);
        Host.idle();
        assertFalse(remoteRecord.isOn());

        // Button 8 opens a dialog whose title includes the app name.
        tap(drawer, 8);
        assertTrue(text(ShadowDialog.getLatestDialog().findViewById(R.id.dia_title)).contains("测试应用"));
        ShadowDialog.getLatestDialog().dismiss();

        // Without the host taking the event, ending asks for confirmation in a dialog. With
        // hostTakesEnd set, no new dialog appears and the host sees TALK_END_CLICK.
        tap(drawer, 0);
        Dialog leave = ShadowDialog.getLatestDialog();
        assertTrue(leave.isShowing());
        leave.dismiss();
        hostTakesEnd = true;
        tap(drawer, 0);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(host.saw("view " + JCCConstants.TALK_END_CLICK));
    }

    @Test
    public void hidingTheToolbarClosesTheChatPanel() {
        JCCTalkingConfig talking = new JCCTalkingConfig();
        // The chat button is the only one configured, so it sits at index 0.
        talking.setToolBarButtons(JCCToolBarButtons.JCCChatButton);
        TalkActivity activity = talk(talking, new JCCGuestCallParam());
        BottomDrawerLayout drawer = activity.findViewById(R.id.bottom_drawer_box);
        JRTCChatDetailLayout<?, ?> messages = activity.findViewById(R.id.plugin_bottom_msg_layout);
        assertTrue(tap(drawer, 0).isOn() && messages.isOpen());

        // A single click on the big tile hides the toolbar, and that also closes the chat panel
        // and turns its button off.
        activity.findViewById(R.id.big_layout).performClick();
        Host.idle();
        assertFalse(messages.isOpen() || ((JRTCBaseTapView<?, ?>) drawer.getChildAt(0)).isOn());
        assertTrue(tap(drawer, 0).isOn() && messages.isOpen());
    }

    @Test
    public void toolbarKeepsTheConfiguredOrderFourToARowAndTheDrawerExpands() {
        JCCTalkingConfig talking = new JCCTalkingConfig();
        talking.setToolBarButtons(JCCToolBarButtons.JCCSpeakerButton, JCCToolBarButtons.JCCEndButton,
                JCCToolBarButtons.JCCFlipButton, JCCToolBarButtons.JCCMicButton, JCCToolBarButtons.JCCCameraButton,
                JCCToolBarButtons.JCCChatButton);
        TalkActivity activity = talk(talking, new JCCGuestCallParam());
        BottomDrawerLayout drawer = activity.findViewById(R.id.bottom_drawer_box);

        // The children follow the configured order, not the order of the enum values.
        Class<?>[] kinds = {JRTCSpeakerView.class, JRTCEndView.class, JRTCFlipView.class, JRTCMicView.class,
                JRTCCameraView.class, JRTCChatView.class};
        assertEquals(kinds.length, drawer.getChildCount());
        for (int i = 0; i < kinds.length; i++) {
            assertEquals(kinds[i], drawer.getChildAt(i).getClass());
        }
        // Buttons 0 and 3 share a row and button 4 starts the next row at the same left edge, so
        // there are four to a row.
        assertEquals(drawer.getChildAt(0).getTop(), drawer.getChildAt(3).getTop());
        assertTrue(drawer.getChildAt(4).getTop() > drawer.getChildAt(3).getBottom());
        assertEquals(drawer.getChildAt(0).getLeft(), drawer.getChildAt(4).getLeft());

        int screen = activity.getResources().getDisplayMetrics().heightPixels;
        float collapsed = drawer.getTranslationY();
        // Collapsed, the drawer shows less than the bottom of the second row.
        assertTrue(screen - collapsed < drawer.getChildAt(4).getBottom());
        float handle = drawer.getWidth() / 2f;
        long t = SystemClock.uptimeMillis();
        // A tap near the drawer's top edge in the middle expands it to its full height. The same
        // tap 100 ms later collapses it again.
        touch(drawer, t, t, MotionEvent.ACTION_DOWN, handle, 5);
        touch(drawer, t, t + 50, MotionEvent.ACTION_UP, handle, 5);
        assertEquals(screen - drawer.getHeight(), drawer.getTranslationY(), 0.5);
        touch(drawer, t + 100, t + 100, MotionEvent.ACTION_DOWN, handle, 5);
        touch(drawer, t + 100, t + 150, MotionEvent.ACTION_UP, handle, 5);
        assertEquals(collapsed, drawer.getTranslationY(), 0.5);
    }

    @Test
    public void hostOpensAndClosesMicAndCameraAndHearsTheirTaps() {
        TalkActivity activity = talk(new JCCTalkingConfig(), new JCCGuestCallParam());
        JRTCGuestEngine engine = manager.getEngine();
        BottomDrawerLayout drawer = activity.findViewById(R.id.bottom_drawer_box);
        // With the default config, drawer index 1 is the mic, index 2 the camera and index 4 the
        // flip, which follows the camera's state.
        JRTCBaseTapView<?, ?> mic = (JRTCBaseTapView<?, ?>) drawer.getChildAt(1);
        JRTCBaseTapView<?, ?> camera = (JRTCBaseTapView<?, ?>) drawer.getChildAt(2);

        // closeButton and openButton change the engine, the button state and the flip's enabled
        // state, just as a tap does.
        manager.closeButton(JCCToolBarButtons.JCCMicButton);
        manager.closeButton(JCCToolBarButtons.JCCCameraButton);
        Host.idle();
        assertFalse(engine.isMicOn() || mic.isOn() || engine.isVideoOn() || camera.isOn());
        assertFalse(drawer.getChildAt(4).isEnabled());
        manager.openButton(JCCToolBarButtons.JCCCameraButton);
        Host.idle();
        assertTrue(engine.isVideoOn() && camera.isOn() && drawer.getChildAt(4).isEnabled());

        List<String> taps = new ArrayList<>();
        // Each listener gets the button's new state: the closed mic reports true when tapped, and
        // the open camera reports false.
        manager.setJRTCOnClickStateListener(JCCToolBarButtons.JCCMicButton, (v, on) -> taps.add("mic " + on));
        manager.setJRTCOnClickStateListener(JCCToolBarButtons.JCCCameraButton, (v, on) -> taps.add("camera " + on));
        tap(drawer, 1);
        tap(drawer, 2);
        assertEquals("[mic true, camera false]", taps.toString());
        assertTrue(engine.isMicOn() && !engine.isVideoOn());
    }

    @Test
    public void theShareTileGoesWhenTheOwnScreenShareEnds() {
        JCCTalkingConfig talking = new JCCTalkingConfig();
        talking.setToolBarButtons(JCCToolBarButtons.JCCScreenShareButton);
        ShadowSettings.setCanDrawOverlays(true);
        BottomDrawerLayout drawer = talk(talking, new JCCGuestCallParam()).findViewById(R.id.bottom_drawer_box);
        // Sharing starts before the third member joins, so the strip shows three people plus the
        // share tile, four in all. Ending the share takes the tile away.
        tap(drawer, 0);
        JRTCServer.getInstance().memberJoin("member01", "王五", JRTCServer.ROLE_MEMBER);
        Host.advance(4_100);
        ViewGroup strip = talkScreen.get().findViewById(R.id.scroll_list_layout);
        assertEquals(4, strip.getChildCount());
        tap(drawer, 0);
        assertEquals(3, strip.getChildCount());
    }

    @Test
    public void miniWindowShowsTheAgentOrTipsAndGoesBackToTheTalkScreen() {
        JCCTalkingConfig talking = new JCCTalkingConfig();
        talking.setToolBarButtons(JCCToolBarButtons.JCCScreenShareButton);
        TalkActivity activity = talk(talking, new JCCGuestCallParam());
        JRTCMiniCallWindow window = JRTCMiniCallWindow.getInstance(host.app);

        // Without overlay permission, minimising only shows a dialog about the floating window and
        // the screen stays open.
        activity.findViewById(R.id.minWindows).performClick();
        assertTrue(text(ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).contains("悬浮窗"));
        assertFalse(activity.isFinishing() || window.isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        ShadowSettings.setCanDrawOverlays(true);
        // With permission and a screen share running, minimising finishes the screen and shows the
        // mini window. The controller then destroys the screen as Android would.
        tap(activity.findViewById(R.id.bottom_drawer_box), 0);
        activity.findViewById(R.id.minWindows).performClick();
        assertTrue(activity.isFinishing() && window.isShowing());
        talkScreen.pause().stop().destroy();
        FloatWindowLayout floating = (FloatWindowLayout) window.getContentView();
        ViewGroup video = floating.findViewById(R.id.float_video_window);
        assertTrue(video.getChildAt(0) instanceof SurfaceView);
        TextView tips = floating.findViewById(R.id.float_tv_tips);
        assertEquals(activity.getString(R.string.guest_screen_sharing), tips.getText().toString());

        // The tip follows the agent: status 0 shows reconnecting. Hold outranks the status-2
        // network line, which shows once the hold ends.
        JRTCServer.getInstance().memberUpdate(AGENT, null, null, null, 0);
        Host.idle();
        assertEquals(activity.getString(R.string.guest_reconnecting), tips.getText().toString());
        JRTCServer.getInstance().memberUpdate(AGENT, null, null, null, 2);
        JRTCServer.getInstance().setHold(true);
        Host.idle();
        assertEquals(activity.getString(R.string.guest_call_holding), tips.getText().toString());
        JRTCServer.getInstance().setHold(false);
        Host.idle();
        assertEquals(activity.getString(R.string.guest_poor_network), tips.getText().toString());

        ((View) floating.getParent()).performClick();
        assertFalse(window.isShowing());
        host.open(TalkActivity.class);

        // The manager's API minimises and restores as well. After a restore the reopened talk
        // screen stays open and the window is hidden.
        manager.miniTalkingWindow();
        assertTrue(window.isShowing());
        manager.restoreTalkingWindow();
        TalkActivity back = host.open(TalkActivity.class);
        assertFalse(window.isShowing() || back.isFinishing());
    }

    @Test
    public void statisticsPanelShowsFourTabsRefreshesAndHidesOnDoubleTap() throws InterruptedException {
        JCCTalkingConfig talking = new JCCTalkingConfig();
        talking.setShowStatistic(true);
        TalkActivity activity = talk(talking, new JCCGuestCallParam());
        View panel = activity.findViewById(R.id.layout_statistics);
        TextView text = activity.findViewById(R.id.textStatistics);

        // The first tab shows the agent's user id and the call id. The loop then visits tabs 2 to
        // 4 and checks each heading before going back to tab 1.
        activity.findViewById(R.id.config_more).performClick();
        Host.idle();
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertTrue(text.getText().toString().contains("UserId:" + AGENT));
        assertTrue(text.getText().toString().contains("Mid:" + manager.getCallId()));
        String[] tabs = {"Config*", "Network*", "Transport*"};
        int[] ids = {R.id.item2, R.id.item3, R.id.item4};
        for (int i = 0; i < ids.length; i++) {
            activity.findViewById(ids[i]).performClick();
            assertTrue(text.getText().toString().contains(tabs[i]));
        }
        activity.findViewById(R.id.item1).performClick();

        // The volume is given in a server update, and the loop waits until the statistics text
        // shows it.
        JRTCServer.getInstance().memberUpdate(AGENT, null, null, 77, null);
        // The refresh runs every 3 s on the presenter's own thread pool, in real time.
        long end = System.currentTimeMillis() + 10_000;
        while (!text.getText().toString().contains("Volume: 77") && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            Host.idle();
        }
        assertTrue(text.getText().toString().contains("Volume: 77"));

        long t = SystemClock.uptimeMillis();
        // Two taps 120 ms apart on the text form a double tap, which hides the panel.
        touch(text, t, t, MotionEvent.ACTION_DOWN, 20, 20);
        touch(text, t, t + 50, MotionEvent.ACTION_UP, 20, 20);
        touch(text, t + 120, t + 120, MotionEvent.ACTION_DOWN, 20, 20);
        touch(text, t + 120, t + 170, MotionEvent.ACTION_UP, 20, 20);
        assertEquals(View.INVISIBLE, panel.getVisibility());
    }

    @Test
    public void statisticsStopWithTheMinimizedScreenSoTheCallCanEnd() {
        JCCTalkingConfig talking = new JCCTalkingConfig();
        talking.setShowStatistic(true);
        TalkActivity activity = talk(talking, new JCCGuestCallParam());
        // The statistics are shown, and then the screen is minimised and destroyed with their
        // refresh still set up.
        activity.findViewById(R.id.config_more).performClick();
        ShadowSettings.setCanDrawOverlays(true);
        activity.findViewById(R.id.minWindows).performClick();
        talkScreen.pause().stop().destroy();

        // The hang-up must still reach the host, recorded as "call 4", within 1 s, and must close
        // the mini window.
        JRTCServer.getInstance().hangUp();
        Host.advance(1_000);
        assertTrue(host.saw("call 4"));
        assertFalse(JRTCMiniCallWindow.getInstance(host.app).isShowing());
    }

    @Test
    public void videoSizePickerListsTallestFirstAndRequestsTheChosenSize() {
        TalkActivity activity = talk(new JCCTalkingConfig(), new JCCGuestCallParam());
        View svc = activity.findViewById(R.id.config_svc);
        // The video-size picker is shown while the agent's video is in the big tile.
        assertEquals(View.VISIBLE, svc.getVisibility());

        svc.performClick();
        Host.idle();
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_obj_name);
        // The three sizes are listed tallest first. Choosing the middle one asks the server for
        // 640 × 360 video from the agent and puts a check mark on that row.
        assertEquals(3, list.getChildCount());
        assertEquals("720P", text(list.getChildAt(0).findViewById(R.id.item_size)));
        assertEquals("360P", text(list.getChildAt(1).findViewById(R.id.item_size)));
        assertEquals("180P", text(list.getChildAt(2).findViewById(R.id.item_size)));
        list.getChildAt(1).findViewById(R.id.item_size).performClick();
        Host.idle();
        assertEquals(new JRTCVideoSize(640, 360), JRTCServer.getInstance().getRequestedVideo(AGENT));
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.item_img_check).getVisibility());
        ShadowDialog.getLatestDialog().dismiss();

        JRTCVideoView small = activity.findViewById(R.id.small_layout);
        // Swapping the tiles moves the agent out of the big tile, and the picker button is then no
        // longer visible.
        small.performClick();
        Host.idle();
        assertNotEquals(View.VISIBLE, svc.getVisibility());
    }
}
