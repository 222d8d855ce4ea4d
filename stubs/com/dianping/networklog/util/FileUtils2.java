// Stand-in for the logging SDK's file helpers: closing a stream without throwing.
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
}
