// Stand-in for the logging SDK's file helpers: closing a stream without throwing, a file's MD5.
package com.dianping.networklog.util;

import java.io.Closeable;
import java.io.IOException;

public final class FileUtils2 {
    private FileUtils2() {
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
                // closing anyway
            }
        }
    }

    /**
     * The MD5 of the file's bytes as lower-case hex; null when the file cannot be read.
     */
    public static String digest(java.io.File file) {
        try {
            return com.dianping.util.MD5Util.md5File(file, null);
        } catch (IOException e) {
            return null;
        }
    }
}
