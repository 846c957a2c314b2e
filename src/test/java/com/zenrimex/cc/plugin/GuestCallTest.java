/*
 * Runs one guest call end to end under Robolectric: log in, call a business number, wait on the
 * virtual clock for status 3, then check both video views on the talk screen. It then hangs up and
 * checks that the talk screen finishes.
 */
package com.zenrimex.cc.plugin;

import android.view.SurfaceView;
import android.view.View;

import com.zenrimex.rtc.kit.view.function.JRTCVideoView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GuestCallTest {

    private final Host host = new Host();

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void callWaitsThenTalksWithTheAgentUntilTerm() {
        JCCGuestManager manager = host.loginGuest("customer01");
        assertTrue(host.saw("login true"));

        assertTrue(manager.call("10001", new JCCGuestCallParam(), false));
        Host.idle();
        assertTrue(host.saw("call 0"));
        host.open(WaitActivity.class);

        // Only the main looper's clock moves 30 s, so the queued callbacks run without real
        // waiting.
        Host.advance(30_000);
        assertTrue(host.saw("call 3"));
        TalkActivity talk = host.open(TalkActivity.class);
        JRTCVideoView big = talk.findViewById(R.id.big_layout);
        JRTCVideoView small = talk.findViewById(R.id.small_layout);
        assertEquals(View.VISIBLE, small.getVisibility());
        // Once status 3 has arrived, both the big and the small view must host a SurfaceView as
        // content.
        assertTrue(big.getContentView() instanceof SurfaceView);
        assertTrue(small.getContentView() instanceof SurfaceView);

        assertTrue(manager.term());
        // One second of virtual time lets status 4 be reported before the finishing check.
        Host.advance(1_000);
        assertTrue(host.saw("call 4"));
        assertTrue(talk.isFinishing());
    }
}
