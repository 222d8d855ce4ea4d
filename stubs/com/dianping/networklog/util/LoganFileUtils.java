// Stand-in for the logging SDK's log file helpers: clearing the log directory.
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
}
