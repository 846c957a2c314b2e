// Stand-in for the outside RTC SDK: a request for an upload URL and token for one file.
package com.zenrimex.rtc;

public class JRTCRequestFileUploadParam {

    private String fileMd5sum, fileName, fileType;
    private long fileSize, beginTimestamp;

    public void setFileMd5sum(String fileMd5sum) { this.fileMd5sum = fileMd5sum; }
    public void setFileSize(long fileSize) { this.fileSize = fileSize; }
    public void setFileName(String fileName) { this.fileName = fileName; }
    public void setFileType(String fileType) { this.fileType = fileType; }
    public void setBeginTimestamp(long beginTimestamp) { this.beginTimestamp = beginTimestamp; }

    public String getFileMd5sum() { return fileMd5sum; }
    public long getFileSize() { return fileSize; }
    public String getFileName() { return fileName; }
    public String getFileType() { return fileType; }
    public long getBeginTimestamp() { return beginTimestamp; }
}
