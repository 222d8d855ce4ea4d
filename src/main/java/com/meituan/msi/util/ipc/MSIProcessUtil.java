/*
 * Holds a process name in one static field, which is empty until setProcessName is called, and
 * returns it unchanged.
 */
package com.meituan.msi.util.ipc;

public class MSIProcessUtil {
    private static String processName = "";

    public static String getProcessName() {
        return processName;
    }

    public static void setProcessName(String processName) {
        MSIProcessUtil.processName = processName;
    }
}
