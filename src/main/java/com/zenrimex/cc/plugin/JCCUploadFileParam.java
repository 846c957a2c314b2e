package com.zenrimex.cc.plugin;

/**
 * One file to upload with JCCCommonManager.uploadFile.
 */
public class JCCUploadFileParam {

    /**
     * Local file; a missing file is ignored.
     */
    private String filePath;

    /**
     * JCCConstants.FILE_TYPE_IMAGE (0) uploads as "Image"; any other value as "Video".
     */
    private int fileType;

    /**
     * Name reported to the server and to the upload callbacks.
     */
    private String fileName;

    /**
     * Call the file belongs to (sent as serialId).
     */
    private String callId;

    /**
     * Recording begin and end, in ms.
     */
    private long beginTimestamp;
    private long endTimestamp;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getCallId() {
        return callId;
    }

    public void setCallId(String callId) {
        this.callId = callId;
    }

    public long getBeginTimestamp() {
        return beginTimestamp;
    }

    public void setBeginTimestamp(long beginTimestamp) {
        this.beginTimestamp = beginTimestamp;
    }

    public long getEndTimestamp() {
        return endTimestamp;
    }

    public void setEndTimestamp(long endTimestamp) {
        this.endTimestamp = endTimestamp;
    }
}
