/*
 * Reads the current process name through IPCManager's context and compares a given name to it;
 * null never matches.
 */
package com.android.meituan.multiprocess;

import com.sankuai.common.utils.ProcessUtils;

class ProcessUtil {
    static String getCurrentProcessName() {
        return ProcessUtils.getCurrentProcessName(IPCManager.getContext());
    }

    static boolean isCurrentProcess(String process) {
        return process != null && process.equals(getCurrentProcessName());
    }
}
