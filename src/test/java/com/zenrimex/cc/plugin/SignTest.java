/*
 * Robolectric tests of the electronic signature in a guest call: the agent's sign request turns on
 * screen sharing and shows a doodle pad in the talk screen or in a full-screen SignActivity, and
 * confirming or cancelling sends a result back to the agent. Each test starts a call with talk,
 * which keeps the config so a test can switch to full screen later, raises requestSign on the
 * JRTCServer instance, draws on the pad, answers the confirmation AlertDialog and checks the
 * server's last sign result with assertResult. A successful sign also uploads the saved image,
 * compared byte for byte with the server's copy.
 */
package com.zenrimex.cc.plugin;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.zenrimex.rtc.kit.view.function.doodle.JRTCDoodleLayout;
import com.zenrimex.rtc.server.JRTCServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SignTest {

    private static final String AGENT = "agent2001";

    private final Host host = new Host();
    private final JRTCServer server = JRTCServer.getInstance();
    /**
     * The guest manager whose engine is asked whether screen sharing is on.
     */
    private final JCCGuestManager manager = JCCGuestManager.getInstance();
    /**
     * Set by the last talk call so a test can change the talking config mid-call.
     */
    private JCCGuestCustomConfig config;

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void signInTheTalkScreenReachesBothSidesAndTheStoredImage() throws Exception {
        TalkActivity talk = talk(false);
        View signLayout = talk.findViewById(R.id.sign_layout);
        View clean = talk.findViewById(R.id.clean_doodle);
        View confirm = talk.findViewById(R.id.confirm_doodle);

        // The request turns on screen sharing and shows the sign layout, with the pad as the first
        // child of the doodle layer.
        server.requestSign("合同签署");
        Host.idle();
        assertTrue(manager.getEngine().isScreenSharing());
        assertEquals(View.VISIBLE, signLayout.getVisibility());
        JRTCDoodleLayout pad = (JRTCDoodleLayout) ((ViewGroup) talk.findViewById(R.id.view_doodle_layer)).getChildAt(0);
        // Confirm stays disabled until the pad has a stroke.
        assertFalse(confirm.isEnabled());

        draw(pad);
        assertTrue(clean.isEnabled() && confirm.isEnabled());
        // Clean asks first; the positive answer empties the pad and disables confirm again.
        clean.performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, pad.getStrokeCount());
        assertFalse(confirm.isEnabled());

        draw(pad);
        // Confirm also asks; after the positive answer the host hears sign true, the layout hides,
        // sharing stops and the agent gets a true result with an empty description.
        confirm.performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(host.saw("sign true"));
        assertEquals(View.GONE, signLayout.getVisibility());
        assertFalse(manager.getEngine().isScreenSharing());
        assertResult(true, "");

        // The image is saved as sign.jpg in the external cache dir and then uploaded; both copies
        // must match.
        host.await("uploaded sign.jpg");
        File local = new File(talk.getExternalCacheDir(), "sign.jpg");
        assertNotNull(server.getSignImage());
        assertArrayEquals(Files.readAllBytes(local.toPath()), Files.readAllBytes(server.getSignImage().toPath()));
    }

    @Test
    public void aSecondSignRequestStartsOnAnEmptyPad() {
        TalkActivity talk = talk(false);
        View confirm = talk.findViewById(R.id.confirm_doodle);
        server.requestSign("合同签署");
        Host.idle();
        JRTCDoodleLayout pad = (JRTCDoodleLayout) ((ViewGroup) talk.findViewById(R.id.view_doodle_layer)).getChildAt(0);
        draw(pad);
        confirm.performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(host.saw("sign true"));

        // A second request after a completed sign must not keep the old strokes.
        server.requestSign("合同签署");
        Host.idle();
        assertEquals(0, pad.getStrokeCount());
        assertFalse(confirm.isEnabled());
    }

    @Test
    public void fullScreenSignShowsItsCancelAndCompletes() {
        // With full screen on, the request opens SignActivity, which shows its own cancel button.
        talk(true);
        server.requestSign("合同签署");
        Host.idle();
        SignActivity sign = host.open(SignActivity.class);
        assertEquals(View.VISIBLE, sign.findViewById(R.id.sign_full_cancel).getVisibility());

        draw((JRTCDoodleLayout) ((ViewGroup) sign.findViewById(R.id.sign_full_layout)).getChildAt(0));
        sign.findViewById(R.id.sign_full_confirm).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(host.saw("sign true"));
        // Confirming on the full-screen page finishes SignActivity.
        assertTrue(sign.isFinishing());
        assertFalse(manager.getEngine().isScreenSharing());
        assertResult(true, "");
    }

    @Test
    public void cancelAsksThenFailsTheSignOnBothSides() {
        TalkActivity talk = talk(false);
        server.requestSign("合同签署");
        Host.idle();
        // Cancel asks too; a negative answer keeps the layout and sends no result.
        talk.findViewById(R.id.sign_cancel).performClick();
        Host.idle();
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(View.VISIBLE, talk.findViewById(R.id.sign_layout).getVisibility());
        assertTrue(server.getSignResults().isEmpty());

        talk.findViewById(R.id.sign_cancel).performClick();
        Host.idle();
        // A positive answer fails the sign, hides the layout, stops sharing and sends the
        // cancelled-by-user description.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(host.saw("sign false"));
        assertEquals(View.GONE, talk.findViewById(R.id.sign_layout).getVisibility());
        assertFalse(manager.getEngine().isScreenSharing());
        assertResult(false, "用户取消电子签名");

        // The full-screen page cancels the same way, from its back key.
        config.getTalkingConfig().setSignFullScreen(true);
        server.requestSign("合同签署");
        Host.idle();
        SignActivity sign = host.open(SignActivity.class);
        // The back key asks the same question; two results now exist, both from cancels.
        sign.onBackPressed();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(sign.isFinishing());
        assertFalse(manager.getEngine().isScreenSharing());
        assertEquals(2, server.getSignResults().size());
        assertResult(false, "用户取消电子签名");
    }

    @Test
    public void refusedSharePermissionFailsTheSign() {
        TalkActivity talk = talk(false);
        // Refused screen capture fails the sign at once with the share-failed description and
        // leaves the layout hidden.
        server.setScreenCaptureAllowed(false);
        server.requestSign("合同签署");
        Host.idle();
        assertResult(false, "电子签名开启屏幕共享失败");
        assertEquals(View.GONE, talk.findViewById(R.id.sign_layout).getVisibility());

        // The failed sign is over: the next request turns the share on again.
        server.setScreenCaptureAllowed(true);
        server.requestSign("合同签署");
        Host.idle();
        assertTrue(manager.getEngine().isScreenSharing());
        assertEquals(View.VISIBLE, talk.findViewById(R.id.sign_layout).getVisibility());
    }

    @Test
    public void hostOpensTheSignView() {
        TalkActivity talk = talk(false);
        // showSignView opens the sign layout without any request from the server.
        manager.showSignView();
        Host.idle();
        assertEquals(View.VISIBLE, talk.findViewById(R.id.sign_layout).getVisibility());
    }

    /** A guest call to the single-agent group, talking, with the sign view full screen or not. */
    private TalkActivity talk(boolean signFullScreen) {
        // A fresh config each call; group 10002 gives a call with agent2001, the target
        // assertResult checks.
        config = new JCCGuestCustomConfig();
        config.getTalkingConfig().setSignFullScreen(signFullScreen);
        return host.talkTo("10002", config, new JCCGuestCallParam()).get();
    }

    /**
     * One stroke of down, move and up, 10 ms apart, from (10,10) to (90,50); Host.idle lets the
     * pad update its stroke count and the buttons.
     */
    private static void draw(JRTCDoodleLayout pad) {
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 90, 50, 0));
        Host.idle();
    }

    /**
     * Clicks one button of the latest AlertDialog, failing if none is shown, then runs posted
     * work.
     */
    private static void answer(int button) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        dialog.getButton(button).performClick();
        Host.idle();
    }

    /**
     * Checks only the last recorded result: its flag, target agent and description.
     */
    private void assertResult(boolean result, String describe) {
        List<JRTCServer.SignResult> results = server.getSignResults();
        assertFalse(results.isEmpty());
        JRTCServer.SignResult last = results.get(results.size() - 1);
        assertEquals(result, last.result);
        assertEquals(AGENT, last.toUserId);
        assertEquals(describe, last.describe);
    }
}
