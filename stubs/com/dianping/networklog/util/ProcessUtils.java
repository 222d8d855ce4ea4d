// Stand-in for the logging SDK's process helper: the id of this process.
package com.dianping.networklog.util;

public final class ProcessUtils {
    private ProcessUtils() {
    }

    public static long getProcessId() {
        return android.os.Process.myPid();
    }
}
