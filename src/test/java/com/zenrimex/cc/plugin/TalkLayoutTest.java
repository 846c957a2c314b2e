/*
 * Drives guest and room calls through the talk screen under Robolectric and checks what that
 * screen shows as members come and go, network state changes, the call is held, the call type
 * switches and video turns one-way. Each test builds its call through the Host fixture and the
 * singleton JRTCServer, pushes server events, lets queued work run with Host.idle or Host.advance,
 * and then reads views by id and the fragment in R.id.fragment_layout. Layout tests rely on the
 * tile count: two tiles give PipFragment, three give SpeakerFragment, and a double tap switches to
 * GridFragment.
 */
package com.zenrimex.cc.plugin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrimex.rtc.JRTCMediaDevice;
import com.zenrimex.rtc.kit.view.function.JRTCVideoView;
import com.zenrimex.rtc.server.JRTCServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Jobs 6 and 8: the talk screen's layouts and members, network tips, hold, call type and one-way video.
 */
@RunWith(RobolectricTestRunner.class)
public class TalkLayoutTest {

    /** A member change is applied 2 s after the last one, and a fragment switch at most 2 s after the previous. */
    private static final long MEMBER_SETTLE_MS = 4_100;

    /**
     * JUnit makes a new test instance for every test method, so every test gets its own Host.
     */
    private final Host host = new Host();
    /**
     * The server is a process-wide singleton; the tests reach it only after Host has set up the
     * call or room.
     */
    private final JRTCServer server = JRTCServer.getInstance();

    @After
    public void tearDown() {
        // Runs after every test, whether it passed or failed, so the next test does not start with
        // this call still open.
        host.close();
    }

    @Test
    public void callLayoutsFollowTapsDoubleTapsAndMembers() {
        // With only the agent and this user in the call there are two tiles, so the screen opens
        // in picture-in-picture with the remote side in the big tile and "我" in the small one.
        TalkActivity talk = host.talkTo("10002", null, new JCCGuestCallParam()).get();
        JRTCVideoView big = talk.findViewById(R.id.big_layout);
        JRTCVideoView small = talk.findViewById(R.id.small_layout);
        assertTrue(shown(talk) instanceof PipFragment);
        assertEquals("坐席小张", big.getTitleText());
        assertEquals("我", small.getTitleText());
        // A single click on the small tile swaps the two tiles' contents, which the swapped titles
        // show.
        small.performClick();
        assertEquals("我", big.getTitleText());
        assertEquals("坐席小张", small.getTitleText());

        View toolbar = talk.findViewById(R.id.toolbar_nav);
        // Each single tap on the big tile toggles the toolbar. The taps are 300 ms apart, well
        // past the 100 ms gap that doubleTap uses, so they are not read as one double tap.
        big.performClick();
        Host.advance(300);
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        big.performClick();
        Host.advance(300);
        assertEquals(View.INVISIBLE, toolbar.getVisibility());
        big.performClick();
        Host.advance(300);
        assertEquals(View.VISIBLE, toolbar.getVisibility());

        // A third member makes three tiles. After the settle delay the screen becomes
        // SpeakerFragment, with the newcomer in the large tile and all three in the strip.
        server.memberJoin("member01", "王五", JRTCServer.ROLE_MEMBER);
        Host.advance(MEMBER_SETTLE_MS);
        assertTrue(shown(talk) instanceof SpeakerFragment);
        JRTCVideoView large = talk.findViewById(R.id.large_layout);
        ViewGroup strip = talk.findViewById(R.id.scroll_list_layout);
        assertEquals(3, strip.getChildCount());
        assertEquals("王五", large.getTitleText());
        // Clicking strip entry 1 moves that member into the large tile. The large tile then holds
        // the live SurfaceView, and the strip entry falls back to an ImageView for the same
        // person.
        strip.getChildAt(1).performClick();
        Host.advance(100);
        assertEquals("坐席小张", large.getTitleText());
        assertTrue(large.getContentView() instanceof SurfaceView);
        assertTrue(((JRTCVideoView) strip.getChildAt(1)).getContentView() instanceof ImageView);

        // A double tap on the large tile switches to the grid with all three tiles. A double tap
        // on the first grid tile goes back to speaker mode with that tile, this user's own, made
        // large.
        doubleTap(large);
        Host.advance(600);
        assertTrue(shown(talk) instanceof GridFragment);
        ViewGroup grid = talk.findViewById(R.id.grid_mode_layout);
        assertEquals(3, grid.getChildCount());
        doubleTap(grid.getChildAt(0));
        Host.advance(600);
        assertTrue(shown(talk) instanceof SpeakerFragment);
        assertEquals("我", ((JRTCVideoView) talk.findViewById(R.id.large_layout)).getTitleText());

        // With two tiles left the screen returns to picture-in-picture and shows the small tile
        // again.
        server.memberLeave("member01");
        Host.advance(MEMBER_SETTLE_MS);
        assertTrue(shown(talk) instanceof PipFragment);
        assertEquals(View.VISIBLE, talk.findViewById(R.id.small_layout).getVisibility());

        // In a guest call, the agent leaving ends the talk screen.
        server.memberLeave("agent2001");
        Host.idle();
        assertTrue(talk.isFinishing());
    }

