/*
 * Checks what a logged-in customer sees when JRTCServer.ringCustomer starts a call: ringing with a
 * configured file, accept, reject, the answer timeout, the invitation dialog, and a custom mode
 * where the host answers. The boolean argument selects an invitation, and the last argument is its
 * extra text, as the dialog text shows. All tests share one Host and one JCCGuestCustomConfig that
 * each test fills before login() applies it. Host.close in tearDown logs out and restores a
 * default config, so no test inherits another's state.
 */
package com.zenrimex.cc.plugin;

import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenrimex.rtc.JRTCMediaDevice;
import com.zenrimex.rtc.server.JRTCServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 5: an agent calls the logged-in customer (CallActivity) or invites it (DialogActivity).
 */
@RunWith(RobolectricTestRunner.class)
public class IncomingCallTest {

    private JCCInviter inviter;
    private final Host host = new Host() {
        @Override
        public void onCallStateChanged(int status, JCCInviter from, int capacity) {
            super.onCallStateChanged(status, from, capacity);
            // Only a non-null inviter replaces the stored one, so a later callback without an
            // inviter keeps the invitation's details readable.
            inviter = from != null ? from : inviter;
        }
    };
    /**
     * Fill this before calling login(), which applies it right after the guest logs in.
     */
    private final JCCGuestCustomConfig config = new JCCGuestCustomConfig();

    @After
    public void tearDown() {
        host.close();
    }

    private JCCGuestManager login() {
        JCCGuestManager manager = host.loginGuest("customer01");
        manager.setCustomConfig(config);
        return manager;
    }

    /**
     * Reads the media device of whichever CommonManager is current at call time.
     */
    private static JRTCMediaDevice device() {
        return CommonManager.getInstance().getMediaDevice();
    }

    @Test
    public void acceptedIncomingCallRingsThenReachesTheTalkScreen() throws IOException {
        // A zero-byte file is enough here: the test only checks that its path reaches the media
        // device as the ring, with looping on.
        File ring = host.file("ring.mp3", 0);
        config.getIncomingConfig().setIncomingAudioPath(ring.getPath());
        // The unit is seconds, as the next test shows: there is no end at 4 000 ms and an end at 5
        // 000 ms.
        config.getIncomingConfig().setAnswerTimeout(5);
        login();

        JRTCServer.getInstance().ringCustomer("agent1001", false, null);
        Host.idle();
        assertTrue(host.saw("call 2"));
        CallActivity call = host.open(CallActivity.class);
        assertEquals("坐席小李", ((TextView) call.findViewById(R.id.call_display_name)).getText().toString());
        assertTrue(((ViewGroup) call.findViewById(R.id.call_camera_preview)).getChildAt(0) instanceof SurfaceView);
        assertEquals(ring.getPath(), device().getRingPath());
        assertTrue(device().isRingLoop());

        // Accept changes the screen before the looper runs: the tip reads connecting, term is
        // shown, reject is hidden and the ring path is cleared.
        call.findViewById(R.id.call_layout_accept).performClick();
        assertEquals("正在接通…", ((TextView) call.findViewById(R.id.call_tip_state)).getText().toString());
        assertEquals(View.VISIBLE, call.findViewById(R.id.call_layout_term).getVisibility());
        assertEquals(View.GONE, call.findViewById(R.id.call_layout_reject).getVisibility());
        assertNull(device().getRingPath());

        // Running the looper delivers the answer, after which the talk screen is started and the
        // call screen finishes.
        Host.idle();
        assertTrue(host.saw("call 3"));
        assertEquals(4, JCCGuestManager.getInstance().getEngine().getCallState());
        host.open(TalkActivity.class);
        assertTrue(call.isFinishing());

        // The answer timeout was cancelled by the accept: it does not hang up the answered call.
        Host.advance(10_000);
        assertFalse(host.saw("call 4"));
        assertEquals(4, JCCGuestManager.getInstance().getEngine().getCallState());
    }

