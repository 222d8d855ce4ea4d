package com.dianping.networklog;

import java.io.File;
import java.util.List;

/**
 * An upload of the log of one day (logDate, the start of that day in milliseconds), with who asked
 * for it and how, and the files to send with it.
 */
class LogUploadRequest {
    String unionId;
    String logDate;
    String userId;
    int requestType;
    boolean realtime;
    int logFileSize;
    boolean wifi;
    String tempDate;
    boolean force;
    String source;
    LoganEnvironment environment;
    String bizTaskId;
    long deliveryTime;
    List<LogFileEntry> fileEntries;
    List<File> files;

    /**
     * One file to send: its place (1-based index) among totalCount files, the directory it came
     * from and the date its name carries.
     */
    static class LogFileEntry {
        final File file;
        final int index;
        int totalCount;
        final String dirName;
        final String date;

        LogFileEntry(File file, int index, int totalCount, String dirName, String date) {
            this.file = file;
            this.index = index;
            this.totalCount = totalCount;
            this.dirName = dirName;
            this.date = date;
        }
    }
}
