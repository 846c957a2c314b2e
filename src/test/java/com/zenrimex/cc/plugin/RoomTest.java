/*
 * Robolectric tests of the room manager: querying rooms, joining with and without chat, member
 * changes in the talk screen, screen-share layout, the remote-record button and a refused join.
 * Rooms are created on the JRTCServer instance first; the test then logs in through Host, calls
 * query or join, runs posted work and checks Host's event strings and the views of TalkActivity.
 */
package com.zenrimex.cc.plugin;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.zenrimex.rtc.kit.view.function.tap.JRTCRemoteRecordView;
import com.zenrimex.rtc.server.JRTCServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import ykf.cc.im.ui.chat.minichat.MiniChatFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RoomTest {

    /**
     * Holds the room info passed to the most recent onQuery.
     */
    private JCCRoomQueryInfo queried;
    private final Host host = new Host() {
        @Override
        public void onQuery(int code, boolean result, int reason, JCCRoomQueryInfo roomInfo) {
            super.onQuery(code, result, reason, roomInfo);
            queried = roomInfo;
        }
    };
    private final JRTCServer server = JRTCServer.getInstance();

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void queryReportsAKnownRoomAndFailsForAnUnknownOne() {
        // Two members are created; the query below reports both, in the same order.
        server.createRoom("8001", "", 9, "agent1001", "member2");
        JCCRoomManager manager = host.loginRoom("customer01");

        manager.query("8001");
        Host.idle();
        // query true 0 carries the result flag and reason from onQuery.
        assertTrue(host.saw("query true 0"));
        assertEquals(2, queried.getMemberCount());
        assertEquals(8001, queried.getRoomNumber());
        assertEquals(Arrays.asList("agent1001", "member2"), queried.getMemberUserIdList());

        // A room number never created makes the query fail; only the event prefix is checked.
        manager.query("8999");
        Host.idle();
        assertTrue(host.events.stream().anyMatch(e -> e.startsWith("query false")));
    }

    @Test
    public void joinWithChatShowsMembersAndLeaveTearsDown() {
        server.createRoom("8001", "", 9, "agent1001");
        JCCRoomManager manager = host.loginRoom("customer01");

        // Joining with true as the last argument adds the chat: an AliveService start and a
        // MiniChatFragment in the talk screen.
        assertTrue(manager.join("8001", new JCCRoomJoinParam(), true));
        Host.idle();
        assertTrue(host.saw("join true"));
        Intent service = shadowOf(host.app).getNextStartedService();
        assertEquals(AliveService.class.getName(), service.getComponent().getClassName());
        TalkActivity talk = host.open(TalkActivity.class);
        assertTrue(talk.getSupportFragmentManager().findFragmentByTag("videoChatFragment") instanceof MiniChatFragment);
        assertEquals(View.VISIBLE, talk.findViewById(R.id.small_layout).getVisibility());

        server.memberJoin("member2", "成员二", JRTCServer.ROLE_MEMBER);
        // Member changes are applied after 2 s, and TalkActivity keeps fragment switches 2 s apart.
        Host.advance(5_000);
        LinearLayout strip = talk.findViewById(R.id.scroll_list_layout);
        // The member strip holds three entries once the delayed member change has been applied.
        assertEquals(3, strip.getChildCount());

        server.memberLeave("member2");
        Host.advance(5_000);
        // After member2 leaves, the small layout is still visible.
        assertEquals(View.VISIBLE, talk.findViewById(R.id.small_layout).getVisibility());

        assertTrue(manager.leave());
        Host.idle();
        assertTrue(host.saw("leave"));
        assertTrue(talk.isFinishing());
        // Leaving finishes the talk screen and starts no other screen.
        assertNull(shadowOf(host.app).getNextStartedActivity());
    }

    @Test
    public void remoteShareGetsATileOnlyWithShowShareCanvasAndRecordStateReachesTheButton() {
        JCCRoomManager manager = host.loginRoom("customer01");
        JCCTalkingConfig config = new JCCTalkingConfig();
        // Only the remote record button is in the toolbar, so it is the first child of the bottom
        // drawer read below.
        config.setToolBarButtons(new JCCTalkingConfig.JCCToolBarButtons[]{JCCTalkingConfig.JCCToolBarButtons.JCCRemoteRecordButton});
        JCCRoomCustomConfig custom = new JCCRoomCustomConfig();
        custom.setTalkingConfig(config);
        manager.setCustomConfig(custom);
        server.createRoom("8001", "", 9, "agent1001");
        manager.join("8001", new JCCRoomJoinParam(), false);
        Host.idle();
        TalkActivity talk = host.open(TalkActivity.class);

        // Before setShowShareCanvas(false), a remote share switches to SPEAKER layout; 3 s covers
        // the delayed switch.
        server.startScreenShare("agent1001");
        Host.advance(3_000);
        assertEquals(LayoutMode.SPEAKER, CommonManager.getInstance().getLayoutMode());
        server.stopScreenShare();
        Host.advance(3_000);
        // With the share canvas off, the next share leaves the layout in PIP.
        config.setShowShareCanvas(false);
        server.startScreenShare("agent1001");
        Host.advance(3_000);
        assertEquals(LayoutMode.PIP, CommonManager.getInstance().getLayoutMode());

        JRTCRemoteRecordView<?, ?> record = (JRTCRemoteRecordView<?, ?>) ((BottomDrawerLayout) talk.findViewById(R.id.bottom_drawer_box)).getChildAt(0);
        assertFalse(record.isOn());
        // A record state set on the server reaches the button's on flag.
        server.setRemoteRecord(true);
        Host.idle();
        assertTrue(record.isOn());
    }

    @Test
    public void wrongPasswordFailsTheJoinAndOpensNoScreen() {
        // The room has a password and the join param carries a different one.
        server.createRoom("8001", "secret", 9, "agent1001");
        JCCRoomManager manager = host.loginRoom("customer01");
        JCCRoomJoinParam param = new JCCRoomJoinParam();
        param.setPassword("wrong");

        manager.join("8001", param, false);
        Host.idle();
        assertTrue(host.saw("join false"));
        // A failed join starts no activity.
        assertNull(shadowOf(host.app).getNextStartedActivity());
    }
}
