/*
 * Installs itself as the process-wide default uncaught-exception handler. On the first uncaught
 * throwable it writes a crash report, then passes the throwable on to the handler that was
 * installed before it. The report goes to a crash file: a header plus the stack trace, followed,
 * when config.dumpDetailInfo is set, by process, device, memory, logcat and thread details. A
 * separate stage file collects the names of the steps reached so far. Only the first thread past
 * the compare-and-set writes; later ones sleep-poll until firstWriteCompleted turns true. init
 * must run before any crash, since writeCrashFile reads the config and context stored there.
 */
package com.meituan.snare;

import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.meituan.android.common.metricx.Internal;
import com.meituan.android.common.metricx.helpers.AppBus;
import com.meituan.android.common.metricx.helpers.UserActionsProvider;
import com.meituan.android.common.metricx.koom.Koom;
import com.meituan.android.common.metricx.utils.LogcatUtil;
import com.meituan.android.common.metricx.utils.WebViewUtils;
import com.meituan.android.common.metricx.utils.XLog;
import com.meituan.crashreporter.CrashReporter;
import com.meituan.crashreporter.CrashReporterManager;
import com.meituan.metrics.Metrics;
import com.meituan.metrics.util.DeviceUtil;
import com.sankuai.common.utils.ProcessUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.util.Date;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

class JavaCrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "Metrics.JavaCrashHandler";
    private static final String STATE_FOREGROUND = "onForeground";
    private static final String STATE_BACKGROUND = "onBackground";
    private static final String STAGE_FILE_CREATE = "File Create";
    private static final String STAGE_FILE_INIT = "File init";
    private static final String STAGE_BASE_INFO = "Base info";
    private static final String STAGE_MAIN_THREAD_STACK = "Main thread stack trace";
    private static final String STAGE_OOM = "OOM";
    private static final String STAGE_LOGCAT = "Logcat";
    private static final String STAGE_OTHER_INFO = "Other info";
    private static final String STAGE_EXTRA_INFO = "Extra Info";
    private final static JavaCrashHandler INSTANCE = new JavaCrashHandler();
    private Thread.UncaughtExceptionHandler defaultHandler = null;
    private Context context;
    private SnareConfig config;

    /**
     * Starts true and is never reset here, so the compareAndSet in uncaughtException lets exactly
     * one thread claim the right to write the report.
     */
    static final AtomicBoolean firstThreadEntered = new AtomicBoolean(true);
    /**
     * Set at the very end of writeCrashFile; volatile so that threads polling in uncaughtException
     * see the change.
     */
    static volatile boolean firstWriteCompleted = false;
    /**
     * Name of the last step reached, shared by all calls; each writeCurrentStage appends it as a
     * line, so the stage file's last line shows how far writing got.
     */
    private static String currentStage = "";

    private JavaCrashHandler() {
    }

    /**
     * Builds the crash text, writes it and any optional details to the crash file, and records
     * progress in the stage file. It then reports the crash whether or not writing succeeded.
     */
    private void writeCrashFile(Thread t, Throwable th) {
        XLog.logDebug(TAG, "first thread start crash");

        System.out.println("Crash GUID: " + FileManager.getInstance().getCrashUuid("Java-crash"));
        Date time = new Date();
        final String errFilePath = FileManager.getInstance().getStageFilePath("Java-crash");
        RandomAccessFile raStage = null;
        try {
            // Mode rws makes each write reach storage synchronously, so partial output survives if
            // the process dies mid-write. If opening fails, raStage stays null and
            // writeCurrentStage does nothing.
            raStage = new RandomAccessFile(new File(errFilePath), "rws");
        } catch (Throwable ignored) {
        }
        currentStage = STAGE_FILE_CREATE;
        writeCurrentStage(raStage);

        final String filePath = FileManager.getInstance().getCrashFilePath("Java-crash");
        File file = new File(filePath);
        String crashMessage = null;
        // A StackOverflowError trace is cut to the first 50 frames and the last up to 50, with a
        // marker between. Example: 1024 frames gives frames 0–49, the marker, then 974–1023. 70
        // frames gives 0–49, the marker, then 50–69. 30 frames gives all 30 and the marker with no
        // tail.
        if (!(th instanceof StackOverflowError)) {
            StringWriter stringWriter = new StringWriter();
            PrintWriter printWriter = new PrintWriter(stringWriter);
            th.printStackTrace(printWriter);
            crashMessage = stringWriter.toString();
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append(th.toString()).append("\n");
            StackTraceElement[] trace = th.getStackTrace();
            int n = Math.min(trace.length, 50);
            for (int j = 0; j < n; j++) {
                sb.append("    at ").append(trace[j].toString()).append("\n");
            }
            sb.append("====== omit intermediate stacktrace =====\n");
            // m counts only frames not already printed, so head and tail never overlap.
            int m = Math.min(trace.length - n, 50);
            for (int k = trace.length - m; k < trace.length; k++) {
                sb.append("    at ").append(trace[k].toString()).append("\n");
            }
            crashMessage = sb.toString();
        }

        boolean writeCompleted = false;

        RandomAccessFile ra = null;
        try {
            // The tombstone header and trace are written before anything else, so they exist even
            // if gathering details later throws.
            ra = new RandomAccessFile(file, "rws");
            ra.write("****************Tombstone****************".getBytes("UTF-8"));
            ra.write("\n".getBytes("UTF-8"));
            ra.write(crashMessage.getBytes("UTF-8"));
            // the stack trace is on disk; later failures still count as written
            writeCompleted = true;
            StderrWatchDog.getInstance().notifyCrash();
            currentStage = STAGE_FILE_INIT;
            // Everything in this block is optional detail. An exception anywhere in it jumps to
            // the catch below, leaving the rest unwritten but the trace intact.
            if (config.dumpDetailInfo) {
                ra.write("--- --- --- --- --- --- --- --- --- --- --- --- --- --- --- ---".getBytes("UTF-8"));
                ra.write("\n".getBytes("UTF-8"));

                int pid = android.os.Process.myPid();

                int tid = android.os.Process.myTid();
                String threadName = t.getName();

                String crashTime = Snare.getInstance().dateFormat.format(time);

                String appState = AppBus.getInstance().isForeground() ? STATE_FOREGROUND : STATE_BACKGROUND;

                // Each pair is written as a key line followed by a value line.
                writeKeyValue(ra, "Crash type", "java");
                writeKeyValue(ra, "Crash UUID", FileManager.getInstance().getCrashUuid("Java-crash"));
                writeKeyValue(ra, "Start time", Snare.getInstance().startTime);
                writeKeyValue(ra, "Crash time", crashTime);
                writeObjectValue(ra, "Pid", pid);
                writeKeyValue(ra, "Process name", config.processName);
                writeObjectValue(ra, "Tid", tid);
                writeKeyValue(ra, "Thread name", threadName);
                writeKeyValue(ra, "App version", Internal.getAppEnvironment().getAppVersion());
                writeKeyValue(ra, "processABI", NativeCrashHandler.aarch());
                writeKeyValue(ra, "dfpid", CrashReporterManager.getInstance().getDfpId());
                writeKeyValue(ra, "maxMemApp", DeviceUtil.getMaxMemoryApp(context));
                writeKeyValue(ra, "totalMemPhone", DeviceUtil.getTotalMemoryPhone(context));
                writeKeyValue(ra, "totalMemApp", DeviceUtil.getTotalMemoryApp(context));
                writeKeyValue(ra, "App state", appState);

                writeKeyValue(ra, "Chrome version", WebViewUtils.getWebViewVersion(context));
                writeKeyValue(ra, "WebView PackageName", WebViewUtils.getWebViewName(context));
                writeKeyValue(ra, "APK Hash", config.getApkHash());

                writeObjectValue(ra, "Rooted", DeviceUtil.isRooted());
                writeObjectValue(ra, "API level", Build.VERSION.SDK_INT);
                writeKeyValue(ra, "OS version", Build.VERSION.RELEASE);
                writeKeyValue(ra, "ABI list", DeviceUtil.getAbiList());
                writeKeyValue(ra, "Manufacturer", Build.MANUFACTURER);
                writeKeyValue(ra, "Brand", Build.BRAND);
                writeKeyValue(ra, "Model", Build.MODEL);
                writeKeyValue(ra, "Build fingerprint", Build.FINGERPRINT);

                writeKeyValue(ra, "MRN JS Details", Utils.formatMrnJsDetails(Metrics.getInstance().getMrnInfo()));
                if (!CrashReporter.is64Bit) {
                    writeKeyValue(ra, "OOMPage", UserActionsProvider.getInstance().getOomPage());
                }
                writeObjectValue(ra, "appLaunched", UserActionsProvider.getInstance().isAppLaunched());
                currentStage = STAGE_BASE_INFO;
                writeCurrentStage(raStage);

                // The heap-dump steps run only when the throwable or its direct cause is an
                // OutOfMemoryError; deeper causes are not checked.
                if (th instanceof OutOfMemoryError || th.getCause() instanceof OutOfMemoryError) {
                    if (Koom.getInstance().getEnable()) {
                        Koom.getInstance().createHprofFileName();
                    }
                    writeKeyValue(ra, "HprofFile", Koom.getInstance().getHprofResult());
                    Koom.getInstance().dumpHprofData("crash");
                    currentStage = STAGE_OOM;
                    writeCurrentStage(raStage);
                }

                // The main thread's stack is added only when another thread crashed, since the
                // crashing thread's own trace is already in the report.
                final Thread mainThread = Looper.getMainLooper().getThread();

                // 保存UI线程的调用栈
                if (t.getId() != mainThread.getId()) {
                    StringBuilder stackTrace = new StringBuilder();
                    for (StackTraceElement element : mainThread.getStackTrace()) {
                        stackTrace.append("    at ").append(element.toString()).append("\n");
                    }
                    ra.write("Main thread".getBytes("UTF-8"));
                    ra.write("\n".getBytes("UTF-8"));
                    ra.write(stackTrace.toString().getBytes("UTF-8"));
                    ra.write("\n".getBytes("UTF-8"));
                }
                currentStage = STAGE_MAIN_THREAD_STACK;
                writeCurrentStage(raStage);

                // write memory map
                if (!ProcessUtils.is64Bit() && (th instanceof OutOfMemoryError || th.getCause() instanceof OutOfMemoryError)) {
                    ra.write("Memory map".getBytes("UTF-8"));
                    ra.write("\n".getBytes("UTF-8"));
                    FileInputStream is = null;
                    try {
                        is = new FileInputStream("/proc/" + pid + "/maps");
                        byte[] buffer = new byte[1024];
                        int count = 0;
                        while ((count = is.read(buffer)) > 0) {
                            ra.write(buffer, 0, count);
                        }
                    } catch (IOException e) {
                        ra.write("IOException".getBytes("UTF-8"));
                    } finally {
                        if (is != null) {
                            is.close();
                        }
                        ra.write("\n".getBytes("UTF-8"));
                        currentStage = STAGE_OOM;
                    }
                }
                // 保存Logcat记录
                if (config.logcatLines > 0) {
                    writeKeyValue(ra, "Logcat", LogcatUtil.dumpLogcat(pid, config.logcatLines));
                }
                // From here on, stage changes are not written at once; the final value reaches the
                // stage file through the finally block.
                currentStage = STAGE_LOGCAT;

                writeKeyValue(ra, "Memory info", Utils.getMemoryInfo(pid));
                if (config.dumpFdInfo) {
                    writeKeyValue(ra, "FD info", Utils.getFdInfo(pid));
                }
                if (config.dumpOtherThreads) {
                    writeKeyValue(ra, "Other threads", Utils.getOtherThreadsInfo(t, config.otherThreadsFilter));
                }
                currentStage = STAGE_OTHER_INFO;

                ra.write("--- --- --- --- --- --- --- --- --- --- --- --- --- --- --- ---".getBytes("UTF-8"));
                ra.write("\n".getBytes("UTF-8"));
                ra.write(Snare.getInstance().getExtraInfo(crashMessage, true).getBytes("UTF-8"));
                currentStage = STAGE_EXTRA_INFO;
            }
        } catch (Throwable throwable) {
            // Any failure while writing is appended to the crash file under Catch Throwable; a
            // second failure there is ignored.
            if (ra != null) {
                try {
                    writeKeyValue(ra, "Catch Throwable", throwable.toString());
                } catch (Throwable ignored) {
                }
            }
            XLog.logErrorWithThrowable(TAG, "java handleException crash when write file", throwable);
        } finally {
            // Records the last stage reached, including when the detail block threw, before both
            // files are closed.
            writeCurrentStage(raStage);
            if (ra != null) {
                try {
                    ra.close();
                } catch (Exception ignored) {
                }
            }
            if (raStage != null) {
                try {
                    raStage.close();
                } catch (Throwable ignored) {
                }
            }
        }

        // Reporting runs even when writing failed; writeCompleted tells it whether at least the
        // trace reached the file. Setting firstWriteCompleted afterwards releases the threads
        // waiting in uncaughtException.
        Snare.getInstance().reportCrash(crashMessage, writeCompleted, true);
        XLog.logDebug(TAG, "first thread write completed");
        firstWriteCompleted = true;
    }

    /**
     * Key and value go on separate lines in UTF-8, and a null value becomes the text null.
     */
    private void writeKeyValue(RandomAccessFile ra, String key, String value) throws Throwable {
        ra.write(key.getBytes("UTF-8"));
        ra.write("\n".getBytes("UTF-8"));
        ra.write((value == null ? "null" : value).getBytes("UTF-8"));
        ra.write("\n".getBytes("UTF-8"));
    }

    /**
     * Appends the current stage name as a new line. It does nothing without a stage file and
     * swallows write errors, so tracking progress cannot interrupt the crash write.
     */
    private void writeCurrentStage(@Nullable final RandomAccessFile raStage) {
        if (raStage == null) {
            return;
        }
        try {
            raStage.write(currentStage.getBytes("UTF-8"));
            raStage.write("\n".getBytes("UTF-8"));
        } catch (Exception ignored) {
        }
    }

    /**
     * Context and config are replaced on every call. The handler chain is changed only while
     * defaultHandler is still null: the previous default is stored so it can be called after a
     * report.
     */
    void init(Context context, SnareConfig config) {
        this.context = context;
        this.config = config;
        Thread.UncaughtExceptionHandler exceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        if (defaultHandler == null) {
            defaultHandler = exceptionHandler;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        try {
            if (TextUtils.equals(t.getName(), "FinalizerWatchdogDaemon") && e instanceof TimeoutException && CrashReporter.getInstance().getConfig().isIgnoreFinalizeTimeoutException()) {
                XLog.logInfo(TAG, "ignore FinalizerWatchdogDaemon timeout exception");
                return;
            }

            if (firstThreadEntered.compareAndSet(true, false)) {
                writeCrashFile(t, e);
            } else {
                XLog.logDebug(TAG, "second thread start crash");
                while (!firstWriteCompleted) {
                    XLog.logDebug(TAG, "wait first thread write complete, second crashInfo: " + e.getMessage());
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException interruptedException) {
                        interruptedException.printStackTrace();
                    }
                }
            }
        } catch (Throwable throwable) {
            XLog.logErrorWithThrowable(TAG, "exception when handleException", throwable);
        }

        if (defaultHandler != null) {
            defaultHandler.uncaughtException(t, e);
        }
    }

    static JavaCrashHandler getInstance() {
        return INSTANCE;
    }

    /**
     * String concatenation turns primitives, booleans and null into text before writeKeyValue.
     */
    private void writeObjectValue(RandomAccessFile ra, String key, Object value) throws Throwable {
        writeKeyValue(ra, key, "" + value);
    }
}
