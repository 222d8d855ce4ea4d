// Stand-in for the log-upload SDK's file helpers: builds upload entries for log files and deletes them.
package com.meituan.uploadfile.utils;

import android.content.Context;

import com.meituan.uploadfile.receiver.FileElement;

import java.io.File;
import java.util.Calendar;

public final class FileUtils {
    private FileUtils() {
    }

    /**
     * An entry for an existing, non-empty file: keyed by type and file name, stamped with the
     * file's modification time and local day, pending upload. Null for anything else.
     */
    public static FileElement createFileElement(String path, Context context, String type) {
        if (path == null) {
            return null;
        }
        File file = new File(path);
        if (!file.isFile() || file.length() <= 0) {
            return null;
        }
        String key = (type == null ? "" : type + "/") + file.getName();
        FileElement element = new FileElement(key, path, new StringBuilder(), "application/zip");
        element.setTotalBytes(file.length());
        long timestamp = file.lastModified();
        element.setTimestamp(timestamp);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
        element.setDay(calendar.get(Calendar.YEAR) * 10000L + (calendar.get(Calendar.MONTH) + 1) * 100L
                + calendar.get(Calendar.DAY_OF_MONTH));
        element.setStatus(FileElement.STATUS_PENDING);
        return element;
    }

    public static boolean deleteFile(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        return file.exists() && file.delete();
    }
}
