/*
 * Runs the plugin end to end under Robolectric on a simulated main looper. The guest steps are
 * login, group query, call, hang up and logout. Then the room steps follow: the room is created on
 * the server side, followed by room login, query, join, leave and logout. Each step prints a
 * header and then advances the looper in 100 ms slices through run(seconds). Each slice also
 * launches the activities the plugin started and reports any screen that is finishing. The inputs
 * come from three system properties that have defaults, and the results are only printed, never
 * asserted.
 */
package com.zenrimex.cc.example;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.zenrimex.cc.plugin.JCCGuestCallParam;
import com.zenrimex.cc.plugin.JCCGuestManager;
import com.zenrimex.cc.plugin.JCCLoginParam;
import com.zenrimex.cc.plugin.JCCRoomJoinParam;
import com.zenrimex.cc.plugin.JCCRoomManager;
import com.zenrimex.rtc.server.JRTCServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The example host run under Robolectric: logs in, lists the business groups, calls a business number
 * until an agent of the stand-in answers, hangs up, then visits a room. It starts every screen the
 * plugin asks for, as Android would, and prints it. Run it with `mvn -B -q test -Pexample`; the inputs
 * are the system properties example.user, example.business and example.room.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApp.class)
public class ExampleRun {

    private final ExampleApp app = (ExampleApp) RuntimeEnvironment.getApplication();
    private final List<Activity> screens = new ArrayList<>();

    @Test
    public void run() {
        String user = System.getProperty("example.user", "customer01");
        String business = System.getProperty("example.business", "10001");
        String room = System.getProperty("example.room", "8001");
        // Granting camera and audio up front means BaseActivity.checkPermission finds nothing
        // missing and reports success at once instead of opening a request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);

        JCCGuestManager guest = JCCGuestManager.getInstance();
        guest.addCallback(app.callback);
        step("login as " + user);
        guest.login(app, loginParam(user));
        run(1);
        step("queryAllGroups");
        guest.queryAllGroups();
        run(1);
        step("call " + business);
        guest.call(business, new JCCGuestCallParam(), false);
        // Waits at most 120 rounds of one simulated second, about two minutes, and exits early
        // once the callback has recorded state 3. If that state never comes, the run still goes on
        // to hang up.
        for (int i = 0; i < 120 && app.callback.lastCallState != 3; i++) {
            run(1);
        }
        run(1);
        step("term (hang up)");
        guest.term();
        run(2);
        step("logout");
        guest.logout();
        run(1);

        JCCRoomManager rooms = JCCRoomManager.getInstance();
        rooms.addCallback(app.callback);
        step("the stand-in's agent side opens room " + room + " with one agent in it");
        // The room is created directly on the JRTCServer instance before the room login, so the
        // later query and join refer to a room that already exists with agent1001 in it.
        JRTCServer.getInstance().createRoom(room, "", 9, "agent1001");
        step("login as " + user + " for rooms");
        rooms.login(app, loginParam(user));
        run(1);
        step("query " + room);
        rooms.query(room);
        run(1);
        step("join " + room);
        rooms.join(room, new JCCRoomJoinParam(), false);
        run(2);
        step("leave");
        rooms.leave();
        run(2);
        step("logout");
        rooms.logout();
        run(1);
    }

    /**
     * The same user string is used as the account and as the display name, so the agent sees the
     * login id.
     */
    private static JCCLoginParam loginParam(String user) {
        JCCLoginParam param = new JCCLoginParam();
        param.setAppKey("example-app-key");
        param.setAppName("示例应用");
        param.setUserName(user);
        param.setNickName(user);
        return param;
    }

    private static void step(String what) {
        System.out.println();
        System.out.println("[example] " + what);
    }

    /**
     * Lets the given seconds pass on the main looper, starting each screen the plugin asks for and
     * printing the screens that open and close.
     */
    private void run(int seconds) {
        // The given seconds are split into ten 100 ms idles each; run(2), for example, performs 20
        // idles.
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent intent;
            // All pending start intents are drained after each slice. A screen that starts another
            // screen while opening is therefore also launched in the same pass.
            while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
                open(intent);
            }
            // The loop walks over a copy of the list so that removing a finishing screen does not
            // break the iteration.
            for (Activity screen : new ArrayList<>(screens)) {
                if (screen.isFinishing()) {
                    screens.remove(screen);
                    System.out.println("[screen] closed " + screen.getClass().getSimpleName());
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // setup() drives the activity through create, start and resume, so the screen runs its
            // usual startup as a real launch would.
            Activity screen = Robolectric.buildActivity(type, intent).setup().get();
            screens.add(screen);
            System.out.println("[screen] showing " + type.getSimpleName());
        } catch (ClassNotFoundException e) {
            // This is reached when an intent names a class that cannot be loaded, and it fails the
            // test.
            throw new IllegalStateException(e);
        }
    }
}
