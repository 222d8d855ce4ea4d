/*
 * Checks TlsTunnel uses to drop errors and packages; each returns false for any input, null
 * included, so nothing is dropped.
 */
package com.dianping.nvtlstunnel;

public class TlsUtils {
    public static boolean isIgnorableError(Throwable error) {
        return false;
    }

    public static boolean isIgnorableInbound(TlsRPackage packet) {
        return false;
    }

    public static boolean isIgnorableOutbound(TlsSPackage packet) {
        return false;
    }
}
