/*
 * Holds one remote-control attempt with a single peer: the peer user id, a session id, the local
 * and peer P2P host and port, and the P2P session object. create must run before connect, and
 * close releases the P2P object, so later sends return false.
 */
package com.zenrimex.cc.plugin;

import com.zenrimex.rtc.JRTCClient;

import java.util.UUID;

class RemoteControlSession {

    /**
     * 本端P2P地址
     */
    private String selfPathHost;

    public JRTCClient.JRTCP2PSession getP2PSession() {
        return p2PSession;
    }

    /**
     * 本端P2P端口
     */
    private int selfPathPort;

    /**
     * 对端P2P地址
     */
    private String otherPathHost;

    /**
     * 对端P2P端口
     */
    private int otherPathPort;


    private String sessionId;

    public String getSelfPathHost() {
        return selfPathHost;
    }

    public void setSelfPathHost(String selfPathHost) {
        this.selfPathHost = selfPathHost;
    }

    public int getSelfPathPort() {
        return selfPathPort;
    }

    public void setSelfPathPort(int selfPathPort) {
        this.selfPathPort = selfPathPort;
    }

    public String getOtherPathHost() {
        return otherPathHost;
    }

    public void setOtherPathHost(String otherPathHost) {
        this.otherPathHost = otherPathHost;
    }

    public int getOtherPathPort() {
        return otherPathPort;
    }

    public void setOtherPathPort(int otherPathPort) {
        this.otherPathPort = otherPathPort;
    }

    private JRTCClient.JRTCP2PSession p2PSession;

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }


    private String userId;

    public String getUserId() {
        return userId;
    }

    public RemoteControlSession(String userId) {
        this.userId = userId;
    }

    /**
     * A random UUID is generated only on the inviting side; with invite false, the id set through
     * setSessionId stays, so both peers use one id.
     */
    public void create(JRTCClient.JRTCP2PSession p2PSession, boolean invite) {
        if (invite) {
            sessionId = UUID.randomUUID().toString();
        }
        this.p2PSession = p2PSession;
    }

    /**
     * Does nothing until a non-empty peer host is stored.
     */
    public void connect() {
        if (otherPathHost != null && !otherPathHost.isEmpty()) {
            p2PSession.connect(otherPathHost, otherPathPort);
        }
    }

    /**
     * Sends only when the P2P session exists and its state equals 3; otherwise returns false
     * without sending.
     */
    public boolean send(String content) {
        if (p2PSession != null && p2PSession.getState() == 3) {
            return p2PSession.send(content);
        }
        return false;
    }

    /**
     * A second call finds p2PSession null and does nothing.
     */
    public void close() {
        if (p2PSession != null) {
            p2PSession.close();
            p2PSession = null;
        }
    }

}
