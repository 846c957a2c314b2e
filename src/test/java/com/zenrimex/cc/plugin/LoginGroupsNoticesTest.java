/*
 * Robolectric tests that drive the guest and room managers against the JRTCServer instance and
 * check the event strings Host records, the notices the server stores and the state the managers
 * expose. Each test logs in or starts a call through Host helpers, lets posted work run with
 * Host.idle or moves time on with Host.advance, then asserts with host.saw and server.getNotices.
 * setUp and tearDown zero the started-activity count kept in the guest manager singleton, and
 * tearDown closes the host. The notices helper turns each stored notice into its event code and
 * target user id, so a whole sequence compares as one string.
 */
package com.zenrimex.cc.plugin;

import android.app.Dialog;

import com.zenrimex.rtc.JRTCVersion;
import com.zenrimex.rtc.server.JRTCServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Jobs 1, 2 and 16: log in and out, business groups, engine notices to agents, version, video angle, call id. */
@RunWith(RobolectricTestRunner.class)
public class LoginGroupsNoticesTest {

    private final List<JCCGroupItem> groups = new ArrayList<>();
    /**
     * Keeps the base handling of the group callback and also copies every reported item into
     * groups, so the query test can check business numbers and memos by position.
     */
    private final Host host = new Host() {
        @Override
        public void onGetAllGroups(boolean success, List<JCCGroupItem> items) {
            super.onGetAllGroups(success, items);
            groups.addAll(items);
        }
    };
    private final JRTCServer server = JRTCServer.getInstance();

    @Before
    public void setUp() {
        // The started-activity count lives in the singleton and outlives the screens of earlier tests.
        JCCGuestManager.getInstance().mTopActivitySize = 0;
    }

    @After
    public void tearDown() {
        host.close();
        JCCGuestManager.getInstance().mTopActivitySize = 0;
    }

    @Test
    public void logsInAndOutOnBothManagers() {
        JCCGuestManager guest = host.loginGuest("customer01");
        assertTrue(host.saw("login true"));
        assertEquals(JCCConstants.STATE_LOGINED, guest.getClientLoginState());
        assertEquals("test-app-key", guest.getEngine().getAppKey());
        assertEquals("测试应用", guest.getEngine().getAppName());
        assertEquals("customer01", guest.getEngine().getUserId());
        // The call is placed and given 5 s before TalkActivity is opened, so the logout below has
        // a live talk screen to finish.
        assertTrue(guest.call("10002", new JCCGuestCallParam(), false));
        Host.advance(5_000);
        TalkActivity talk = host.open(TalkActivity.class);

        // Logout on the guest manager must finish the talk screen, drop the engine and reset the
        // login state to 0; these are checked only after Host.idle runs the posted work.
        assertTrue(guest.logout());
        Host.idle();
        assertTrue(host.saw("logout"));
        assertTrue(talk.isFinishing());
        assertNull(guest.getEngine());
        assertEquals(0, guest.getClientLoginState());

        // Cleared so the room checks cannot be satisfied by the login and logout strings the guest
        // already produced.
        host.events.clear();
        JCCRoomManager room = host.loginRoom("member01");
        assertTrue(host.saw("login true"));
        assertEquals(JCCConstants.STATE_LOGINED, room.getClientLoginState());
        assertTrue(room.logout());
        Host.idle();
        assertTrue(host.saw("logout"));
        assertNull(room.getEngine());
        assertEquals(0, room.getClientLoginState());
        // The teardown dropped the callbacks: a new sign-in is not heard by the old listener.
        host.events.clear();
        room.login(host.app, Host.loginParam("member01"));
        Host.idle();
        assertFalse(host.saw("login true"));
    }

    @Test
    public void signInElsewhereEndsTheCallAfterItsNotice() {
        // talkTo returns an activity controller; get() gives the talk screen already in a call
        // with group 10002.
        TalkActivity talk = host.talkTo("10002", null, new JCCGuestCallParam()).get();

        // The server kicks this user out; logout is reported and a notice dialog shows the
        // other-login text.
        server.kickOut("customer01");
        Host.idle();
        assertTrue(host.saw("logout"));
        Dialog notice = ShadowDialog.getLatestDialog();
        assertEquals(talk.getString(R.string.guest_other_login), Host.text(notice, R.id.dia_msg));
        // The screen stays open while the notice is up, and the confirm click is what finishes it.
        assertFalse(talk.isFinishing());
        notice.findViewById(R.id.dia_confirm).performClick();
        assertTrue(talk.isFinishing());
    }

    @Test
    public void refusedLoginTearsDownOnBothManagers() {
        // An empty user id gives login false, and the refusal must leave no engine and login state
        // 0, as a logout does.
        JCCGuestManager guest = host.loginGuest("");
        assertTrue(host.saw("login false"));
        assertNull(guest.getEngine());
        assertEquals(0, guest.getClientLoginState());

        host.events.clear();
        // The room manager gets a single space as user id and must end the same way.
        JCCRoomManager room = host.loginRoom(" ");
        assertTrue(host.saw("login false"));
        assertNull(room.getEngine());
        assertEquals(0, room.getClientLoginState());
    }

