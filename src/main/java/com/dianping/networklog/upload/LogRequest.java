package com.dianping.networklog.upload;

import android.text.TextUtils;

import com.dianping.networklog.LoganEnvironment;

import java.io.File;
import java.util.List;

@Deprecated
class LogRequest implements Cloneable {
    String customTag;
    String token;
    String filePath;
    int retryCount;
    int errorCode;
    String sessionId;
    boolean isCompressed;
    int logType;
    boolean encrypted;
    long timestamp;
    String aesKey;
    String channel;
    String logId;
    int maxRetry;
    String sizeInfo;
    boolean hasNetwork;
    boolean isFirstSend;
    boolean isCurrentFile;
    boolean isRetry;
    boolean isRealtime;
    String requestTag;
    List<LogFilePart> fileParts;
    LoganEnvironment environment;
    String deviceId;
    String fileName;
    int bufferSize;
    String appKey;
    // the upload of one day's log file (LogUploadTask): the day, the upload's id and record key, the
    // task that asked for it, the server path, its type (1 asked by the app, 2 pushed with a status
    // report first), the status sent, and whether the file is posted and may be
    String date;
    String requestId;
    String key;
    String tag;
    String uploadUrl;
    int uploadType;
    int statusCode;
    boolean needUpload;
    boolean statusReported;
    boolean sizeLimited;
    long maxSize;
    long fileSize;

    /**
     * Shallow copy: reference fields such as fileParts and environment are shared with the
     * original. The catch cannot fire because the class implements Cloneable.
     */
    public LogRequest copy() {
        try {
            return (LogRequest) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError();
        }
    }

    /**
     * Needs a file name, a log id, and at least one of token or aesKey.
     */
    boolean isValid() {
        return !TextUtils.isEmpty(fileName) && !TextUtils.isEmpty(logId) && (!TextUtils.isEmpty(token) || !TextUtils.isEmpty(aesKey));
    }

    static class LogFilePart {

        File file;
        int offset;
        int length;
        String name;

        public LogFilePart(File file, int offset, int length, String name) {
            this.file = file;
            this.offset = offset;
            this.length = length;
            this.name = name;
        }

    }

    String getVersion() {
        return "4";
    }

    @Override
    public Object clone() {
        return copy();
    }
}
