package com.zenrimex.cc.plugin;

import java.util.List;

/**
 * Receive status changed
 */

public interface JCCGuestCallback extends JCCCommonCallback {

    /**
     * Signature request complete
     *
     * @param success Success or not
     * @param content Signature content
     */
    void onSignRequestComplete(boolean success, String content);

    /**
     * Call status changed
     *
     * @param status   New status
     * @param inviter  Seat information
     * @param capacity Queue capacity
     */
    void onCallStateChanged(int status, JCCInviter inviter, int capacity);

    /**
     * Request all business group attributes
     *
     * @param success Success or not
     * @param items   JCCGroupItem
     */
    void onGetAllGroups(boolean success, List<JCCGroupItem> items);
}
