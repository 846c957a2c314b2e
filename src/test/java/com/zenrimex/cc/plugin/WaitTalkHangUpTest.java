/*
 * Robolectric tests drive the guest call plugin through JCCGuestManager against the JRTCServer
 * instance. They cover the wait screen, the keep-alive notification, hanging up and cancelling,
 * urgent requests, the agent hanging up, forwarding, and a call made before login. A Host fixture
 * logs the guest in, records callback events as strings such as "call 3", advances the clock and
 * opens the activity the plugin started. Each test calls login() or talk() before placing a call,
 * and tearDown closes the Host after every test. The anonymous Host subclass also keeps the last
 * inviter and the answer time, which later assertions compare against.
 */
package com.zenrimex.cc.plugin;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.content.Intent;
import android.os.SystemClock;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.TextView;

import com.zenrimex.rtc.kit.view.function.tap.JRTCEndView;
import com.zenrimex.rtc.server.JRTCServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 3 and 4 beyond GuestCallTest: the wait screen, the keep-alive notification, hanging up and cancelling, the
 * agent hanging up, forwarding, and a call before login.
 */
@RunWith(RobolectricTestRunner.class)
public class WaitTalkHangUpTest {

    /**
     * The inviter from the latest state callback, read after an answer or a forward to check which
     * agent took the call.
     */
    private JCCInviter inviter;
    /**
     * Set only on status 3, the status the tests wait for before the talk screen. Any other status
     * keeps the earlier value, so it holds the moment of the last answer.
     */
    private long answeredAt;
    private final Host host = new Host() {
        @Override
        public void onCallStateChanged(int status, JCCInviter jccInviter, int capacity) {
            super.onCallStateChanged(status, jccInviter, capacity);
            inviter = jccInviter;
            // elapsedRealtime matches the clock a Chronometer base uses, so the talk screen's
            // timer base can be compared with this value directly.
            answeredAt = status == 3 ? SystemClock.elapsedRealtime() : answeredAt;
        }
    };
    private final JRTCServer server = JRTCServer.getInstance();
    private final JCCGuestManager manager = JCCGuestManager.getInstance();
    private final JCCGuestCustomConfig config = new JCCGuestCustomConfig();

    @After
    public void tearDown() {
        // Runs after each test so the Host fixture is closed before the next test starts.
        host.close();
    }

    @Test
    public void waitScreenShowsQueueTipsAndAudioThenTalksWithKeepAliveNotification() throws IOException {
        login();
        String audio = host.file("waiting.mp3", 16).getPath();
        config.getWaitingConfig().setWaitingAudioPath(audio);
        config.getWaitingConfig().setTipContent("请准备好身份证");
        JCCGuestCallParam param = new JCCGuestCallParam();
        param.setUrgent(false);

        // Returns true here because login() ran first. The test at the end of the file checks the
        // false result without a login.
        assertTrue(manager.call("10001", param, false));
        Host.idle();
        assertTrue(host.saw("call 0"));
        // Consumes the next started service, so a later keepAlive() call in the same test reads
        // the next start.
        assertEquals(WaitActivity.class.getName(), keepAlive("呼叫"));
        WaitActivity wait = host.open(WaitActivity.class);
        assertEquals(View.VISIBLE, wait.findViewById(R.id.queue_layout).getVisibility());
        assertEquals(View.GONE, wait.findViewById(R.id.wait_layout).getVisibility());
        assertTrue(((ViewGroup) wait.findViewById(R.id.camera_preview)).getChildAt(0) instanceof SurfaceView);
        assertEquals(View.GONE, wait.findViewById(R.id.wait_acceptance_layout).getVisibility());
        // While the call waits, the configured waiting audio is what the media device rings with.
        assertEquals(audio, manager.getEngine().getMediaDevice().getRingPath());

        assertEquals("提示: 请准备好身份证", text(wait, R.id.guest_tip_tv));
        wait.findViewById(R.id.guest_tip_layout).performClick();
        Dialog tip = ShadowDialog.getLatestDialog();
        assertEquals("提示", Host.text(tip, R.id.guest_dia_title));
        assertEquals("请准备好身份证", Host.text(tip, R.id.guest_tip_content));
        tip.findViewById(R.id.guest_tip_confirm).performClick();
        assertFalse(tip.isShowing());

        // Auto-answer timeline measured from the call: the queue position shows at 2 s, matching
        // at 4 s, ringing at 4.5 s and the answer at 5 s.
        Host.advance(2_000);
        assertEquals("您前面还有1人排队", text(wait, R.id.wait_agent_state));
        assertEquals("00:30", text(wait, R.id.wait_estimate_time));
        Host.advance(2_000);
        assertEquals("正在为您匹配坐席…", text(wait, R.id.wait_agent_state));
        Host.advance(500);
        assertEquals("坐席振铃中，请等待接听", text(wait, R.id.wait_agent_state));
        Host.advance(500);
        assertTrue(host.saw("call 3"));
        assertEquals("agent1001 坐席小李 10001",
                inviter.getUserId() + " " + inviter.getDisplayName() + " " + inviter.getBusinessNumber());
        // The answer clears the waiting audio again.
        assertNull(manager.getEngine().getMediaDevice().getRingPath());
        assertTrue(wait.isFinishing());
        assertEquals(TalkActivity.class.getName(), keepAlive("通话"));

        Host.advance(3_000);
        TalkActivity talk = host.open(TalkActivity.class);
        // The screen opens 3 s after the answer, yet its base equals answeredAt, so the timer
        // counts from the answer and not from when the screen opened.
        assertEquals(answeredAt, ((Chronometer) talk.findViewById(R.id.guest_time_title)).getBase());
    }

