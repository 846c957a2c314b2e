/*
 * Robolectric tests of remote control during a call: the collaboration button, its consent and
 * progress dialogs, the JSON control frames sent to the agent, the control state read from
 * CommonManager and the doodle overlay that draws the agent's input. Most tests call startTalk,
 * which sets a toolbar with the collaboration button, allows overlays, starts a call to group
 * 10002 and stores the button; they then press it, confirm with allow, run posted work and read
 * state() and the messages the JRTCServer instance recorded. The Command number is read from each
 * message's JSON content. tearDown dismisses the overlay from getInstance before closing the host,
 * so a showing overlay does not carry into the next test.
 */
package com.zenrimex.cc.plugin;

import android.app.Dialog;
import android.graphics.Point;
import android.support.v7.widget.RecyclerView;

import com.zenrimex.jrtcdoodle.JRTCDoodleScrawlView;
import com.zenrimex.rtc.kit.view.function.tap.JRTCCollaborationView;
import com.zenrimex.rtc.server.JRTCServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Job 14: remote control (collaboration) in a guest call. */
@RunWith(RobolectricTestRunner.class)
public class RemoteControlTest {

    private static final String AGENT = "agent2001";

    private final Host host = new Host();
    private final JRTCServer server = JRTCServer.getInstance();
    /**
     * Stored by startTalk or the room test; tests click it and read its view state.
     */
    private JRTCCollaborationView<?, ?> button;

    @After
    public void tearDown() {
        JRTCDoodleScrawlView.getInstance(host.app).dismiss();
        host.close();
    }

    @Test
    public void allowingCollaborationHandsTheScreenToTheAgent() throws Exception {
        startTalk();
        button.performClick();
        // The first click opens a consent dialog whose title contains the app name given at login.
        assertTrue(Host.text(ShadowDialog.getLatestDialog(), R.id.dia_title).contains("测试应用"));
        // Confirming replaces it with a progress dialog shown while the request is pending.
        Dialog progress = allow();
        assertTrue(progress instanceof ProgressBarDialog);
        Host.idle();

        // The first message is the invite frame to the agent: Command 0, ActivelyControlled true
        // because the guest asked, a loopback PathHost and a non-zero screen size.
        JRTCServer.Message invite = server.getMessages().get(0);
        JSONObject frame = new JSONObject(invite.content);
        assertEquals(AGENT, invite.toUserId);
        assertEquals(0, frame.getInt("Command"));
        assertTrue(frame.getBoolean("ActivelyControlled"));
        assertEquals("127.0.0.1", frame.getString("PathHost"));
        assertTrue(frame.getInt("ScreenWidth") > 0 && frame.getInt("ScreenHeight") > 0);
        // The server accepts by default here, so the connection is up and the last frame sent
        // carries Command 3.
        assertTrue(server.isRemoteControlConnected());
        assertEquals(3, new JSONObject(lastMessage().content).getInt("Command"));
        assertEquals(RemoteControlManager.State_Controlled, state());
        // Being controlled also turns on the guest's own screen share, puts the button in view
        // state 2, shows the overlay and closes the progress dialog.
        assertTrue(CommonManager.getInstance().isSelfShareScreen());
        assertEquals(2, button.getViewState());
        assertTrue(JRTCDoodleScrawlView.getInstance(host.app).isShowing());
        assertFalse(progress.isShowing());
        // Moving time on 60 s, the length of the request timeout seen in a later test, leaves an
        // established session in Controlled.
        Host.advance(60_000);
        assertEquals(RemoteControlManager.State_Controlled, state());
    }

    @Test
    public void acceptedAgentInviteDrawsTheAgentsTapsAndDrags() throws Exception {
        startTalk();
        server.inviteRemoteControl();
        Host.idle();
        Dialog invite = ShadowDialog.getLatestDialog();
        // An agent invite opens a dialog naming the agent id and asking to accept.
        assertEquals(AGENT + "想控制您的屏幕，是否接受?", Host.text(invite, R.id.dia_msg));
        invite.findViewById(R.id.dia_confirm).performClick();
        Host.idle();
        // Accepting the agent's invite sends a frame with ActivelyControlled false.
        assertFalse(new JSONObject(server.getMessages().get(0).content).getBoolean("ActivelyControlled"));
        assertEquals(RemoteControlManager.State_Controlled, state());

        // a tap, a drag whose up is away from its down (dropped), then a move with no button held (dropped)
        server.sendRemoteMouse(RemoteControlManager.Action_Down, 100, 200);
        server.sendRemoteMouse(RemoteControlManager.Action_Up, 100, 200);
        server.sendRemoteMouse(RemoteControlManager.Action_Down, 300, 300);
        server.sendRemoteMouse(RemoteControlManager.Action_Move, 320, 340);
        server.sendRemoteMouse(RemoteControlManager.Action_Up, 330, 350);
        server.sendRemoteMouse(RemoteControlManager.Action_Move, 400, 400);
        Host.idle();
        // Two strokes result: the tap gives two equal points, the drag two points with the second
        // lower on screen, and the move with no button held adds none.
        List<List<Point>> strokes = JRTCDoodleScrawlView.getInstance(host.app).getRemoteStrokes();
        assertEquals(2, strokes.size());
        assertEquals(2, strokes.get(0).size());
        assertEquals(strokes.get(0).get(0), strokes.get(0).get(1));
        assertEquals(2, strokes.get(1).size());
        assertTrue(strokes.get(1).get(1).y > strokes.get(1).get(0).y);
    }

