// Stand-in for the outside RTC SDK kit: the configuration an engine is created with. It holds what it is given; the
// engine reads the app key, app name and server.
package com.zenrimex.rtc.kit;

public class JRTCEngineConfig {

    private String appKey, server, appName, sdkInfoDir;
    private boolean logConsole, logLocalFile, looseTimeoutControl, useCamera2;

    public void setAppKey(String appKey) { this.appKey = appKey; }
    public void setServer(String server) { this.server = server; }
    public void setAppName(String appName) { this.appName = appName; }
    public void setSDKInfoDir(String sdkInfoDir) { this.sdkInfoDir = sdkInfoDir; }
    public void setLogConsole(boolean logConsole) { this.logConsole = logConsole; }
    public void setLogLocalFile(boolean logLocalFile) { this.logLocalFile = logLocalFile; }
    public void setLooseTimeoutControl(boolean loose) { this.looseTimeoutControl = loose; }
    public void setUseCamera2(boolean useCamera2) { this.useCamera2 = useCamera2; }

    public String getAppKey() { return appKey; }
    public String getServer() { return server; }
    public String getAppName() { return appName; }
}
