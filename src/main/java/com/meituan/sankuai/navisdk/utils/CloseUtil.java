package com.meituan.sankuai.navisdk.utils;

import java.io.Closeable;
import java.io.IOException;

/**
 * Closes streams and writers without letting a failure escape.
 */
public class CloseUtil {

    private CloseUtil() {
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
            // nothing left to do with a stream that cannot be closed
        }
    }
}
