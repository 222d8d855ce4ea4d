/*
 * Static logging helpers that send messages to android.util.Log and, for several levels, to a
 * per-day log file, most messages prefixed with process and thread ids and the caller's source
 * file and line. The caller is found by creating a Throwable and indexing its stack trace, where
 * index 0 is the logging method itself. A message repeated from the same prefix gets an ' == '
 * separator instead of ' -- '. File writes are posted to a Handler on a looper thread started on
 * first use, and nothing reaches a file until init has supplied a Context.
 */
package com.sankuai.andytools;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.meituan.sankuai.navisdk.shadow.proxy.JarvisProxy;
import com.meituan.sankuai.navisdk.shadow.util.FileUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.IllegalFormatException;
import java.util.Locale;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

public final class LogUtils {

    private static final String TAG       = "_AndyTest_";
    /**
     * Time of the previous logSpend call, starting at class load, and how many logSpend calls have
     * run; used only by logSpend.
     */
    static volatile      long   lastTime  = System.currentTimeMillis();
    static volatile      int    spendCount = 0;
    /** 日志文件的时间格式 */
    private static final SimpleDateFormat fileDateFormat =
            new SimpleDateFormat("yyyy_MM_dd", Locale.SIMPLIFIED_CHINESE);
    /** 日志内容的时间格式 */
    private static final SimpleDateFormat timeFormat     =
            new SimpleDateFormat("[yyyy-MM-dd HH:mm:ss.SSS]", Locale.SIMPLIFIED_CHINESE);
    /**
     * Written at the start of each file line; init replaces this default with the app's package
     * name.
     */
    public static        String           packageName    = "com.sankuai.andytools";
    /**
     * Resolved lazily by prepareLogDir and then kept for the life of the process.
     */
    private static       String           logDir;
    private static       Context          appContext;

    private LogUtils() {
    }

    /**
     * 重置日志文件的保存启用状态
     *
     * @param fileLogEnabled true，启用;false,禁用
     */
    public static void setFileLogEnabled(boolean fileLogEnabled) {
        LogUtilsConfig.fileLogEnabled = fileLogEnabled;
    }

    /**
     * 重置控制台日志的启用状态
     *
     * @param consoleLogEnabled true，启用;false,禁用
     */
    public static void setConsoleLogEnabled(boolean consoleLogEnabled) {
        LogUtilsConfig.consoleLogEnabled = consoleLogEnabled;
    }

    /**
     * 初始化App的Context
     *
     * @param context Application的Context
     */
    public static void init(Context context) {
        // The application context is stored rather than the caller's, so this static field does
        // not keep an Activity alive.
        appContext = context.getApplicationContext();
        packageName = context.getPackageName();
    }

    /**
     * Log, Verbose优先级日志<br>
     * 一般情况下不用
     *
     * @param tag 类名
     * @param msg 日志内容
     */
    public static void logVerbose(String tag, CharSequence msg) {
        // Offset 2 skips logVerboseAt and this method, so the frame logged is this method's
        // caller.
        logVerboseAt(tag, msg, 2);
    }

    public static void logSpend() {

        // Logs the call count and the milliseconds since the previous call, or since class load on
        // the first; offset 2 names this method's caller.
        logDebugAt("_AndyTest_", "⚠️" + (spendCount++) + "spend:" + (System.currentTimeMillis() - lastTime) + " ", 2);
        lastTime = System.currentTimeMillis();
    }

    /**
     * VERBOSE 优先级日志
     *
     * @param tag    类名
     * @param msg    日志内容
     * @param offset 方法栈的起始offset，0：此方法，1：上一个栈帧，2：上上个栈帧
     */
    public static void logVerboseAt(String tag, CharSequence msg, int offset) {
        if (LogUtilsConfig.consoleLogEnabled) {
            Throwable tr = new Throwable();
            StackTraceElement[] stackTrace = tr.getStackTrace();
            // offset must be below the stack depth or the array index throws.
            Log.v(tag, buildLogPrefix(msg, stackTrace[offset]));
        }
    }

    /**
     * DEBUG优先级日志<br>
     * 一般情况下不用
     *
     * @param msg 日志内容
     */
    public static void logDebug(CharSequence msg) {
        if (LogUtilsConfig.consoleLogEnabled) {
            Throwable tr = new Throwable();
            // Console only, with the fixed tag; frame 1 is this method's caller.
            Log.d("_AndyTest_", buildLogPrefix(msg, tr.getStackTrace()[1]));
        }
    }