    @Test
    public void roomMembersJoinLeaveAndUpdateTheirTiles() {
        // A room with one other member, m1, gives two tiles, so the screen opens in
        // picture-in-picture with m1 in the small tile.
        JCCRoomManager manager = host.loginRoom("customer01");
        server.createRoom("8001", null, 0, "m1");
        assertTrue(manager.join("8001", new JCCRoomJoinParam(), false));
        Host.idle();
        TalkActivity talk = host.open(TalkActivity.class);
        assertTrue(shown(talk) instanceof PipFragment);
        assertEquals("m1", ((JRTCVideoView) talk.findViewById(R.id.small_layout)).getTitleText());

        server.memberJoin("m2", "成员二", JRTCServer.ROLE_MEMBER);
        Host.advance(MEMBER_SETTLE_MS);
        assertTrue(shown(talk) instanceof SpeakerFragment);
        ViewGroup strip = talk.findViewById(R.id.scroll_list_layout);
        // Strip index 1 holds m1 once m2 has joined. The tile reference is kept so that later
        // updates can be checked on the same view.
        JRTCVideoView m1 = (JRTCVideoView) strip.getChildAt(1);
        assertEquals("m1", m1.getTitleText());

        // The memberUpdate arguments are audio on, video on, volume and network status, and null
        // leaves a field alone. Turning audio off shows the mute mark.
        server.memberUpdate("m1", false, null, null, null);
        Host.idle();
        assertTrue(m1.isMuteShown());
        // A volume of 60 shows as a microphone level of 0.6, that is 60 / 100.
        server.memberUpdate("m1", true, null, 60, null);
        Host.idle();
        assertFalse(m1.isMuteShown());
        assertEquals(0.6, m1.getMicrophoneLevel(), 1e-9);

        SurfaceView m1Video = (SurfaceView) m1.getContentView();
        // Turning the camera off detaches the SurfaceView and puts a text placeholder in its
        // place. Turning it back on builds a new SurfaceView rather than reattaching the old one.
        server.memberUpdate("m1", null, false, null, null);
        Host.idle();
        assertNull(m1Video.getParent());
        assertEquals("客户\n摄像头已关闭", ((TextView) m1.getContentView()).getText().toString());
        server.memberUpdate("m1", null, true, null, null);
        Host.idle();
        assertTrue(m1.getContentView() instanceof SurfaceView);
        assertNotSame(m1Video, m1.getContentView());

        // Leaving step by step first brings the screen back to picture-in-picture. Once the last
        // other member leaves, the small tile is GONE, but a room, unlike a guest call, stays
        // open.
        server.memberLeave("m2");
        Host.advance(MEMBER_SETTLE_MS);
        assertTrue(shown(talk) instanceof PipFragment);
        server.memberLeave("m1");
        Host.advance(MEMBER_SETTLE_MS);
        assertEquals(View.GONE, talk.findViewById(R.id.small_layout).getVisibility());
        assertFalse(talk.isFinishing());
    }