    @Test
    public void refusedInviteAndAgentDeclineReturnToInit() {
        startTalk();
        server.inviteRemoteControl();
        Host.idle();
        // An agent invite waits in RecvInviting until the guest answers.
        assertEquals(RemoteControlManager.State_RecvInviting, state());
        ShadowDialog.getLatestDialog().findViewById(R.id.dia_cancel).performClick();
        Host.idle();
        // Cancelling sends a Decline message to the agent and returns to Init with no connection
        // made.
        assertEquals("Decline", lastMessage().type);
        assertEquals(AGENT, lastMessage().toUserId);
        assertEquals(RemoteControlManager.State_Init, state());
        assertFalse(server.isRemoteControlConnected());

        // The server stops answering on its own, so the guest's request stays Inviting until
        // declineRemoteControl.
        server.setAutoAcceptRemoteControl(false);
        button.performClick();
        Dialog progress = allow();
        Host.idle();
        assertEquals(RemoteControlManager.State_Inviting, state());
        server.declineRemoteControl("坐席正忙");
        Host.idle();
        // The agent's decline reason is shown as a toast and the progress dialog is closed.
        assertEquals("坐席正忙", ShadowToast.getTextOfLatestToast());
        assertEquals(RemoteControlManager.State_Init, state());
        assertFalse(progress.isShowing());
    }

    @Test
    public void unansweredRequestTimesOutAfterSixtySeconds() throws Exception {
        // With no automatic answer, only the timeout can end this request.
        server.setAutoAcceptRemoteControl(false);
        startTalk();
        button.performClick();
        Dialog progress = allow();
        // At 59 s the request is still pending with its progress dialog up.
        Host.advance(59_000);
        assertEquals(RemoteControlManager.State_Inviting, state());
        assertTrue(progress.isShowing());

        // The last second reaches 60 s: a timeout toast, a Command 4 frame to the agent, Init, and
        // the dialog closed.
        Host.advance(1_000);
        assertEquals("远程协助连接超时，请重试", ShadowToast.getTextOfLatestToast());
        assertEquals(4, new JSONObject(lastMessage().content).getInt("Command"));
        assertEquals(RemoteControlManager.State_Init, state());
        assertFalse(progress.isShowing());
    }

    @Test
    public void stoppingFromTheButtonOrAClosedSessionSendsTerm() throws Exception {
        startTalk();
        button.performClick();
        allow();
        Host.idle();
        // A click while controlled opens a stop dialog instead of the consent one.
        button.performClick();
        Dialog stop = ShadowDialog.getLatestDialog();
        assertEquals("结束远程协助", Host.text(stop, R.id.dia_title));
        stop.findViewById(R.id.dia_confirm).performClick();
        Host.idle();
        // Stopping sends Command 4, drops the connection and the screen share, hides the overlay
        // and puts the button in view state 3.
        assertEquals(4, new JSONObject(lastMessage().content).getInt("Command"));
        assertEquals(RemoteControlManager.State_Init, state());
        assertFalse(server.isRemoteControlConnected());
        assertFalse(CommonManager.getInstance().isSelfShareScreen());
        assertFalse(JRTCDoodleScrawlView.getInstance(host.app).isShowing());
        assertEquals(3, button.getViewState());

        // The button can start a new session after a stop; the server still accepts on its own.
        button.performClick();
        allow();
        Host.idle();
        assertEquals(RemoteControlManager.State_Controlled, state());
        int sent = server.getMessages().size();
        // A session closed from the server side makes the guest send exactly one more frame,
        // Command 4, and return to Init.
        server.closeRemoteControlSession();
        Host.idle();
        assertEquals(sent + 1, server.getMessages().size());
        assertEquals(4, new JSONObject(lastMessage().content).getInt("Command"));
        assertEquals(RemoteControlManager.State_Init, state());
        assertFalse(CommonManager.getInstance().isSelfShareScreen());
    }

