/*
 * Counts this process's open file descriptors and threads by listing the numeric entries under
 * /proc/<pid>/fd and /proc/<pid>/task. Both counts return 0 when the directory can't be listed.
 */
package com.meituan.sankuai.navisdk.infrastructure.report.performance.sampler.mem;

import android.text.TextUtils;

import java.io.File;
import java.io.FilenameFilter;

public class NaviProcessUtil {

    /**
     * 返回打开了的fd的数量
     */
    public static int getFdCount(int pid) {
        try {
            File file = new File("/proc/" + pid + "/fd");

            // Only digit-named entries are counted, since each open descriptor appears as a file
            // named by its number.
            File[] fds = file.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    return TextUtils.isDigitsOnly(filename);
                }
            });

            // listFiles returns null when the directory is missing or unreadable, and that case is
            // reported as 0 rather than as an error.
            if (fds == null) {
                return 0;
            }

            return fds.length;

        } catch (Throwable t) {
            return 0;
        }
    }

    private static int countTasks(int pid) {
        File task = new File("/proc/" + pid + "/task");
        if (task.exists() && task.isDirectory()) {
            // Each thread has its own digit-named directory under task, so their number is the
            // thread count. An empty list also returns 0.
            File[] taskList = task.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    return TextUtils.isDigitsOnly(filename);
                }
            });
            if (taskList != null) {
                int taskCount = taskList.length;
                if (taskCount != 0) {
                    return taskCount;
                }
            }
        }

        return 0;
    }

    /**
     * 返回当前进程打开的fd个数
     */
    public static int getOwnFdCount() {
        int pid = android.os.Process.myPid();
        return getFdCount(pid);
    }

    /**
     * 获取当前进程的线程数
     */
    public static int getOwnThreadCount() {
        return getThreadCount(android.os.Process.myPid());
    }

    /**
     * 获取某一进程下的线程数
     */
    public static int getThreadCount(int pid) {
        return countTasks(pid);
    }
}
