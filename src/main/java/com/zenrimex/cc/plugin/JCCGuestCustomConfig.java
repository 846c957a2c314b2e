package com.zenrimex.cc.plugin;

/**
 * Custom configuration
 */

public class JCCGuestCustomConfig extends JCCCommonCustomConfig {
    // Incoming custom configuration
    private JCCIncomingConfig incomingConfig;
    // Waiting custom configuration
    private JCCWaitingConfig waitingConfig;

    /**
     * Get incoming configuration
     *
     * @return JCCIncomingConfig
     */
    public JCCIncomingConfig getIncomingConfig() {
        // This is created lazily so the getter never returns null. After setIncomingConfig(null),
        // the next call here builds a fresh default instance.
        if (incomingConfig == null) {
            incomingConfig = new JCCIncomingConfig();
        }
        return incomingConfig;
    }

    /**
     * Set incoming configuration
     *
     * @param incomingConfig Incoming configuration
     */
    public void setIncomingConfig(JCCIncomingConfig incomingConfig) {
        this.incomingConfig = incomingConfig;
    }

    /**
     * Configure the waiting ui
     *
     * @return JCCWaitingConfig
     */
    public JCCWaitingConfig getWaitingConfig() {
        // The same lazy rule applies as for incomingConfig. Passing null to setWaitingConfig makes
        // the next get build a new default.
        if (waitingConfig == null) {
            waitingConfig = new JCCWaitingConfig();
        }
        return waitingConfig;
    }

    /**
     * Set call waiting configuration
     *
     * @param waitingConfig Call waiting configuration
     */
    public void setWaitingConfig(JCCWaitingConfig waitingConfig) {
        this.waitingConfig = waitingConfig;
    }
}