    @Test
    public void layoutModeFollowsTheTileCountAndAChosenGrid() {
        JCCGuestManager manager = host.loginGuest("customer01");
        assertTrue(manager.call("10002", new JCCGuestCallParam(), false));
        // Gives the outgoing call time to be answered before the layout mode is read.
        Host.advance(5_000);
        CommonManager<?, ?, ?> common = CommonManager.getInstance();
        assertEquals(LayoutMode.PIP, common.getLayoutMode());
        // With two tiles a request for GRID is ignored and the mode stays PIP.
        common.setLayoutMode(LayoutMode.GRID);
        assertEquals(LayoutMode.PIP, common.getLayoutMode());

        server.memberJoin("member01", "王五", JRTCServer.ROLE_MEMBER);
        Host.idle();
        assertEquals(LayoutMode.SPEAKER, common.getLayoutMode());
        // With three tiles GRID is accepted. The choice is not kept: a drop to two tiles gives
        // PIP, and a new third member brings SPEAKER, not GRID.
        common.setLayoutMode(LayoutMode.GRID);
        assertEquals(LayoutMode.GRID, common.getLayoutMode());
        server.memberLeave("member01");
        Host.idle();
        assertEquals(LayoutMode.PIP, common.getLayoutMode());
        server.memberJoin("member01", "王五", JRTCServer.ROLE_MEMBER);
        Host.idle();
        assertEquals(LayoutMode.SPEAKER, common.getLayoutMode());
        server.memberLeave("member01");
        Host.idle();

        // Before any screen share there is no share canvas. The share then adds a tile, which with
        // two people makes three and so SPEAKER.
        assertNull(CanvasManager.getInstance().getShareScreenCanvas(0));
        server.startScreenShare(null);
        Host.idle();
        assertEquals(LayoutMode.SPEAKER, common.getLayoutMode());
        // Hiding the share canvas in the config changes the mode at once without any server event,
        // so the mode is worked out from the current config each time it is read.
        common.getCustomConfig().getTalkingConfig().setShowShareCanvas(false);
        assertEquals(LayoutMode.PIP, common.getLayoutMode());
    }

    @Test
    public void netStatusTipsCloseTheRightUsersInterruption() {
        JCCRoomManager manager = host.loginRoom("customer01");
        server.createRoom("8002", null, 0, "m1", "m2");
        assertTrue(manager.join("8002", new JCCRoomJoinParam(), false));
        Host.idle();
        TalkActivity talk = host.open(TalkActivity.class);
        ViewGroup tips = talk.findViewById(R.id.tip_layout);

        // A network status of 0 puts an interruption tip and a timeout line on screen for each
        // member, in the order the updates arrived.
        server.memberUpdate("m1", null, null, null, 0);
        server.memberUpdate("m2", null, null, null, 0);
        Host.idle();
        assertEquals(Arrays.asList("m1网络中断，正在等待重连…", "超时未恢复将自动断开",
                "m2网络中断，正在等待重连…", "超时未恢复将自动断开"), texts(tips));
        // A status of 3 removes only m2's pair of lines and leaves m1's interruption in place.
        server.memberUpdate("m2", null, null, null, 3);
        Host.idle();
        assertEquals(Arrays.asList("m1网络中断，正在等待重连…", "超时未恢复将自动断开"), texts(tips));
        // A status of 1 replaces m1's interruption with a single poor-network line. That line is
        // gone after about 3 s, while the interruption lines stayed until the status changed.
        server.memberUpdate("m1", null, null, null, 1);
        Host.idle();
        assertEquals(Arrays.asList("m1的网络很差"), texts(tips));
        Host.advance(3_100);
        assertEquals(0, tips.getChildCount());
        // A status of 2 gives a different, milder single line for m2.
        server.memberUpdate("m2", null, null, null, 2);
        Host.idle();
        assertEquals(Arrays.asList("m2的网络较差"), texts(tips));
    }