    @Test
    public void rejectOrNoAnswerWithinTheTimeoutEndsTheIncomingCall() {
        config.getIncomingConfig().setAnswerTimeout(5);
        login();

        JRTCServer.getInstance().ringCustomer("agent1001", false, null);
        Host.idle();
        CallActivity rejected = host.open(CallActivity.class);
        rejected.findViewById(R.id.call_layout_reject).performClick();
        Host.idle();
        assertTrue(host.saw("call 4"));
        assertEquals(0, JCCGuestManager.getInstance().getEngine().getCallState());
        assertTrue(rejected.isFinishing());
        assertFalse(device().isCameraOpen());

        // Clearing the events makes the following saw checks see only the second call.
        host.events.clear();
        JRTCServer.getInstance().ringCustomer("agent2001", false, null);
        Host.idle();
        CallActivity unanswered = host.open(CallActivity.class);
        assertEquals("坐席小张", ((TextView) unanswered.findViewById(R.id.call_display_name)).getText().toString());
        // Four of the five seconds pass without an end; the next second reaches the timeout and
        // the plugin ends the call itself.
        Host.advance(4_000);
        assertFalse(host.saw("call 4"));
        Host.advance(1_000);
        assertTrue(host.saw("call 4"));
        assertEquals(0, JCCGuestManager.getInstance().getEngine().getCallState());
        assertTrue(unanswered.isFinishing());
    }

    @Test
    public void invitationDialogShowsTheInviterAndAgreeAnswersOrRefuseEnds() {
        JCCGuestManager manager = login();

        JRTCServer.getInstance().ringCustomer("agent2001", true, "开户复核");
        Host.idle();
        DialogActivity refused = host.open(DialogActivity.class);
        // The expected text joins the inviter's id, the business number expected for agent2001 and
        // the extra text passed to ringCustomer.
        assertEquals("收到来自agent2001的入会邀请，是否接听？\n业务号:10002\n附加消息:开户复核",
                ((TextView) refused.findViewById(R.id.message_dialog)).getText().toString());
        refused.findViewById(R.id.refuse_btn).performClick();
        Host.idle();
        assertTrue(host.saw("call 4"));
        assertTrue(refused.isFinishing());
        assertEquals(0, manager.getEngine().getCallState());

        JRTCServer.getInstance().ringCustomer("agent2001", true, "开户复核");
        Host.idle();
        DialogActivity agreed = host.open(DialogActivity.class);
        agreed.findViewById(R.id.agree_btn).performClick();
        // Agree finishes the dialog at once, before the looper delivers the answer.
        assertTrue(agreed.isFinishing());
        Host.idle();
        assertTrue(host.saw("call 3"));
        host.open(TalkActivity.class);
        assertEquals(4, manager.getEngine().getCallState());
    }

    @Test
    public void customIncomingOpensNoScreenAndLeavesTheAnswerToTheHost() {
        config.getIncomingConfig().setUseCustomIncoming(true);
        JCCGuestManager manager = login();

        JRTCServer.getInstance().ringCustomer("agent1001", false, null);
        Host.idle();
        assertTrue(host.saw("call 2"));
        // With custom incoming on, no screen is started, so the host must answer through
        // manager.answer().
        assertNull(shadowOf(host.app).getNextStartedActivity());
        assertTrue(manager.answer());
        Host.idle();
        assertTrue(host.saw("call 3"));
        host.open(TalkActivity.class);

        manager.term();
        Host.idle();
        // The call is ended and the events are cleared, so the second ring's events are checked on
        // their own.
        host.events.clear();
        JRTCServer.getInstance().ringCustomer("agent1001", true, "invite");
        Host.idle();
        assertTrue(host.saw("call 2"));
        assertNull(shadowOf(host.app).getNextStartedActivity());
        // The inviter kept by the Host subclass carries the ring's user id, display name, business
        // number and extra text.
        assertEquals("agent1001", inviter.getUserId());
        assertEquals("坐席小李", inviter.getDisplayName());
        assertEquals("10001", inviter.getBusinessNumber());
        assertEquals("invite", inviter.getExtraInfo());
    }
}
