package com.zenrimex.cc.plugin;

/**
 * String checks used by CommonDialog.
 */
final class CommonCheck {

    private CommonCheck() {
    }

    /**
     * @return true for null or ""
     */
    static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * @return value, or defaultValue when value is null or empty
     */
    static String isNull(String value, String defaultValue) {
        return isEmpty(value) ? defaultValue : value;
    }
}
