package com.zenrimex.cc.plugin;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Query parameters of the sign-image upload. getNames() fixes the order of the query, toMap()
 * gives the values ready for a URL (strings URL-encoded, unset ones left out).
 */
class FileParams {

    private static final List<String> NAMES =
            Collections.unmodifiableList(Arrays.asList("callId", "fileName", "fileType", "takeTime"));

    private String callId;
    private String fileName;
    private int fileType;
    private long takeTime;

    void setCallId(String callId) {
        this.callId = callId;
    }

    String getFileName() {
        return fileName;
    }

    void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * 0 image, 1 video.
     */
    int getFileType() {
        return fileType;
    }

    void setFileType(int fileType) {
        this.fileType = fileType;
    }

    /**
     * Time the file was taken, in ms.
     */
    void setTakeTime(long takeTime) {
        this.takeTime = takeTime;
    }

    /**
     * Name to value; a null callId or fileName is not put in.
     */
    HashMap<String, Object> toMap() {
        HashMap<String, Object> map = new HashMap<>();
        if (callId != null) {
            map.put("callId", encode(callId));
        }
        if (fileName != null) {
            map.put("fileName", encode(fileName));
        }
        map.put("fileType", fileType);
        map.put("takeTime", takeTime);
        return map;
    }

    /**
     * The parameter names in query order.
     */
    List<String> getNames() {
        return NAMES;
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
