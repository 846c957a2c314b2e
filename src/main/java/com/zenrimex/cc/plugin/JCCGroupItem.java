package com.zenrimex.cc.plugin;

/**
 * Business group
 */

public class JCCGroupItem {
    // Business number
    String businessNumber;
    // Description
    String memo;

    /**
     * Get business number
     */
    public String getBusinessNumber() {
        // These fields have no setters, so only code in this package assigns them.
        return businessNumber;
    }

    /**
     * Get description
     */
    public String getMemo() {
        return memo;
    }
}
