// Stand-in for the outside RTC SDK: the client, here only the holder of JRTCP2PSession, the peer-to-peer data channel
// used for remote control. Sessions meet in memory: each one gets host 127.0.0.1 and a port of its own, and
// connect(host, port) pairs it with the open session at that port; frames and closing then go both ways, each
// reported to the session's listener on the main looper.
package com.zenrimex.rtc;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class JRTCClient {

    public static class JRTCP2PSession {

        public static final int STATE_OPEN = 1, STATE_CONNECTED = 3, STATE_CLOSED = 4;

        /** What a session reports, always on the main looper. */
        public interface Listener {
            void onConnect(JRTCP2PSession session, boolean ok);

            void onMessage(JRTCP2PSession session, String message);

            void onClose(JRTCP2PSession session);
        }

        private static final String HOST = "127.0.0.1";
        /** The open sessions by port: the in-memory "network" sessions connect through. */
        private static final Map<Integer, JRTCP2PSession> OPEN = new HashMap<>();
        private static int nextPort = 41000;

        private final int port;
        private final Listener listener;
        private final Handler handler = new Handler(Looper.getMainLooper());
        private volatile int state = STATE_OPEN;
        private volatile JRTCP2PSession peer;

        public JRTCP2PSession(Listener listener) {
            this.listener = listener;
            synchronized (OPEN) {
                port = nextPort++;
                OPEN.put(port, this);
            }
        }

        public String getHost() {
            return HOST;
        }

        public int getPort() {
            return port;
        }

        public int getState() {
            return state;
        }

        /**
         * Pairs with the open, unpaired session at host:port; the result is reported to both listeners.
         */
        public boolean connect(String host, int port) {
            JRTCP2PSession other;
            synchronized (OPEN) {
                other = HOST.equals(host) ? OPEN.get(port) : null;
                boolean free = other != null && other != this && other.peer == null && state == STATE_OPEN;
                if (free) {
                    peer = other;
                    other.peer = this;
                    state = STATE_CONNECTED;
                    other.state = STATE_CONNECTED;
                }
            }
            boolean ok = peer == other && other != null;
            if (ok) {
                other.report(() -> other.listener.onConnect(other, true));
            }
            report(() -> listener.onConnect(this, ok));
            return ok;
        }

        /** Sends a text frame to the peer; false unless connected. */
        public boolean send(String content) {
            JRTCP2PSession p = peer;
            if (state != STATE_CONNECTED || p == null) {
                return false;
            }
            p.report(() -> p.listener.onMessage(p, content));
            return true;
        }

        /** Closes this session and its peer; each reports onClose once. */
        public void close() {
            JRTCP2PSession p;
            synchronized (OPEN) {
                if (state == STATE_CLOSED) {
                    return;
                }
                state = STATE_CLOSED;
                OPEN.remove(port);
                p = peer;
                peer = null;
            }
            report(() -> listener.onClose(this));
            if (p != null) {
                p.close();
            }
        }

        private void report(Runnable r) {
            handler.post(r);
        }
    }
}
