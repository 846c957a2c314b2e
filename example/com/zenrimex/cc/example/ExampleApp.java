/*
 * Sets up the example host application and prints every plugin event it receives. On start it
 * initialises the guest manager and the room manager, and it holds one callback object that
 * implements both the guest and the room callback interfaces. That object prints each event with a
 * "[host]" prefix. ExampleRun registers this same object with both managers and polls its
 * lastCallState field to decide when to stop waiting for a call.
 */
package com.zenrimex.cc.example;

import android.app.Application;

import com.zenrimex.cc.plugin.JCCGroupItem;
import com.zenrimex.cc.plugin.JCCGuestCallback;
import com.zenrimex.cc.plugin.JCCGuestManager;
import com.zenrimex.cc.plugin.JCCInviter;
import com.zenrimex.cc.plugin.JCCRoomCallback;
import com.zenrimex.cc.plugin.JCCRoomManager;
import com.zenrimex.cc.plugin.JCCRoomQueryInfo;

import java.util.List;

/**
 * The host app of the example: initialises the plugin when the app starts and prints every callback
 * that arrives.
 */
public class ExampleApp extends Application {

    /**
     * A single instance serves both managers, so the guest and room registrations in ExampleRun
     * and the wait loop that polls lastCallState all read and write the same object.
     */
    final PrintingCallback callback = new PrintingCallback();

    @Override
    public void onCreate() {
        // Robolectric runs onCreate when it builds the application, before the test method starts,
        // so both managers are initialised before ExampleRun calls any login.
        super.onCreate();
        JCCGuestManager.getInstance().init(this);
        JCCRoomManager.getInstance().init(this);
    }

    /**
     * Used for every callback line; it is static so the nested callback class can call it without
     * an enclosing instance.
     */
    static void print(String line) {
        System.out.println("[host] " + line);
    }

    /**
     * It implements both callback interfaces so that one object can be added to JCCGuestManager
     * and to JCCRoomManager.
     */
    static class PrintingCallback implements JCCGuestCallback, JCCRoomCallback {
        /**
         * Stays at -1 until the first onCallStateChanged arrives. ExampleRun keeps waiting while
         * this value differs from 3, so starting at -1 keeps that loop running until a real state
         * is reported.
         */
        int lastCallState = -1;

        @Override public void onLogin(boolean success, int reason) { print("onLogin success=" + success + " reason=" + reason); }
        @Override public void onLogout(int reason) { print("onLogout reason=" + reason); }
        @Override public void onOnlineMessageSendResult(boolean success, int reason) { print("onOnlineMessageSendResult " + success); }
        @Override public void onOnlineMessageReceived(String userId, String message) { print("onOnlineMessageReceived " + userId + " " + message); }
        @Override public void onUploadFileResult(String name, String fileUrl) { print("onUploadFileResult " + name); }
        @Override public void onUploadFileError(String name, Exception e) { print("onUploadFileError " + name + " " + e); }
        @Override public void onMessageInCallReceived(String messageType, String message, String fromUserId) { print("onMessageInCallReceived " + message); }
        @Override public void onError(String code, String reason) { print("onError " + code + " " + reason); }
        @Override public boolean onViewEvent(int viewEvent) { print("onViewEvent " + viewEvent); return false; }
        @Override public void onSignRequestComplete(boolean success, String content) { print("onSignRequestComplete " + success); }

        @Override
        public void onCallStateChanged(int status, JCCInviter inviter, int capacity) {
            // The state is recorded before printing, and it is the only place where lastCallState
            // changes.
            lastCallState = status;
            // The agent part is added only when an inviter is present; a null inviter prints just
            // the state.
            print("onCallStateChanged state=" + status + (inviter == null ? "" : " agent=" + inviter.getDisplayName()));
        }

        @Override
        public void onGetAllGroups(boolean success, List<JCCGroupItem> items) {
            print("onGetAllGroups success=" + success);
            // Prints one indented line per group under the header; two groups, for example, give
            // two "  group" lines.
            for (JCCGroupItem item : items) {
                print("  group " + item.getBusinessNumber() + " " + item.getMemo());
            }
        }

        @Override public void onJoin(boolean result, int reason) { print("onJoin result=" + result + " reason=" + reason); }
        @Override public void onRoomStateChanged(int fromState, int toState) { print("onRoomStateChanged " + fromState + " " + toState); }
        @Override public void onLeave(int reason) { print("onLeave reason=" + reason); }

        @Override
        public void onQuery(int code, boolean result, int reason, JCCRoomQueryInfo roomInfo) {
            // ExampleRun creates the room with agent1001 before it queries, so this line shows the
            // member count and id list the query returned for that room.
            print("onQuery result=" + result + " members=" + roomInfo.getMemberCount() + " " + roomInfo.getMemberUserIdList());
        }
    }
}
