package com.zenrimex.cc.plugin;

/**
 * Versions of the SDK and its components, as returned by JCCCommonManager.getVersion().
 */
public class JCCVersion {
    public String sdk;
    public String mtc;
    public String lemon;
    public String avatar;
    public String giraffe;
    public String grape;
    public String watermelon;
    public String melon;
    public String jsm;
}