    @Test
    public void queryAllGroupsListsTheServersGroups() {
        JCCGuestManager guest = JCCGuestManager.getInstance();
        // Before any login the query is rejected and returns false.
        assertFalse(guest.queryAllGroups());
        host.loginGuest("customer01");

        assertTrue(guest.queryAllGroups());
        Host.idle();
        // The saw string carries the success flag and the item count, here 3; the first and third
        // items are then checked.
        assertTrue(host.saw("groups true 3"));
        assertEquals("10001", groups.get(0).getBusinessNumber());
        assertEquals("个人业务", groups.get(0).getMemo());
        assertEquals("10003", groups.get(2).getBusinessNumber());
        assertEquals("理财咨询", groups.get(2).getMemo());
    }

    @Test
    public void appForegroundAndBackgroundAreToldToTheAgent() {
        ActivityController<TalkActivity> talk = host.talkTo("10002", null, new JCCGuestCallParam());
        // Wait screen then talk screen started, the wait screen stopped: the app stayed in front.
        assertEquals("[111066 agent2001, 111066 agent2001]", notices());
        // Pausing and stopping the talk screen adds a 111061 notice and starting it again adds
        // 111066, both sent to the agent in the call.
        talk.pause().stop();
        talk.start();
        assertEquals("[111066 agent2001, 111066 agent2001, 111061 agent2001, 111066 agent2001]", notices());
    }

    @Test
    public void deviceEventsDuringACallReachTheAgent() {
        ActivityController<TalkActivity> talk = host.talkTo("10002", null, new JCCGuestCallParam());
        JCCGuestManager guest = JCCGuestManager.getInstance();
        // Four device events and one SDK error are raised before Host.idle; each device event adds
        // one notice, in order, after the two from the screens.
        server.raiseMemoryAvailable(150);
        server.raiseAudioError("麦克风被占用");
        server.raiseVideoError(1, "摄像头无法打开");
        server.raisePhoneState(1, 0);
        server.raiseSdkEvent("E1001", "网络异常");
        Host.idle();

        // Only the last device notice, the phone state, is addressed to the agent; the memory,
        // audio and video ones have a null target, which the helper prints as null.
        assertEquals("[111066 agent2001, 111066 agent2001, 111062 null, 111058 null, 111050 null, 112067 agent2001]",
                notices());
        // Index 5 is the phone-state notice, whose extra holds the new and old state as JSON.
        assertEquals("{\"newState\":1,\"oldState\":0}", server.getNotices().get(5).extra);
        assertTrue(host.saw("error E1001 网络异常"));
        // The SDK event reaches the host as an error string but leaves the call running.
        assertFalse(talk.get().isFinishing());

        assertEquals(JRTCVersion.getSDKVersion(), guest.getVersion().sdk);
        assertEquals(JRTCVersion.getJsmVersion(), guest.getVersion().jsm);
        guest.setVideoAngle(90);
        assertEquals(90, guest.getEngine().getVideoAngle());
        // A call id exists while talking and is the empty string once term succeeds.
        assertFalse(guest.getCallId().isEmpty());
        assertTrue(guest.term());
        assertEquals("", guest.getCallId());
    }

    @Test
    public void lowMemoryIsToldBelowEachThreshold() {
        host.loginGuest("customer01");
        // Readings just under and on each of three thresholds; 300 produces no notice, so five are
        // expected.
        for (double mb : new double[]{99.9, 100, 199.9, 200, 299.9, 300}) {
            server.raiseMemoryAvailable(mb);
        }
        Host.idle();
        List<String> descs = new ArrayList<>();
        for (JRTCServer.Notice n : server.getNotices()) {
            // Removing every non-digit leaves only the threshold number from each desc.
            descs.add(n.eventCode + " " + n.desc.replaceAll("[^0-9]", ""));
        }
        // Each desc names the lowest of 100, 200 and 300 strictly above the reading: 99.9 gives
        // 100, 100 gives 200, 199.9 gives 200, 200 gives 300, 299.9 gives 300.
        assertEquals("[111062 100, 111062 200, 111062 200, 111062 300, 111062 300]", descs.toString());
    }

    @Test
    public void phoneStateIsToldOnlyWhileTalking() {
        JCCGuestManager guest = host.loginGuest("customer01");
        // The call is placed directly with no talk screen opened, and the first phone state is
        // raised before the call is reported as call 3.
        guest.call("10001", new JCCGuestCallParam(), false);
        Host.idle();
        server.raisePhoneState(1, 0);
        // 30 s lets the call reach the saw string call 3; the three later phone states come after
        // that.
        Host.advance(30_000);
        assertTrue(host.saw("call 3"));
        server.raisePhoneState(2, 1);
        server.raisePhoneState(0, 2);
        server.raisePhoneState(5, 0);
        Host.idle();
        // Four phone-state changes were raised but only three notices are expected, all addressed
        // to agent1001.
        assertEquals("[111061 agent1001, 112068 agent1001, 112075 agent1001]", notices());
    }

    /**
     * Formats each stored notice as code and target id; string concatenation prints a null target
     * as null.
     */
    private String notices() {
        List<String> list = new ArrayList<>();
        for (JRTCServer.Notice n : server.getNotices()) {
            list.add(n.eventCode + " " + n.toUserId);
        }
        return list.toString();
    }
}
