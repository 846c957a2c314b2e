/*
 * Room session callbacks: join, room state change, leave and query results, on top of the common
 * callbacks.
 */
package com.zenrimex.cc.plugin;

public interface JCCRoomCallback extends JCCCommonCallback {

    void onJoin(boolean result, int reason);

    void onRoomStateChanged(int fromState, int toState);

    void onLeave(int reason);

    void onQuery(int code, boolean result, int count, JCCRoomQueryInfo roomInfo);
}
