// Stand-in for the outside RTC SDK: the options of a sign-in. It holds what it is given (the stand-in's server checks
// only the user name and the app key, which come from elsewhere).
package com.zenrimex.rtc;

public class JRTCClientLoginParam {

    private int terminalType, tokenType;
    private String deviceId, token, certificate, accountEntry, accelerateKey, accelerateKeySecret, logFilter;
    private boolean acceptExpiredCertificate;

    public void setTerminalType(int terminalType) { this.terminalType = terminalType; }
    public void setDeviceId(String deviceId) { this.deviceId = deviceId; }
    public void setTokenType(int tokenType) { this.tokenType = tokenType; }
    public void setToken(String token) { this.token = token; }
    public void setCertificate(String certificate) { this.certificate = certificate; }
    public void setAcceptExpiredCertificate(boolean accept) { this.acceptExpiredCertificate = accept; }
    public void setAccountEntry(String accountEntry) { this.accountEntry = accountEntry; }
    public void setAccelerateKey(String accelerateKey) { this.accelerateKey = accelerateKey; }
    public void setAccelerateKeySecret(String secret) { this.accelerateKeySecret = secret; }
    public void setLogFilter(String logFilter) { this.logFilter = logFilter; }
}
