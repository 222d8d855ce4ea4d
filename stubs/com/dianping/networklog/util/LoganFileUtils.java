// Stand-in for the logging SDK's log file helpers: clearing, sizing and ageing out the log directory's files, log file names.
package com.dianping.networklog.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

public final class LoganFileUtils {

    private LoganFileUtils() {
    }

    /**
     * Deletes every log file and folder under the log directory; the directory itself stays, so
     * the backend keeps writing there. A null or empty path clears nothing.
     */
    public static void clearLogFiles(Context context, String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File[] files = new File(path).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            delete(file);
        }
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /**
     * Bytes used by the files in a type directory besides the file being written. When they reach
     * the space size, onFull runs.
     */
    public static long getUsedSpace(File typeDir, String currentFileName, long spaceSize, boolean perFile, Runnable onFull) {
        long used = 0;
        File[] files = typeDir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && !file.getName().equals(currentFileName)) {
                    used += file.length();
                }
            }
        }
        if (used >= spaceSize && onFull != null) {
            onFull.run();
        }
        return used;
    }

    /**
     * The date part of a log file name ("<date>.<index>" or "<date>").
     */
    public static String parseFileName(String name) {
        int dot = name.indexOf('.');
        return dot < 0 ? name : name.substring(0, dot);
    }

    /**
     * Records the log directory and the bytes it holds in the SDK's preferences.
     */
    public static void updateLogDirInfo(Context context, String path) {
        if (context == null || TextUtils.isEmpty(path)) {
            return;
        }
        LoganPreferences.getSharedPreferences(context, "logan_dir_info").edit()
                .putString("path", path).putLong("size", size(new File(path))).apply();
    }

    public static void deleteDir(File dir) {
        if (dir != null && dir.exists()) {
            delete(dir);
        }
    }

    public static long getFreeSpace(File dir) {
        return dir != null ? dir.getUsableSpace() : 0;
    }

    /**
     * Deletes the files under dir last changed before the time.
     */
    public static void deleteExpiredFiles(File dir, long time) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                deleteExpiredFiles(file, time);
            } else if (file.lastModified() < time) {
                file.delete();
            }
        }
    }

    private static long size(File file) {
        File[] children = file.listFiles();
        if (children == null) {
            return file.length();
        }
        long total = 0;
        for (File child : children) {
            total += size(child);
        }
        return total;
    }
}
