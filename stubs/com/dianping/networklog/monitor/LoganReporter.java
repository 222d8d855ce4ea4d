// Stand-in for the logging SDK's loop-sharding backend and its reporter: writes go to the same local
// log files as the classic backend; upload requests and reports go to the device log (no log server).
package com.dianping.networklog.monitor;

import android.util.Log;

import com.dianping.networklog.LoganEnvironment;
import com.dianping.networklog.upload.UploadManager2;

import java.util.List;

/**
 * Every call except report, reportReceivePush and logMessage forwards to the UploadManager2
 * singleton; those three only write to the device log.
 */
public final class LoganReporter {
    private static final String TAG = "LoganReporter";
    private static final LoganReporter INSTANCE = new LoganReporter();

    private LoganReporter() {
    }

    public static LoganReporter getInstance() {
        return INSTANCE;
    }

    public static void report(String event, int code, long value) {
        Log.d(TAG, event + " code=" + code + " value=" + value);
    }

    public void start() {
        UploadManager2.getInstance().start();
    }

    public void write(String log, int type, String[] tags, long time, long utcTime) {
        UploadManager2.getInstance().write(log, type, tags, time, utcTime);
    }

    /**
     * In this stub, extraFilePaths and deliveryTime are dropped and the ten-argument send runs
     * instead.
     */
    public void send(String[] tags, String path, boolean force, int sendType, int priority, boolean wifiOnly,
                     boolean timeSynced, String processName, LoganEnvironment env, String appStatus,
                     List<String> extraFilePaths, long deliveryTime) {
        UploadManager2.getInstance().send(tags, path, force, sendType, priority, wifiOnly, timeSynced, processName, env, appStatus);
    }

    public void send(String[] tags, String path, boolean force, int sendType, int priority, boolean wifiOnly,
                     boolean timeSynced, String processName, LoganEnvironment env, String appStatus) {
        UploadManager2.getInstance().send(tags, path, force, sendType, priority, wifiOnly, timeSynced, processName, env, appStatus);
    }

    public void sendWithExtraFiles(String[] tags, String path, boolean force, int sendType, int priority, boolean wifiOnly,
                                   boolean timeSynced, String processName, LoganEnvironment env, String appStatus,
                                   List<String> extraFilePaths, long deliveryTime) {
        // So extra files are not sent here either.
        send(tags, path, force, sendType, priority, wifiOnly, timeSynced, processName, env, appStatus, extraFilePaths, deliveryTime);
    }

    public String getPath() {
        return UploadManager2.getInstance().getPath();
    }

    public void reportReceivePush(String logDate, String taskId, boolean isWifi, boolean isForce, String source, int code) {
        Log.d(TAG, "push received date=" + logDate + " task=" + taskId + " wifi=" + isWifi + " force=" + isForce
                + " source=" + source + " code=" + code);
    }

    public void logMessage(String message) {
        Log.d(TAG, String.valueOf(message));
    }
}