    @Test
    public void holdCallTypeAndOneWayVideoChangeTheTalkScreen() throws IOException {
        // The held-audio file is set in the talking config before the call starts, so it is in
        // place by the time hold begins.
        File held = host.file("held.mp3", 3);
        JCCGuestCustomConfig config = new JCCGuestCustomConfig();
        config.getTalkingConfig().setHeldAudioPath(held.getPath());
        TalkActivity talk = host.talkTo("10002", config, new JCCGuestCallParam()).get();
        View frame = talk.findViewById(R.id.fragment_layout);
        View holdLayout = talk.findViewById(R.id.hold_layout);
        ViewGroup preview = talk.findViewById(R.id.camera_preview);
        JRTCVideoView big = talk.findViewById(R.id.big_layout);
        JRTCVideoView small = talk.findViewById(R.id.small_layout);
        JRTCMediaDevice device = JCCGuestManager.getInstance().getEngine().getMediaDevice();

        // Read before the hold event, so the hold chronometer's base must fall between this moment
        // and the moment the check runs.
        long heldAt = SystemClock.elapsedRealtime();
        server.setHold(true);
        Host.idle();
        assertEquals(View.GONE, frame.getVisibility());
        assertEquals(View.VISIBLE, holdLayout.getVisibility());
        long holdBase = ((Chronometer) talk.findViewById(R.id.hold_time_title)).getBase();
        assertTrue(holdBase >= heldAt && holdBase <= SystemClock.elapsedRealtime());
        // While on hold the fragment frame is hidden and the own camera preview fills the hold
        // layout. The configured audio plays on loop as the ring.
        assertTrue(preview.getChildAt(0) instanceof SurfaceView);
        assertEquals(held.getPath(), device.getRingPath());
        assertTrue(device.isRingLoop());
        // Call type 0 removes the preview even during hold, and type 1 puts it back.
        server.setCallType(0);
        Host.idle();
        assertEquals(0, preview.getChildCount());
        server.setCallType(1);
        Host.idle();
        assertTrue(preview.getChildAt(0) instanceof SurfaceView);

        // Ending the hold clears the preview and the ring path and brings back the agent's video
        // in the big tile.
        server.setHold(false);
        Host.idle();
        assertEquals(View.VISIBLE, frame.getVisibility());
        assertEquals(View.GONE, holdLayout.getVisibility());
        assertEquals(0, preview.getChildCount());
        assertNull(device.getRingPath());
        assertTrue(big.getContentView() instanceof SurfaceView);

        // Call type 0 outside hold replaces both tiles' video with text placeholders, one for each
        // side. Type 1 restores the agent's video.
        server.setCallType(0);
        Host.idle();
        assertEquals("坐席\n语音通话中", ((TextView) big.getContentView()).getText().toString());
        assertEquals("客户\n语音通话中", ((TextView) small.getContentView()).getText().toString());
        server.setCallType(1);
        Host.idle();
        assertTrue(big.getContentView() instanceof SurfaceView);

        SurfaceView agentVideo = (SurfaceView) big.getContentView();
        // One-way video detaches the agent's SurfaceView and shows an ImageView in the big tile,
        // while the small tile keeps this user's camera. Turning it off builds a fresh
        // SurfaceView.
        server.setOnewayVideo(true);
        Host.idle();
        assertNull(agentVideo.getParent());
        assertTrue(big.getContentView() instanceof ImageView);
        assertTrue(small.getContentView() instanceof SurfaceView);
        server.setOnewayVideo(false);
        Host.idle();
        assertTrue(big.getContentView() instanceof SurfaceView);
        assertNotSame(agentVideo, big.getContentView());
    }

