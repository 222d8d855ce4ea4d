/*
 * Static entry point for code logging. init stores the context and extra-info provider once, opens
 * the appenders and sets up uploading. logInfo and logError then funnel into log, which drops
 * empty messages, builds a category from the class name and an optional formatted tag, and picks
 * each appender's method by matching the level string. When the passed class is a Throwable type,
 * the file appender takes its append methods with that flag, while the console keeps its plain
 * write methods. logToFile skips the console and sends keyed lines straight to the file appender.
 */
package com.dianping.codelog;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.dianping.codelog.Appender.Appender;
import com.dianping.codelog.Appender.ConsoleAppender;
import com.dianping.codelog.Appender.FileAppender;
import com.dianping.codelog.Utils.ConfigChecker;
import com.dianping.codelog.Utils.UploadUtils;
import com.sankuai.android.jarvis.Jarvis;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

public class NovaCodeLog {
    /**
     * Set once by init and read back through getAppContext.
     */
    private static Context appContext = null;
    private static final String TAG = "NovaCodeLog";
    private static IExtraLogInfo extraLogInfo;

    /**
     * Fixed order, console first and file second; every log call visits the appenders in this
     * order.
     */
    private static final List<Appender> appenders = Arrays
            .asList(ConsoleAppender.getInstance(), FileAppender.getInstance());

    /**
     * Guards init so only the first caller's context and provider are kept.
     */
    private static AtomicBoolean initialized = new AtomicBoolean(false);

    /**
     * 空日志打印
     */
    @Deprecated
    public static void noop(){}

    /**
     * 可用前提 : init
     *
     * @param clazz
     * @param tag   详细方法
     * @param log   日志详细信息
     */
    public static void logInfoWithTag(Class clazz, String tag, @NonNull String log){
        // Fails fast with a NullPointerException on a null class, because log later calls
        // clazz.getName() and passes the class to isAssignableFrom.
        Objects.requireNonNull(clazz, "clazz can not null...");
        log(ConfigChecker.getNormalLevel(), clazz, tag, log);
    }

    /**
     * 可用前提 : init
     *
     * @param clazz
     * @param tag   详细方法
     * @param log   日志详细信息
     */
    public static void logErrorWithTag(Class clazz, String tag, @NonNull String log){
         Objects.requireNonNull(clazz, "clazz can not null...");
         log(ConfigChecker.getErrorLevel(), clazz, tag, log);
    }

    /**
     * 可用前提 : init
     *
     * @param key      分类
     * @param log      存储的内容
     */
    public static void logToFile(Class clazz, String[] key, @NonNull String log){
        Objects.requireNonNull(clazz, "clazz can not null...");
        if (appenders == null  || appenders.isEmpty()) {
            return;
        }

        for (int i = 0; i < appenders.size(); i++) {
            // Only the file appender supports keyed writes, so the console gets nothing from this
            // method. The keys pass through unchanged, and the category is the raw class name
            // without the tag formatting that log applies.
            if (appenders.get(i) instanceof FileAppender) {
                FileAppender appender = (FileAppender) appenders.get(i);
                appender.writeWithKeys(ConfigChecker.getNormalLevel(), clazz.getName(), key, log);
            }
        }
    }

    public static Context getAppContext() {
        // Callers get the application-level context derived from whatever init stored, or null
        // before init.
        return appContext == null ? null : appContext.getApplicationContext();
    }

    /**
     * 可用前提 : init
     *
     * @param clazz
     * @param log
     */
    public static void logInfo(Class clazz, @NonNull String log){
        // The empty tag here and the null tag in logError both go through UploadUtils.formatTag.
        // When that yields an empty string, the category is just the class name.
        logInfoWithTag(clazz, "", log);
    }

    /**
     * 可用前提 : init
     *
     * @param clazz
     * @param log
     */
    public static void logError(Class clazz, @NonNull String log){
        logErrorWithTag(clazz, null, log);
    }

    /**
     * 必须先执行 init(),完成后才能
     *
     * @param context
     * @param logExtraInfo
     */
    public static void init(Context context, IExtraLogInfo logExtraInfo){
        // Quick exit for repeat calls. If two threads pass this check together, compareAndSet
        // below still lets only one of them run the setup.
        if (isInitialized()){
            return;
        }
        if (initialized.compareAndSet(false,true)) {
            // The context and provider are stored before the appenders open, so an appender's open
            // can already read them through the getters.
            appContext = context;
            extraLogInfo = logExtraInfo;
            if (appenders != null && !appenders.isEmpty()) {
                //初始化所有 appender
                for (Appender appender : appenders) {
                    appender.open();
                }
            }
            UploadUtils.init();
        }
    }

    private static void dispatch(Appender appender, String priority, String clazzName, String msg){
        if (appender == null){
            return;
        }
        // Levels are matched case-insensitively against the configured names. A level that matches
        // neither name writes nothing to this appender.
        if (ConfigChecker.getNormalLevel().equalsIgnoreCase(priority)) {
            appender.writeInfo(priority, clazzName, msg);
        } else if (ConfigChecker.getErrorLevel().equalsIgnoreCase(priority)){
            appender.writeError(priority, clazzName, msg);
        }
    }

    private static void dispatchToFile(FileAppender fileAppender, String priority, String clazzName, String msg, boolean isThrowable){
        if (fileAppender == null){
            return;
        }
        if (ConfigChecker.getNormalLevel().equalsIgnoreCase(priority)) {
            fileAppender.appendInfo(priority, clazzName, msg, isThrowable);
        } else if (ConfigChecker.getErrorLevel().equalsIgnoreCase(priority)){
            fileAppender.appendError(priority, clazzName, msg, isThrowable);
        }
    }

    private static void log(String level, Class clazz, String tag, String log) {
        if (appenders == null || appenders.isEmpty()) {
            return;
        }

        if (TextUtils.isEmpty(log)) {
            return;
        }

        // True for Throwable and its subclasses. For example, logError(IOException.class, ...)
        // sends the file appender down its append path with the flag set.
        boolean isThrowable = Throwable.class.isAssignableFrom(clazz);
        //拼接成 清晰的 日志
        String methodName = UploadUtils.formatTag(tag);
        // Example: class com.a.B with a tag that formats to "load" gives a category formatted from
        // "com.a.B::load". An empty formatted tag leaves just "com.a.B".
        String realLog = UploadUtils.formatCategory(TextUtils.isEmpty(methodName) ? clazz.getName() : clazz.getName() + "::" + methodName);

        for (int i = 0; i < appenders.size(); i++) {
            // The console appender always goes through dispatch, so only the file appender ever
            // sees the throwable flag.
            if (isThrowable && appenders.get(i) instanceof FileAppender) {
                dispatchToFile((FileAppender)appenders.get(i), level, realLog, log, isThrowable);
            } else {
                dispatch(appenders.get(i), level, realLog, log);
            }
        }
    }

    /**
     * 已废弃，回调始终返回空列表
     *
     * @param callBack
     */
    @Deprecated
    public static void queryLogs(int count, final IQueryLogLisnter callBack) {
        // The callback runs on a new thread named CodeLogQueryLogs, not on the caller's thread.
        Jarvis.newThread("CodeLogQueryLogs", new Runnable() {
            @Override
            public void run() {
                if (callBack != null) {
                    callBack.onResult(new ArrayList<>());
                }
            }
        }).start();
    }

    public static IExtraLogInfo getExtraLogInfo() {
        return extraLogInfo;
    }

    /**
     * 初始化标记是否完成
     *
     * @return true : 初始化完成
     *         false : 初始化未完成
     */
    public static boolean isInitialized() {
        return initialized.get();
    }
}