    /**
     * DEBUG 优先级日志
     *
     * @param tag    类名
     * @param msg    日志内容
     * @param offset 方法栈的起始offset，0：此方法，1：上一个栈帧，2：上上个栈帧
     */
    public static void logDebugAt(String tag, CharSequence msg, int offset) {
        if (LogUtilsConfig.consoleLogEnabled) {
            Throwable tr = new Throwable();
            StackTraceElement[] stackTrace = tr.getStackTrace();
            final String logMsg = buildLogPrefix(msg, stackTrace[offset]);
            Log.d(tag, logMsg);
            // The file copy sits inside the console check, so it is written only while console
            // logging is enabled too.
            writeToFile(tag, logMsg);
        }
    }

    /**
     * DEBUG 优先级日志<br>
     * 一般情况下不用
     *
     * @param tag 类名
     * @param msg 日志内容
     */
    public static void logInfo(String tag, CharSequence msg) {
        logDebugAt(tag, msg, 2);
    }

    public static void logFormatted(String tag, CharSequence format, Object... msg) {
        String text;
        try {
            // A format such as 'a %d' with no arguments also throws here and falls back to the raw
            // text.
            text = String.format(format.toString(), msg);
        } catch (IllegalFormatException e) {
            // Callers often pass text built by concatenation, so a '%' in it need not be a format.
            text = format.toString();
        }
        logDebugAt(tag, text, 2);
    }

    public static void logObject(String tag, Object msg) {
        // msg must be non-null, since toString is called on it directly.
        logDebugAt(tag, msg.toString(), 2);
    }

    /**
     * INFO 优先级日志
     *
     * @param tag 类名
     * @param msg 日志内容
     */
    public static void logAsInfo(String tag, CharSequence msg) {
        logInfoAt(tag, msg, 2);
    }

    /**
     * INFO 优先级日志
     *
     * @param tag    类名
     * @param msg    日志内容
     * @param offset 方法栈的起始offset，0：此方法，1：上一个栈帧，2：上上个栈帧
     */
    public static void logInfoAt(String tag, CharSequence msg, int offset) {
        if (LogUtilsConfig.consoleLogEnabled) {
            Throwable tr = new Throwable();
            StackTraceElement[] stackTrace = tr.getStackTrace();
            final String logmsg = buildLogPrefix(msg, stackTrace[offset]);
            Log.i(tag, logmsg);
            writeToFile(tag, logmsg);
        }
    }

    /**
     * 调用栈日志，调用该方法将出现调用栈中的所有Trace
     *
     * @param tag 日志分类
     * @param msg 日志内容
     */
    public static void logWithStack(String tag, CharSequence msg) {
        if (LogUtilsConfig.consoleLogEnabled) {
            Throwable tr = new Throwable();
            StackTraceElement[] stackTrace = tr.getStackTrace();
            StringBuilder traces = new StringBuilder();
            if (stackTrace.length > 0) {
                // Frame 1, this method's caller, gets the usual prefix; frames from 2 on are
                // appended raw, one per line, and the result goes only to the console.
                traces.append(buildLogPrefix(msg, stackTrace[1])).append('\n');
            } else {
                traces.append(msg);
            }
            for (int i = 2; i < stackTrace.length; i++) {
                traces.append(stackTrace[i]).append('\n');
            }
            Log.i(tag, traces.toString());
        }
    }

    /**
     * WARN 优先级日志
     *
     * @param tag 类名
     * @param msg 日志内容
     */
    public static void logWarnToFile(String tag, CharSequence msg) {
        if (LogUtilsConfig.consoleLogEnabled) {
            Throwable tr = new Throwable();
            StackTraceElement[] stackTrace = tr.getStackTrace();
            // The tag appears twice: as the Log tag and as a '[tag]' prefix inside the text that
            // also reaches the file.
            String logmsg = buildTaggedMessage(tag, msg, stackTrace[1]);
            Log.w(tag, logmsg);
            writeToFile(tag, logmsg);
        }
    }

    /**
     * ERROR 优先级日志
     *
     * @param tag 类名
     * @param msg 日志内容
     */
    public static void logErrorToFile(String tag, CharSequence msg) {
        if (LogUtilsConfig.consoleLogEnabled) {
            Throwable tr = new Throwable();
            StackTraceElement[] stackTrace = tr.getStackTrace();
            String logmsg = buildTaggedMessage(tag, msg, stackTrace[1]);
            Log.e(tag, logmsg);
            writeToFile(tag, logmsg);
        }
    }

    public static void logWithThrowable(String tag, CharSequence msg, Throwable e) {
        if (LogUtilsConfig.consoleLogEnabled) {
            Throwable tr = new Throwable();
            StackTraceElement[] stackTrace = tr.getStackTrace();
            String logmsg = buildTaggedMessage(tag, msg, stackTrace[1]);
            Log.d(tag, logmsg, e);
            // The console gets the throwable through Log.d, while the file gets the message
            // followed by the throwable's full stack text.
            writeToFile(tag, logmsg + "\n" + Log.getStackTraceString(e));
        }
    }

