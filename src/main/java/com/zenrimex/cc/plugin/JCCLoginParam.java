/*
 * Carries the login settings as a mutable bean with a getter and a setter per field and no checks.
 * logConsole starts true, and every other field starts null, false or zero. ExampleRun sets only
 * appKey, appName, userName and nickName and leaves the rest at these defaults.
 */
package com.zenrimex.cc.plugin;

/**
 * Login parameters. The first group configures the engine (JRTCEngineConfig), the second the
 * client login (JRTCClientLoginParam); nickName becomes the display name and userName the login
 * account.
 */
public class JCCLoginParam {

    // engine
    private String appKey;
    /**
     * Null unless set.
     */
    private String server;
    /**
     * Package name of the host app ("业务应用包名").
     */
    private String appName;
    /**
     * Folder where the SDK keeps its local files.
     */
    private String sdkInfoDir;
    /**
     * Defaults to true: logs go to the console.
     */
    private boolean logConsole = true;
    /**
     * Like looseTimeoutControl and useCamera2, this starts false and only becomes true through its
     * setter.
     */
    private boolean logLocalFile;
    private boolean looseTimeoutControl;
    private boolean useCamera2;

    // login
    private int terminalType;
    /**
     * Null unless set; no value is generated here when it is missing.
     */
    private String deviceId;
    /**
     * Left at 0 unless set, as is terminalType.
     */
    private int tokenType;
    private String token;
    private String certificate;
    /**
     * Defaults to false.
     */
    private boolean acceptExpiredCertificate;
    private String accountEntry;
    private String accelerateKey;
    /**
     * Stored and returned as given, like accelerateKey; nothing here hides or encodes it.
     */
    private String accelerateKeySecret;
    private String nickName;
    private String userName;

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        // Stored as given: null or empty values pass through unchanged, and this holds for every
        // setter in this class.
        this.appKey = appKey;
    }

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getSdkInfoDir() {
        return sdkInfoDir;
    }

    public void setSdkInfoDir(String sdkInfoDir) {
        this.sdkInfoDir = sdkInfoDir;
    }

    public boolean isLogConsole() {
        return logConsole;
    }

    public void setLogConsole(boolean logConsole) {
        // Setting false here is the only way to turn off the default of true.
        this.logConsole = logConsole;
    }

    public boolean isLogLocalFile() {
        return logLocalFile;
    }

    public void setLogLocalFile(boolean logLocalFile) {
        this.logLocalFile = logLocalFile;
    }

    public boolean isLooseTimeoutControl() {
        return looseTimeoutControl;
    }

    public void setLooseTimeoutControl(boolean looseTimeoutControl) {
        this.looseTimeoutControl = looseTimeoutControl;
    }

    public boolean isUseCamera2() {
        return useCamera2;
    }

    public void setUseCamera2(boolean useCamera2) {
        this.useCamera2 = useCamera2;
    }

    public int getTerminalType() {
        return terminalType;
    }

    public void setTerminalType(int terminalType) {
        this.terminalType = terminalType;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public int getTokenType() {
        return tokenType;
    }

    public void setTokenType(int tokenType) {
        this.tokenType = tokenType;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getCertificate() {
        return certificate;
    }

    public void setCertificate(String certificate) {
        this.certificate = certificate;
    }

    public boolean isAcceptExpiredCertificate() {
        return acceptExpiredCertificate;
    }

    public void setAcceptExpiredCertificate(boolean acceptExpiredCertificate) {
        this.acceptExpiredCertificate = acceptExpiredCertificate;
    }

    public String getAccountEntry() {
        return accountEntry;
    }

    public void setAccountEntry(String accountEntry) {
        this.accountEntry = accountEntry;
    }

    public String getAccelerateKey() {
        return accelerateKey;
    }

    public void setAccelerateKey(String accelerateKey) {
        this.accelerateKey = accelerateKey;
    }

    public String getAccelerateKeySecret() {
        return accelerateKeySecret;
    }

    public void setAccelerateKeySecret(String accelerateKeySecret) {
        // The getter returns exactly what was last set, or null.
        this.accelerateKeySecret = accelerateKeySecret;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        // No trimming or checking takes place, so the account string reaches the login exactly as
        // the caller built it.
        this.userName = userName;
    }
}
