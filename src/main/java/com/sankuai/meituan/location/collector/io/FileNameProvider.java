package com.sankuai.meituan.location.collector.io;

import android.content.Context;

import java.io.File;

/**
 * Names of the collector's files.
 */
public class FileNameProvider {
    private static final String LOCK_FILE = "collector.lock";

    /**
     * The file processes lock to take turns at the collector's files; null without a context.
     */
    public static File getLockFile(Context context) {
        if (context == null || context.getFilesDir() == null) {
            return null;
        }
        return new File(context.getFilesDir(), LOCK_FILE);
    }
}