    @Test
    public void aConnectAfterTheSessionEndedOrADeclineWithoutOneLeavesInit() {
        server.setAutoAcceptRemoteControl(false);
        startTalk();
        button.performClick();
        allow();
        Host.idle();
        // The agent accepts, then declines before the P2P connect is reported.
        server.acceptRemoteControl();
        server.declineRemoteControl("坐席正忙");
        Host.idle();
        // The decline wins even after an accept, since no connect was reported in between.
        assertEquals(RemoteControlManager.State_Init, state());

        // As the inviting side, declining while no session exists.
        RemoteControlManager manager = JCCGuestManager.getInstance().mRemoteControlManager;
        // requestControl is called on the manager directly, without the button or its dialogs.
        manager.requestControl(AGENT);
        // acceptInvite with false is the decline path; it still sends Decline although this side
        // only invited.
        manager.acceptInvite(false, AGENT);
        assertEquals("Decline", lastMessage().type);
        assertEquals(RemoteControlManager.State_Init, state());
    }

    @Test
    public void theDrawingOverlayEndsWithTheCall() {
        startTalk();
        button.performClick();
        allow();
        Host.idle();
        assertTrue(JRTCDoodleScrawlView.getInstance(host.app).isShowing());
        // Hanging up from the server ends the call and dismisses the overlay with it.
        server.hangUp();
        Host.idle();
        assertFalse(JRTCDoodleScrawlView.getInstance(host.app).isShowing());
    }

    @Test
    public void inARoomThePickerChoosesWhomToAsk() {
        // In a room the button comes from JCCRoomCustomConfig, here with no end button.
        JCCRoomManager manager = host.loginRoom("customer01");
        JCCRoomCustomConfig config = new JCCRoomCustomConfig();
        config.getTalkingConfig().setToolBarButtons(JCCTalkingConfig.JCCToolBarButtons.JCCCollaborationButton);
        manager.setCustomConfig(config);
        ShadowSettings.setCanDrawOverlays(true);
        // Two members besides the caller; the picker lists them as two rows, the second being
        // member2.
        server.createRoom("8001", "", 0, "member1", "member2");
        assertTrue(manager.join("8001", new JCCRoomJoinParam(), false));
        Host.idle();
        button = Host.find(host.open(TalkActivity.class).getWindow().getDecorView(), JRTCCollaborationView.class);
        button.performClick();
        // In a room, confirming consent opens a dialog listing members instead of a progress
        // dialog.
        RecyclerView parts = allow().findViewById(R.id.dialog_obj_name);
        // 100 ms lets the list lay out its rows before they are counted.
        Host.advance(100);
        assertEquals(2, parts.getChildCount());
        // Choosing the second row sends the invite to member2, and with automatic accept the state
        // becomes Controlled.
        parts.getChildAt(1).performClick();
        Host.idle();
        assertEquals("member2", server.getMessages().get(0).toUserId);
        assertEquals(RemoteControlManager.State_Controlled, state());
        assertTrue(JRTCDoodleScrawlView.getInstance(host.app).isShowing());
    }

    /**
     * Overlays are allowed before the call starts, and the collaboration button is found in the
     * talk screen's view tree.
     */
    private void startTalk() {
        JCCGuestCustomConfig config = new JCCGuestCustomConfig();
        config.getTalkingConfig().setToolBarButtons(JCCTalkingConfig.JCCToolBarButtons.JCCEndButton,
                JCCTalkingConfig.JCCToolBarButtons.JCCCollaborationButton);
        ShadowSettings.setCanDrawOverlays(true);
        TalkActivity talk = host.talkTo("10002", config, new JCCGuestCallParam()).get();
        button = Host.find(talk.getWindow().getDecorView(), JRTCCollaborationView.class);
        assertNotNull(button);
    }

    /** Presses "允许" in the consent dialog the collaboration button opened; returns the progress dialog. */
    private static Dialog allow() {
        ShadowDialog.getLatestDialog().findViewById(R.id.dia_confirm).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Reads the control state from CommonManager, for guest and room tests alike.
     */
    private static int state() {
        return CommonManager.getInstance().getControlledState();
    }

    /**
     * The last message the server recorded; callers check its type, target or JSON Command.
     */
    private JRTCServer.Message lastMessage() {
        List<JRTCServer.Message> messages = server.getMessages();
        return messages.get(messages.size() - 1);
    }
}