    @Test
    public void holdShowsTheConfiguredIconOnItsColour() {
        Bitmap icon = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        JCCGuestCustomConfig config = new JCCGuestCustomConfig();
        // The hold icon and background colour both come from the talking config. No held-audio
        // path is set, so hold plays no ring.
        config.getTalkingConfig().setVideoHoldLargeIcon(icon);
        config.getTalkingConfig().setVideoHoldBackgroundColor("#336699");
        TalkActivity talk = host.talkTo("10002", config, new JCCGuestCallParam()).get();
        ViewGroup preview = talk.findViewById(R.id.camera_preview);

        server.setHold(true);
        Host.idle();
        assertEquals(1, preview.getChildCount());
        // The preview holds only the configured bitmap itself, not the camera, and the hold layout
        // is painted in the configured colour.
        assertSame(icon, ((BitmapDrawable) ((ImageView) preview.getChildAt(0)).getDrawable()).getBitmap());
        assertEquals(Color.parseColor("#336699"),
                ((ColorDrawable) talk.findViewById(R.id.hold_layout).getBackground()).getColor());
        assertNull(JCCGuestManager.getInstance().getEngine().getMediaDevice().getRingPath());

        server.setHold(false);
        // After the hold ends, the agent turning the camera off shows the same configured icon in
        // the big tile.
        server.memberUpdate("agent2001", null, false, null, null);
        Host.idle();
        JRTCVideoView big = talk.findViewById(R.id.big_layout);
        assertSame(icon, ((BitmapDrawable) ((ImageView) big.getContentView()).getDrawable()).getBitmap());
    }

    @Test
    public void gridLayoutsFillAWrappedWidthAndKeepTheirHeight() {
        Context context = RuntimeEnvironment.getApplication();
        int screen = context.getResources().getDisplayMetrics().widthPixels;
        // AT_MOST the screen width with an unbounded height is how a wrap_content parent inside a
        // scroll view measures its child.
        int wrap = View.MeasureSpec.makeMeasureSpec(screen, View.MeasureSpec.AT_MOST);
        int free = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        GridModeLayout grid = new GridModeLayout(context);
        grid.addView(new View(context));
        // Measuring twice with the same specs must give the same height, so the height does not
        // grow from one pass to the next.
        grid.measure(wrap, free);
        int height = grid.getMeasuredHeight();
        grid.measure(wrap, free);
        assertEquals(height, grid.getMeasuredHeight());
        assertEquals(screen, grid.getMeasuredWidth());

        BottomGridLayout row = new BottomGridLayout(context);
        // Five children each asking for MATCH_PARENT width must still share the row: the row takes
        // the full width, neighbours do not overlap and the last child ends within the screen.
        row.setChildNum(5);
        for (int i = 0; i < 5; i++) {
            row.addView(new View(context), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 10));
        }
        row.measure(wrap, free);
        row.layout(0, 0, row.getMeasuredWidth(), row.getMeasuredHeight());
        assertEquals(screen, row.getMeasuredWidth());
        assertTrue(row.getChildAt(0).getRight() <= row.getChildAt(1).getLeft());
        assertTrue(row.getChildAt(4).getRight() <= screen);
    }

    private static Fragment shown(TalkActivity talk) {
        // The fragment now in the talk screen's fragment container. The layout checks read it
        // after every change.
        return talk.getSupportFragmentManager().findFragmentById(R.id.fragment_layout);
    }

    private static void doubleTap(View view) {
        // Two down/up pairs, 10 ms each and 100 ms apart, at the same point, which together count
        // as a double tap.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t + 100, t + 100, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t + 100, t + 110, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    /** The texts shown inside a view, in order. */
    private static List<String> texts(View view) {
        // Walks the view tree depth-first, so the texts come in child order. Views that are
        // neither a TextView nor a ViewGroup add nothing.
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