    public static void logThrowable(String tag, Throwable e) {
        if (LogUtilsConfig.consoleLogEnabled) {
            Throwable tr = new Throwable();
            StackTraceElement[] stackTrace = tr.getStackTrace();
            // This path uses StackTraceElement.toString, which includes class and method, skips
            // the repeat check, and puts only the throwable's message in the file line; the
            // console entry carries the full trace.
            String logmsg = buildErrorMessage(tag, "", stackTrace[1], e);
            Log.e(tag, logmsg, e);
            writeToFile(tag, logmsg);
        }
    }

    /**
     * 把日志写入文件中
     *
     * @param tag 日志标记，一般是代码所在Class的类名
     * @param msg 日志文本内容
     */
    public static void writeToFile(final String tag, final String msg) {
        if (!LogUtilsConfig.fileLogEnabled) {
            return;
        }
        // Nothing is queued until init has given a Context and the directory path is non-empty.
        if (prepareLogDir()) {
            getLogHandler().post(new Runnable() {
                @Override
                public void run() {
                    // Date and file are chosen when the task runs on the log thread, so a message
                    // queued just before midnight may land in the next day's file.
                    Date date = new Date();
                    String logFilePath = getLogFilePath(date);
                    String timeStr = timeFormat.format(date);
                    File logFile = new File(logFilePath);
                    if (!logFile.exists()) {
                        // createLogFile makes the directory and empty file, then logs the path and
                        // process details through the normal calls, which queue behind this task.
                        createLogFile(logFilePath);
                    }
                    BufferedWriter bw = null;
                    try {
                        // Opened in append mode and closed after each line, so every message is
                        // flushed at once; a line reads '[time]package tag message' plus CRLF,
                        // with no space after the time bracket.
                        bw = new BufferedWriter(
                                new OutputStreamWriter(new FileOutputStream(logFile, true)));
                        bw.write(timeStr + packageName + " " + tag + " " + msg + "\r\n");

                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (bw != null) {
                            try {
                                bw.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
        }

    }

    /**
     * 使用Trace封装日志内容
     *
     * @param msg 原日志内容
     * @return 封装后的流水
     */
    public static String wrapWithTrace(String msg) {
        if (LogUtilsConfig.consoleLogEnabled) {
            Throwable tr = new Throwable();
            StackTraceElement[] stackTrace = tr.getStackTrace();
            return buildLogPrefix(msg, stackTrace[1]);
        } else {
            return msg;
        }
    }

    public static String wrapWithTraceAt(String msg, int idx) {
        if (LogUtilsConfig.consoleLogEnabled) {
            Throwable tr = new Throwable();
            StackTraceElement[] stackTrace = tr.getStackTrace();
            // idx counts from this method at 0, so 1 is its caller.
            return buildLogPrefix(msg, stackTrace[idx]);
        } else {
            return msg;
        }
    }

    private static String buildTaggedMessage(String tag, CharSequence msg, StackTraceElement se) {
        return "[" + tag + "]" + buildLogPrefix(msg, se);
    }

    private static String buildErrorMessage(String tag, CharSequence msg, StackTraceElement se, Throwable e) {
        return "[" + tag + "]" + se.toString() + ":" + msg + "\r\n" + "e:" +
                e.getMessage();
    }

    /** 每个调用位置上一条日志内容的哈希值 */
    private static final HashMap<Integer, Integer> lastMessageHashes = new HashMap<>();

    /**
     * Builds '[pid-tid](File.java:42): -- msg'; native frames show '(Native Method)', frames
     * without a file '(Unknown Source)', and a negative line number is left out. The prefix's hash
     * is the map key, so one source line on two threads is tracked apart.
     */
    private static String buildLogPrefix(CharSequence msg, StackTraceElement se) {
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        sb.append(android.os.Process.myPid() + "-" + android.os.Process.myTid());
        sb.append("]");
        if (se.isNativeMethod()) {
            sb.append("(Native Method)");
        } else {
            String fileName = se.getFileName();
            if (fileName == null) {
                sb.append("(Unknown Source)");
            } else {
                int lineNumber = se.getLineNumber();
                sb.append('(');
                sb.append(fileName);
                if (lineNumber >= 0) {
                    sb.append(':');
                    sb.append(lineNumber);
                }
                sb.append("):");
            }
        }
        int stackTraceHash = sb.toString().hashCode();
        int messageHash = msg == null ? 0 : msg.hashCode();
        String messageSeparator;

        // The map keeps the hash of the last message for each prefix: logging 'a' twice from one
        // line and thread gives ' -- ' then ' == ', and a different message stores its hash and
        // returns ' -- '. A null msg hashes as 0 and prints as 'null'.
        synchronized (lastMessageHashes) {
            if (lastMessageHashes.containsKey(stackTraceHash)) {
                if (lastMessageHashes.get(stackTraceHash) == messageHash) {
                    messageSeparator = " == ";
                } else {
                    lastMessageHashes.put(stackTraceHash, messageHash);
                    messageSeparator = " -- ";
                }
            } else {
                lastMessageHashes.put(stackTraceHash, messageHash);
                messageSeparator = " -- ";
            }
        }

        sb.append(messageSeparator).append(msg);
        return sb.toString();
    }

    /**
     * 创建日志文件
     *
     * @param path 日志文件的绝对路径
     */
    public static void createLogFile(String path) {
        // 文件夹路径
        String fileDir = path.substring(0, path.lastIndexOf("/"));
        // 文件目录
        File file = new File(path);
        // path must contain a '/'; the parent directory is the text before the last one.
        File fileDirectory = new File(fileDir);
        if (!file.exists()) { // 如果文件不存在
            // 则需要创建文件目录
            fileDirectory.mkdirs();
            try {
                // 最后，创建文件才可成功
                file.createNewFile();
                logErrorToFile("_AndyTest_", "日志文件的路径是" + file.getAbsolutePath());

                logInfo("_AndyTest_", "⚠️ 获取当前进程ID " + android.os.Process.myPid());
                logInfo("_AndyTest_", "⚠️ 获取当前进程的用户ID " + android.os.Process.myUid());
                logInfo("_AndyTest_", "⚠️ 获取当前线程ID " + Thread.currentThread().getId());
                logInfo("_AndyTest_", "⚠️ 获取当前线程ID " + android.os.Process.myTid());
                logInfo("_AndyTest_", "⚠️ 获取应用主线程ID " + android.os.Looper.getMainLooper().getThread().getId());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取某个时间对应的日志文件路径
     *
     * @param date 日志时间
     * @return 日志文件路径，文件名如：2013_09_27.log；日志目录不可用时为null
     */
    public static String getLogFilePath(Date date) {
        String filePath = null;
        if (prepareLogDir()) {
            // fileDateFormat is shared and SimpleDateFormat is not thread-safe, so formatting is
            // serialized on it.
            synchronized (fileDateFormat) {
                filePath = logDir + "/" + fileDateFormat.format(date) + ".log";
            }
        }
        return filePath;
    }

    /**
     * 清除某一天的日志文件
     *
     * @param date 日志时间，如果为空，则清除当天日志
     */
    public static void clearLog(Date date) {
        if (date == null) {
            date = new Date();
        }
        String logFilePath = getLogFilePath(date);
        if (logFilePath != null) {
            try {
                File logFile = new File(logFilePath);
                // The result of delete is ignored, so a missing file is not reported.
                logFile.delete();
            } catch (Exception ex) {
                logWithThrowable("_AndyTest_", "⚠️clearLog() called with: date = [" + date + "]", ex);
            }
        }
    }

    private static ExecutorService logExecutor;
    /**
     * Volatile so getLogHandler can test it without taking the lock.
     */
    private static volatile Handler logHandler;

    static ExecutorService ensureLogThread() {
        synchronized (LogUtils.class) {
            if (logExecutor == null) {
                logExecutor = JarvisProxy.newSingleThreadExecutor("LogUtilsThread");
            }
            if (logHandler != null) {
                return logExecutor;
            }
            // The first task prepares a Looper on the executor's thread and builds the Handler;
            // f.get waits for it, so logHandler is set before this method returns.
            Future<?> f = logExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    Looper.prepare();
                    logHandler = new Handler(Looper.myLooper());
                }
            });
            try {
                f.get();
                // Looper.loop then holds that thread, handling posted writes; this relies on the
                // executor running both tasks on the same thread.
                logExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        Looper.loop();
                    }
                });

            } catch (ExecutionException e) {
                // Failures while starting the thread reach the logging caller as unchecked
                // exceptions.
                throw new RuntimeException(e);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            return logExecutor;
        }
    }

    static Handler getLogHandler() {
        // Unlocked fast path once the Handler exists; ensureLogThread rechecks under the lock, so
        // concurrent first calls start one thread.
        if (logHandler == null) {
            logExecutor = ensureLogThread();
        }
        return logHandler;
    }

    public static boolean prepareLogDir() {
        // Before init this returns false and no file is written; a null or empty path also counts
        // as unavailable.
        if (appContext != null && logDir == null) {
            logDir = FileUtil.getInnerFilePath(appContext, "log");
        }
        return !TextUtils.isEmpty(logDir);
    }
}
