package com.zenrimex.cc.plugin;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenrimex.rtc.server.JRTCServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Does the host app's part in tests: init, callbacks that record what arrives, login, and starting
 * the screens the plugin asks for (Robolectric only records startActivity).
 */
class Host implements JCCGuestCallback, JCCRoomCallback {

    final Application app = RuntimeEnvironment.getApplication();
    final List<String> events = new ArrayList<>();

    Host() {
        JRTCServer.getInstance().reset();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    JCCGuestManager loginGuest(String userName) {
        return login(JCCGuestManager.getInstance(), userName);
    }

    JCCRoomManager loginRoom(String userName) {
        return login(JCCRoomManager.getInstance(), userName);
    }

    private <M extends JCCCommonManager<?, ? super Host, ?>> M login(M manager, String userName) {
        manager.init(app);
        manager.addCallback(this);
        manager.login(app, loginParam(userName));
        idle();
        return manager;
    }

    /**
     * Logs in, sets the custom config (if any) and calls the business number; starts the wait screen, then once the
     * agent answered the talk screen and stops the wait screen, as Android would. Returns the talk screen's controller.
     */
    ActivityController<TalkActivity> talkTo(String businessNumber, JCCGuestCustomConfig config, JCCGuestCallParam param) {
        JCCGuestManager manager = loginGuest("customer01");
        if (config != null) {
            manager.setCustomConfig(config);
        }
        assertTrue(manager.call(businessNumber, param, false));
        idle();
        ActivityController<WaitActivity> wait = start(WaitActivity.class);
        advance(30_000);
        assertTrue(saw("call 3"));
        ActivityController<TalkActivity> talk = start(TalkActivity.class);
        wait.pause().stop();
        idle();
        return talk;
    }

    static JCCLoginParam loginParam(String userName) {
        JCCLoginParam param = new JCCLoginParam();
        param.setAppKey("test-app-key");
        param.setAppName("测试应用");
        param.setUserName(userName);
        param.setNickName(userName);
        return param;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Starts the next activity the plugin asked for, as Android would, and returns it. */
    <A extends Activity> A open(Class<A> expected) {
        return start(expected).get();
    }

    /** Like open, but returns the controller that moves the screen through its lifecycle. */
    <A extends Activity> ActivityController<A> start(Class<A> expected) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("no screen was started, expected " + expected.getSimpleName(), intent);
        assertTrue("started " + intent.getComponent(), intent.getComponent().getClassName().equals(expected.getName()));
        ActivityController<A> screen = Robolectric.buildActivity(expected, intent).setup();
        idle();
        return screen;
    }

    /** Ends the session so the next test starts from a logged-out plugin. */
    void close() {
        JCCGuestManager.getInstance().logout();
        JCCRoomManager.getInstance().logout();
        advance(10_000);
        JCCGuestManager.getInstance().removeCallback(this);
        JCCRoomManager.getInstance().removeCallback(this);
        // A custom config lands in the CommonManager of the current startMode, and only one lives at a time: back to
        // the guest mode the plugin starts in, with a fresh default config. A room login replaces that manager by one
        // with its own default config.
        CommonManager.startMode = CommonManager.START_MODE_GUEST;
        JCCGuestManager.getInstance().setCustomConfig(new JCCGuestCustomConfig());
    }

    boolean saw(String event) {
        return events.contains(event);
    }

    /** Waits for an event that the plugin's own threads bring about; the main looper runs what they post back. */
    void await(String event) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!saw(event)) {
            if (System.currentTimeMillis() > end) {
                fail("no " + event + " in " + events);
            }
            Thread.sleep(20);
            idle();
        }
    }

    /** A file of the given size in the app's cache. */
    File file(String name, int size) throws IOException {
        byte[] data = new byte[size];
        new Random(size).nextBytes(data);
        File file = new File(app.getCacheDir(), name);
        Files.write(file.toPath(), data);
        return file;
    }

    /** The first view of the type in a view tree, or null. */
    static <V extends View> V find(View view, Class<V> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            V found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Override public void onLogin(boolean success, int reason) { events.add("login " + success); }
    @Override public void onLogout(int reason) { events.add("logout"); }
    @Override public void onOnlineMessageSendResult(boolean success, int reason) { events.add("online sent " + success); }
    @Override public void onOnlineMessageReceived(String userId, String message) { events.add("online " + userId + " " + message); }
    @Override public void onUploadFileResult(String name, String fileUrl) { events.add("uploaded " + name); }
    @Override public void onUploadFileError(String name, Exception e) { events.add("upload error " + name); }
    @Override public void onMessageInCallReceived(String messageType, String message, String fromUserId) { events.add("message " + messageType + " " + message + " " + fromUserId); }
    @Override public void onError(String code, String reason) { events.add("error " + code + " " + reason); }
    @Override public boolean onViewEvent(int viewEvent) { events.add("view " + viewEvent); return false; }
    @Override public void onSignRequestComplete(boolean success, String content) { events.add("sign " + success); }
    @Override public void onCallStateChanged(int status, JCCInviter inviter, int capacity) { events.add("call " + status); }
    @Override public void onGetAllGroups(boolean success, List<JCCGroupItem> items) { events.add("groups " + success + " " + items.size()); }
    @Override public void onJoin(boolean result, int reason) { events.add("join " + result); }
    @Override public void onRoomStateChanged(int fromState, int toState) { events.add("room state " + fromState); }
    @Override public void onLeave(int reason) { events.add("leave"); }
    @Override public void onQuery(int code, boolean result, int count, JCCRoomQueryInfo roomInfo) { events.add("query " + result + " " + count); }
}
