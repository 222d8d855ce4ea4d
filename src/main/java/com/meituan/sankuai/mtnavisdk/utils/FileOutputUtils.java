/*
 * Appends timestamped lines to a text log under the inner MTNaviLog directory for UI test logs.
 * init must run first: it creates the directory and sets logDir, which the lazy open in writeLog
 * needs. writeLog opens the file on first use only when logging is enabled, then flushes after
 * each line. close or a write error clears the opened flag, so the next write opens a file again.
 */
package com.meituan.sankuai.mtnavisdk.utils;

import com.meituan.sankuai.navisdk.init.NaviInit;
import com.meituan.sankuai.navisdk.shadow.util.FileUtil;
import com.meituan.sankuai.navisdk.utils.NaviLog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 输出uiTest日志的IO工具类
 */
public class FileOutputUtils {
    /**
     * One pattern serves both the file-name prefix and each line's timestamp.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH mm_ss_SSS");

    /**
     * Gates lazy opening; true only after both streams were created.
     */
    private static boolean logOpened = false;

    private static BufferedOutputStream bufferedStream = null;

    private static FileOutputStream fileStream = null;

    private static String logDirPath;
    private static String logTime;
    private static File logDir;

    /**
     * Closing the buffered stream first flushes it before the file stream closes. If close throws,
     * logOpened stays true.
     */
    public static void close() {
        try {
            if (bufferedStream != null) {
                bufferedStream.close();
            }
            if (fileStream != null) {
                fileStream.close();
            }
            logOpened = false;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void openLogFile(File file) {
        // The name uses the current logTime, which writeLog updates on every line, so a file
        // reopened after close is named by the last write time. A file of the same name is deleted
        // so the log starts empty.
        File msgFile = new File(file, logTime + "-UiTestLog.txt");
        if (msgFile.exists()) {
            msgFile.delete();
        }
        try {
            msgFile.createNewFile();
            fileStream = new FileOutputStream(msgFile);
            bufferedStream = new BufferedOutputStream(fileStream);
            logOpened = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the directory and the initial logTime; the log file itself is not opened until the
     * first write.
     */
    public static void init() {
        logDirPath = FileUtil.getInnerFilePath(NaviInit.getContext(), "MTNaviLog");
        logTime = dateFormat.format(new Date());

        logDir = new File(logDirPath);
        if (!logDir.exists()) {
            logDir.mkdirs();
        }
    }

    public static void writeLog(String msg) {
        // With no open file and logging disabled the message is dropped. Once a file is open,
        // writes continue even if logging is later disabled.
        if (!logOpened) {
            if (!NaviLog.isLogEnabled()) {
                return;
            }
            openLogFile(logDir);
            if (!logOpened) {
                return;
            }
        }
        // Each write overwrites logTime, which is why a later reopen takes its name from the most
        // recent line.
        logTime = dateFormat.format(new Date());
        String logStr = logTime + " " + msg + "\n";
        try {
            bufferedStream.write(logStr.getBytes());
            bufferedStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
            // On a write failure both streams are closed and logOpened cleared in the finally, so
            // the next write reopens the file, replacing one with the same name.
            try {
                if (bufferedStream != null) {
                    try {
                        bufferedStream.flush();
                    } finally {
                        bufferedStream.close();
                    }
                }
                if (fileStream != null) {
                    fileStream.close();
                }
            } catch (IOException e2) {
                e2.printStackTrace();
            } finally {
                logOpened = false;
            }
        }
    }
}
