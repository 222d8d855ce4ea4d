package com.dianping.nvnetwork.tnold;

import com.dianping.nvtunnelkit.ext.Monitor;

/**
 * Reports the TN tunnel's compression: each compressed request's zip type, bytes in and out and
 * time, and each compression failure.
 */
class TNCompressMonitor {

    static void reportCompress(boolean enabled, int zip, long startTime, long endTime, int inputBytes, int outputBytes) {
        Monitor.getInstance().pv4(startTime, "shark_compress", 0, 2, zip, inputBytes, outputBytes,
                (int) (endTime - startTime), null, enabled ? null : "disabled");
    }

    static void reportException(boolean enabled, Exception e) {
        Monitor.getInstance().pv4(0, "shark_compress_fail", 0, 2, -1, 0, 0, 0, null, String.valueOf(e));
    }
}
