package com.zenrimex.cc.plugin;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.zenrimex.rtc.server.JRTCServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Does the host app's part in tests: init, callbacks that record what arrives, login, and starting
 * the screens the plugin asks for (Robolectric only records startActivity).
 */
class Host implements JCCGuestCallback, JCCRoomCallback {

    final Application app = RuntimeEnvironment.getApplication();
    final List<String> events = new ArrayList<>();
    final List<Activity> screens = new ArrayList<>();

    Host() {
        JRTCServer.getInstance().reset();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    JCCGuestManager loginGuest(String userName) {
        JCCGuestManager manager = JCCGuestManager.getInstance();
        manager.init(app);
        manager.addCallback(this);
        manager.login(app, loginParam(userName));
        idle();
        return manager;
    }

    JCCRoomManager loginRoom(String userName) {
        JCCRoomManager manager = JCCRoomManager.getInstance();
        manager.init(app);
        manager.addCallback(this);
        manager.login(app, loginParam(userName));
        idle();
        return manager;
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
    @SuppressWarnings("unchecked")
    <A extends Activity> A open(Class<A> expected) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("no screen was started, expected " + expected.getSimpleName(), intent);
        assertTrue("started " + intent.getComponent(), intent.getComponent().getClassName().equals(expected.getName()));
        A activity = Robolectric.buildActivity(expected, intent).setup().get();
        screens.add(activity);
        idle();
        return activity;
    }

    /** Ends the session so the next test starts from a logged-out plugin. */
    void close() {
        JCCGuestManager.getInstance().logout();
        JCCRoomManager.getInstance().logout();
        advance(10_000);
        JCCGuestManager.getInstance().removeCallback(this);
        JCCRoomManager.getInstance().removeCallback(this);
    }

    boolean saw(String event) {
        return events.contains(event);
    }

    @Override public void onLogin(boolean success, int reason) { events.add("login " + success); }
    @Override public void onLogout(int reason) { events.add("logout"); }
    @Override public void onOnlineMessageSendResult(boolean success, int reason) { events.add("online sent " + success); }
    @Override public void onOnlineMessageReceived(String userId, String message) { events.add("online " + userId + " " + message); }
    @Override public void onUploadFileResult(String name, String fileUrl) { events.add("uploaded " + name); }
    @Override public void onUploadFileError(String name, Exception e) { events.add("upload error " + name); }
    @Override public void onMessageInCallReceived(String userId, String message, String customField) { events.add("message " + userId + " " + message + " " + customField); }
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