    @Test
    public void hangUpFromTheTalkScreenAsksFirstThenEndsTheCall() {
        TalkActivity talk = talk();

        // Back does not end the call directly. It shows a confirmation, and cancelling that dialog
        // leaves the talk screen open.
        talk.onBackPressed();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("确定要结束当前通话吗？", Host.text(confirm, R.id.dia_msg));
        confirm.findViewById(R.id.dia_cancel).performClick();
        assertFalse(confirm.isShowing());
        assertFalse(talk.isFinishing());

        // The end button asks through the same kind of dialog; only its confirm button ends the
        // call.
        Host.find(talk.getWindow().getDecorView(), JRTCEndView.class).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dia_confirm).performClick();
        Host.idle();
        assertTrue(host.saw("call 4"));
        assertTrue(talk.isFinishing());
        // Ending the call also closes the camera and stops the keep-alive service.
        assertFalse(manager.getEngine().isCameraOpen());
        assertEquals(AliveService.class.getName(), stoppedService());
    }

    @Test
    public void cancelFromTheWaitScreenEndsTheCall() {
        login();
        // Without auto-answer the call stays queued, so the wait screen stays up for the test.
        server.setAutoAnswer(false);
        assertTrue(manager.call("10001", new JCCGuestCallParam(), false));
        Host.idle();
        WaitActivity wait = host.open(WaitActivity.class);
        assertTrue(manager.getEngine().isCameraOpen());

        wait.findViewById(R.id.wait_cancel_layout).performClick();
        Host.idle();
        assertTrue(host.saw("call 4"));
        assertTrue(wait.isFinishing());
        assertFalse(manager.getEngine().isCameraOpen());
        assertEquals(0, manager.getEngine().getCallState());
        assertEquals(AliveService.class.getName(), stoppedService());
    }

    @Test
    public void keepWaitingIsAskedOnceAfterAMinuteAndBackAsksBeforeHangingUp() {
        login();
        server.setAutoAnswer(false);
        manager.call("10001", new JCCGuestCallParam(), false);
        Host.idle();
        WaitActivity wait = host.open(WaitActivity.class);
        // Baseline count, so the checks below count only dialogs shown after the wait screen
        // opened.
        int shown = ShadowDialog.getShownDialogs().size();

        Host.advance(59_000);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        String ticks = text(wait, R.id.wait_waiting_time);
        Host.advance(1_000);
        // The elapsed timer reaches a full minute at the 59th or 60th tick, as the first tick falls.
        ticks += " " + text(wait, R.id.wait_waiting_time);
        // Joining both readings covers either tick alignment, for example "00:59 01:00" or "01:00
        // 01:01". The check also guards against a seconds field that overflows to 60.
        assertTrue(ticks, ticks.contains("01:00") && !ticks.contains(":60"));
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals("您已等待较长时间，是否继续等待？", Host.text(prompt, R.id.dia_msg));
        prompt.findViewById(R.id.dia_confirm).performClick();
        assertFalse(prompt.isShowing());
        Host.advance(60_000);
        // Another full minute after confirming adds no new dialog: the total is still one prompt
        // above the baseline.
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        assertFalse(host.saw("call 4"));

        wait.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.dia_confirm).performClick();
        Host.idle();
        assertTrue(host.saw("call 4"));
        assertTrue(wait.isFinishing());
    }

    @Test
    public void urgentFailureLetsTheCustomerRetryAndSuccessMovesToTheHead() {
        login();
        server.setAutoAnswer(false);
        // On group 10002 the urgent request fails; on 10001, used below, it succeeds.
        manager.call("10002", new JCCGuestCallParam(), false);
        Host.idle();
        WaitActivity wait = host.open(WaitActivity.class);
        View urgent = wait.findViewById(R.id.wait_acceptance_layout);
        assertEquals(View.VISIBLE, urgent.getVisibility());
        urgent.performClick();
        assertEquals("加急处理中…", text(wait, R.id.wait_acceptance_tv));
        Host.idle();
        // After the failure the label goes back to its start text and the view stays clickable, so
        // the customer can try again.
        assertEquals("加急", text(wait, R.id.wait_acceptance_tv));
        assertTrue(urgent.isClickable());
        wait.findViewById(R.id.wait_cancel_layout).performClick();
        Host.idle();

        manager.call("10001", new JCCGuestCallParam(), false);
        Host.idle();
        wait = host.open(WaitActivity.class);
        wait.findViewById(R.id.wait_acceptance_layout).performClick();
        Host.idle();
        assertEquals("已加急", text(wait, R.id.wait_acceptance_tv));
        // A successful request locks the button and moves the caller straight to matching.
        assertFalse(wait.findViewById(R.id.wait_acceptance_layout).isClickable());
        assertEquals("正在为您匹配坐席…", text(wait, R.id.wait_agent_state));
    }

    @Test
    public void agentHangUpClosesTheTalkScreenAfterTheDismissDelay() {
        TalkActivity talk = talk();
        config.getTalkingConfig().setDelayDismissDuration(3);

        server.hangUp();
        Host.idle();
        assertTrue(host.saw("call 4"));
        // The delay is 3 s: at 2.9 s the screen, camera and service are all still up, and at 3.0 s
        // all three are torn down.
        Host.advance(2_900);
        assertFalse(talk.isFinishing());
        assertTrue(manager.getEngine().isCameraOpen());
        // Null here means the service has not been stopped yet.
        assertNull(shadowOf(host.app).getNextStoppedService());
        Host.advance(100);
        assertTrue(talk.isFinishing());
        assertFalse(manager.getEngine().isCameraOpen());
        assertEquals(AliveService.class.getName(), stoppedService());
    }

    @Test
    public void forwardingGoesBackToTheWaitScreenWithItsAudioUntilAnAgentAnswersAgain() throws IOException {
        TalkActivity talk = talk();
        String audio = host.file("waiting.mp3", 16).getPath();
        config.getWaitingConfig().setWaitingAudioPath(audio);

        // Forwarding closes the talk screen and plays the waiting audio again until the next agent
        // answers.
        server.forwardCall();
        Host.idle();
        assertTrue(talk.isFinishing());
        assertEquals(audio, manager.getEngine().getMediaDevice().getRingPath());
        WaitActivity wait = host.open(WaitActivity.class);
        assertEquals(View.VISIBLE, wait.findViewById(R.id.wait_layout).getVisibility());

        Host.advance(3_000);
        assertTrue(wait.isFinishing());
        // One answer event comes from the first agent and one from the agent the call was
        // forwarded to; inviter now holds the second agent.
        assertEquals(2, Collections.frequency(host.events, "call 3"));
        assertEquals("agent2001", inviter.getUserId());
        assertNull(manager.getEngine().getMediaDevice().getRingPath());
        host.open(TalkActivity.class);
    }

    @Test
    public void backOnATipDialogRunsItsCancelCallback() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WaitTipDialog.builder(activity, "请准备好身份证").confirmClick((text, dia) -> dia.dismiss())
                .cancelClick(dia -> host.events.add("tip cancelled")).build();
        // Back on the dialog takes the cancel path, not the confirm path.
        ShadowDialog.getLatestDialog().onBackPressed();
        Host.idle();
        assertTrue(host.saw("tip cancelled"));
    }

    @Test
    public void callBeforeLoginReturnsFalseAndOpensNothing() {
        JCCGuestManager guest = JCCGuestManager.getInstance();
        guest.init(host.app);
        guest.addCallback(host);

        assertFalse(guest.call("10001", new JCCGuestCallParam(), false));
        Host.idle();
        // Without loginGuest the call is refused before any callback, activity or service start.
        assertTrue(host.events.isEmpty());
        assertNull(shadowOf(host.app).getNextStartedActivity());
        assertNull(shadowOf(host.app).getNextStartedService());
    }

    /**
     * Logs in as a fixed customer and installs the shared config object that the tests then
     * adjust.
     */
    private void login() {
        host.loginGuest("customer01");
        manager.setCustomConfig(config);
    }

    /** Calls the group without a queue until the agent answers; returns the talk screen. */
    private TalkActivity talk() {
        return host.talkTo("10002", config, new JCCGuestCallParam()).get();
    }

    /** Runs the keep-alive service the plugin started, as Android would; returns its notification's tap target. */
    private String keepAlive(String title) {
        Intent intent = shadowOf(host.app).getNextStartedService();
        // startCommand makes the service run its start logic as Android would, so it posts its
        // foreground notification.
        AliveService service = Robolectric.buildService(AliveService.class, intent).create().startCommand(0, 1).get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(title, notification.extras.getString(Notification.EXTRA_TITLE));
        // The notification's content PendingIntent wraps the intent a tap launches; its component
        // is the screen the tap opens.
        return shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName();
    }

    private String stoppedService() {
        // If no service was stopped, this call on null throws and fails the test.
        return shadowOf(host.app).getNextStoppedService().getComponent().getClassName();
    }

    private static String text(Activity activity, int id) {
        // Reads the current text of a TextView on the given activity.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
