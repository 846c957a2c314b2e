// Stand-in for the outside RTC SDK: the report that all blocks of a file were posted, for the server to check.
package com.zenrimex.rtc;

public class JRTCCompleteFileUploadParam {

    private String fileName, fileMd5sum, businessId, fileType, serverOid;
    private long fileSize, beginTimestamp, endTimestamp;

    public void setFileName(String fileName) { this.fileName = fileName; }
    public void setFileSize(long fileSize) { this.fileSize = fileSize; }
    public void setFileMd5sum(String fileMd5sum) { this.fileMd5sum = fileMd5sum; }
    public void setBusinessId(String businessId) { this.businessId = businessId; }
    public void setBeginTimestamp(long beginTimestamp) { this.beginTimestamp = beginTimestamp; }
    public void setEndTimestamp(long endTimestamp) { this.endTimestamp = endTimestamp; }
    public void setFileType(String fileType) { this.fileType = fileType; }
    public void setServerOid(String serverOid) { this.serverOid = serverOid; }

    public String getFileName() { return fileName; }
    public long getFileSize() { return fileSize; }
    public String getFileMd5sum() { return fileMd5sum; }
    public String getFileType() { return fileType; }
    public String getServerOid() { return serverOid; }
}
