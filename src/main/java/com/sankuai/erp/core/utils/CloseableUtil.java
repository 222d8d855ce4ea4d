package com.sankuai.erp.core.utils;

import java.io.Closeable;

/**
 * Closing streams, readers and sockets.
 */
public final class CloseableUtil {

    private CloseableUtil() {
    }

    /**
     * Closes it, ignoring null and any failure to close.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception ignore) {
            // nothing more can be done with it
        }
    }
}
