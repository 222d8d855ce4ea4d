/*
 * Builds LogTask objects for two kinds of work: a WRITE task that wraps one log line with the
 * caller's thread details and device info, and a SEND task that describes an upload of the logs
 * for one date. The send builder converts the date string to a number, picks the union id, and
 * scans the given directories so that each file becomes a numbered entry.
 */
package com.dianping.networklog;

import android.os.Looper;

import com.dianping.networklog.util.DeviceInfo2;
import com.dianping.networklog.util.LogUtils2;
import com.dianping.networklog.util.LoganTimeUtils;

import dianping.com.nvlinker.NVLinker;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

final class DataTransformUtils {

    static LogTask createWriteRequest(int type, String content, String[] tags, long endTime, long startTime) {
        String threadName = Thread.currentThread().getName();
        // The thread id source follows config: the kernel thread id from Process.myTid() when
        // pthread ids are on, otherwise Java's Thread id.
        long threadId = ConstantConfig.isThreadIdUsePthread() ? android.os.Process.myTid() : Thread.currentThread().getId();
        // Comparing loopers tells whether this runs on the main thread; the result is stored as 1
        // or 0.
        boolean mainThread = Looper.getMainLooper() == Looper.myLooper();
        LogTask logTask = new LogTask();
        logTask.type = LogTask.TaskType.WRITE;
        WriteRequest writeRequest = new WriteRequest();
        writeRequest.deviceInfo = DeviceInfo2.getDeviceInfo();
        writeRequest.content = content;
        writeRequest.endTime = endTime;
        writeRequest.startTime = startTime;
        writeRequest.type = type;
        writeRequest.mainThread = mainThread ? 1 : 0;
        writeRequest.threadId = threadId;
        writeRequest.threadName = threadName;
        writeRequest.tags = tags;
        logTask.writeRequest = writeRequest;
        return logTask;
    }

    static LogTask createSendRequest(String tempDate, String unionId, boolean isWifi, int fileLen, int type, boolean isRealtime,
                                     boolean isForce, String source, LoganEnvironment environment, String extraInfo,
                                     List<String> filePath, long deliveryTime) {
        long logDate = LoganTimeUtils.parseDate(tempDate); //上传文件对应的时间
        // A date that does not parse to a positive value yields null instead of a task, so callers
        // must handle null.
        if (logDate < 1) {
            LogUtils2.log("DataTransformUtils", "DataTransformUtils -> transformSendNetworkLogModel 上传日志非法: tempDate - " + tempDate);
            return null;
        }

        LogTask logTask = new LogTask();
        LogUploadRequest networkLogSendRequest = new LogUploadRequest();
        // For type 2 the id comes from NVLinker once it is initialized; userId below always keeps
        // the passed unionId.
        if (type == 2 && NVLinker.isLinkerInit()) {
            networkLogSendRequest.unionId = NVLinker.getUnionID();
        } else {
            networkLogSendRequest.unionId = unionId;
        }
        networkLogSendRequest.logDate = logDate + "";
        networkLogSendRequest.userId = unionId;
        networkLogSendRequest.requestType = type;
        networkLogSendRequest.realtime = isRealtime;
        networkLogSendRequest.logFileSize = fileLen;
        networkLogSendRequest.wifi = isWifi;
        networkLogSendRequest.tempDate = tempDate;
        networkLogSendRequest.force = isForce;
        networkLogSendRequest.source = source;
        networkLogSendRequest.environment = environment;
        networkLogSendRequest.bizTaskId = extraInfo;
        networkLogSendRequest.deliveryTime = deliveryTime;
        if (filePath != null && filePath.size() > 0) {
            List<File> fileList = new ArrayList<>();
            int fileTotalCount = 0;
            List<LogUploadRequest.LogFileEntry> logFileEntries = new ArrayList<>();
            for (String childPath : filePath) {
                // A failure on one path skips the rest of that path, but entries already added
                // from it stay.
                try {
                    File childFile = new File(childPath);
                    // Only existing directories are read, and only their direct children become
                    // entries.
                    if (!childFile.exists() || !childFile.isDirectory()) {
                        continue;
                    }
                    fileList.add(childFile);
                    File[] listFiles = childFile.listFiles();
                    if (listFiles == null) {
                        continue;
                    }
                    for (File file : listFiles) {
                        String logFileDate = file.getName();
                        fileTotalCount++;
                        // Each entry gets a running number across all directories, plus the name
                        // of its directory's parent.
                        LogUploadRequest.LogFileEntry logFileEntry = new LogUploadRequest.LogFileEntry(file, fileTotalCount, -1, childFile.getParentFile().getName(), logFileDate);
                        logFileEntries.add(logFileEntry);
                    }
                } catch (Exception ignore) {
                }
            }
            // The total is known only after every directory is scanned, so it is written back
            // afterwards: directories holding 2 and 3 files give indices 1 to 5, each with a total
            // of 5.
            for (LogUploadRequest.LogFileEntry logFileEntry : logFileEntries) {
                logFileEntry.totalCount = fileTotalCount;
            }
            networkLogSendRequest.fileEntries = logFileEntries;
            networkLogSendRequest.files = fileList;
        }
        logTask.type = LogTask.TaskType.SEND;
        logTask.sendRequest = networkLogSendRequest;
        return logTask;
    }

}
