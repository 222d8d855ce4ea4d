/*
 * Reports why the previous run of the main process ended, using the platform's historical exit
 * records on Android R and later. uploadExitInfo reads the pid saved by the previous launch, saves
 * the current pid, and fetches the matching ApplicationExitInfo. It then reports that record
 * either at once or after an 8-second delay, uploading ANR or native-crash traces through
 * uploadExitTrace and, on the immediate path, optionally forwarding the record to
 * CrashReporterManager. When the FOOM check is enabled, the instance also listens for foreground
 * and background changes and stores pid-plus-state strings, which the next launch compares with
 * its old pid. saveLastPageInfo and the lazy loadLastInfo keep the last page track and resumed
 * activity in the same storage channel, and the values read from the previous run stay in memory
 * after they are overwritten.
 */
package com.meituan.metrics.exitinfo;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ApplicationExitInfo;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;

import com.meituan.android.cipstorage.CIPStorageCenter;
import com.meituan.android.common.metricx.Internal;
import com.meituan.android.common.metricx.helpers.AppBus;
import com.meituan.android.common.metricx.helpers.ContextProvider;
import com.meituan.android.common.metricx.task.ThreadManager;
import com.meituan.android.common.metricx.utils.Logger;
import com.meituan.android.common.metricx.utils.StoreUtils;
import com.meituan.android.common.metricx.utils.XLog;
import com.meituan.crashreporter.CrashReporterManager;
import com.meituan.metrics.Metrics;
import com.meituan.metrics.cache.MetricsCacheManager;
import com.meituan.metrics.common.GlobalKeeper;
import com.meituan.metrics.laggy.anr.AnrSLA;
import com.meituan.metrics.laggy.anr.MetricsAnrManager;
import com.meituan.metrics.model.ExitInfoEvent;
import com.meituan.shadowsong.mss.MssCompletedCallback;
import com.meituan.shadowsong.mss.UploadManager;
import com.sankuai.android.jarvis.Jarvis;
import com.sankuai.common.utils.FileUtils;
import com.sankuai.common.utils.IOUtils;
import com.sankuai.common.utils.ProcessUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class ExitInfoManager implements AppBus.OnBackgroundListener, AppBus.OnForegroundListener {

    private static final String TAG = "ExitInfoManager";
    /**
     * One storage channel holds the foreground/background state, the last page track and the last
     * resumed activity.
     */
    private static final String CIPS_CHANNEL = "CIPS_LAST_INFO";
    private static final String KEY_LAST_PAGE_TRACK = "last_page_track";
    private static final String KEY_LAST_RESUME_ACTIVITY = "last_resume_activity";
    private static final String KEY_LAST_STATE = "last_state";
    /**
     * Suffixes appended to the pid to form the stored state; for example, pid 1234 going to the
     * background stores "1234_0".
     */
    private static final String STATE_BACKGROUND = "_0";
    private static final String STATE_FOREGROUND = "_1";

    /**
     * Lazily created singleton; volatile so that threads passing the unsynchronized null check see
     * a fully constructed instance.
     */
    private static volatile ExitInfoManager sInstance;
    private CIPStorageCenter storageCenter;
    /**
     * KEY_LAST_STATE as read at startup, before this process's own listeners overwrite it, so it
     * describes the previous process.
     */
    private String lastState;
    /**
     * Captured once in the constructor and used as the prefix of every state string this process
     * writes.
     */
    private int pid = -1;

    private String lastPageTrack = "";

    private String lastResumeActivity = "";

    /**
     * Makes loadLastInfo read storage at most once per process.
     */
    private AtomicBoolean lastInfoLoaded = new AtomicBoolean(false);

    private ExitInfoManager() {
        // 在初始化时获取pid
        this.pid = android.os.Process.myPid();
    }

    public static ExitInfoManager getInstance() {
        if (sInstance == null) {
            synchronized (ExitInfoManager.class) {
                if (sInstance == null) {
                    sInstance = new ExitInfoManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Opens the channel on first use; later calls reuse the same instance.
     */
    private CIPStorageCenter getStorageCenter() {
        if (storageCenter == null) {
            storageCenter = CIPStorageCenter.instance(ContextProvider.getInstance().getContext(), CIPS_CHANNEL, 2);
        }
        return storageCenter;
    }

    @Override
    public void onBackground() {
        // Each transition overwrites the single stored value, so only the last state before the
        // process dies reaches the next launch.
        getStorageCenter().setString(KEY_LAST_STATE, pid + STATE_BACKGROUND);
    }

    @Override
    public void onForeground() {
        getStorageCenter().setString(KEY_LAST_STATE, pid + STATE_FOREGROUND);
    }

    /**
     * 判断是否需要上报至 CrashReporter
     *
     * @return 是否需要上报
     */
    @RequiresApi(api = Build.VERSION_CODES.R)
    private boolean shouldReportToCrashReporter(ApplicationExitInfo exitInfo) {
        // Reasons not listed here, including ANR and Java or native crashes, fall through to
        // default and are not forwarded.
        switch (exitInfo.getReason()) {
            case ApplicationExitInfo.REASON_LOW_MEMORY:
            case ApplicationExitInfo.REASON_INITIALIZATION_FAILURE:
            case ApplicationExitInfo.REASON_EXCESSIVE_RESOURCE_USAGE:
            case ApplicationExitInfo.REASON_DEPENDENCY_DIED:
                return true;
            case ApplicationExitInfo.REASON_UNKNOWN:
                // 剔除华为系统误杀问题，该问题返回 REASON_UNKNOWN + iAwareF[AdvancedKiller](prelaunched)
                return !(Build.BRAND.toUpperCase().contains("HUAWEI") && exitInfo.getDescription() != null
                        && exitInfo.getDescription().contains("iAwareF[AdvancedKiller](prelaunched)"));
            case ApplicationExitInfo.REASON_SIGNALED:
                // 华为机型的 SIGNALED 不上报
                return !Build.BRAND.toUpperCase().contains("HUAWEI");

            case ApplicationExitInfo.REASON_OTHER:
                // A missing or empty description is always forwarded, because the brand filters
                // below need text to match.
                if (TextUtils.isEmpty(exitInfo.getDescription())) {
                    return true;
                }

                if (exitInfo.getDescription().contains("REQUEST_INSTALL_PACKAGES changed.")) {
                    // 更改下载应用权限，导致进程被杀
                    return false;
                }

                // On two specific brands, descriptions that are recognised as system-side stops
                // are dropped; every other brand is forwarded.
                String brand = Build.BRAND.toUpperCase();
                if (brand.contains("HUAWEI")) {
                    return !exitInfo.getDescription().startsWith("empty for");
                } else if (brand.contains("OPPO")) {
                    // The message embeds the current process name; for example, process "com.x"
                    // gives "stop com.x due to from pid".
                    return !exitInfo.getDescription()
                            .contains(String.format("stop %s due to from pid", ProcessUtils.getCurrentProcessName(ContextProvider.getInstance().getContext())));
                }
                return true;
            default:
                return false;
        }
    }

    private void loadLastInfo() {
        // compareAndSet lets only the first caller read storage; keys that were never written come
        // back as "nil".
        if (lastInfoLoaded.compareAndSet(false, true)) {
            CIPStorageCenter center = CIPStorageCenter.instance(ContextProvider.getInstance().getContext(), CIPS_CHANNEL, 2);
            lastPageTrack = center.getString(KEY_LAST_PAGE_TRACK, "nil");
            lastResumeActivity = center.getString(KEY_LAST_RESUME_ACTIVITY, "nil");
        }
    }

    public String getLastPageTrack() {
        loadLastInfo();
        return lastPageTrack;
    }

    public String getLastResumeActivity() {
        loadLastInfo();
        // Unlike getLastPageTrack, an empty stored activity is also mapped to "nil".
        return TextUtils.isEmpty(lastResumeActivity) ? "nil" : lastResumeActivity;
    }

    @RequiresApi(api = Build.VERSION_CODES.R)
    private void reportExitInfo(final ApplicationExitInfo exitInfo) {
        String traceFileUrl = null;
        final int reason = exitInfo.getReason();
        // Traces are only fetched for ANR and native crashes, and ANR records are also handed to
        // MetricsAnrManager.
        if (reason == ApplicationExitInfo.REASON_ANR || reason == ApplicationExitInfo.REASON_CRASH_NATIVE) {
            traceFileUrl = uploadExitTrace(exitInfo);
            if (exitInfo.getReason() == ApplicationExitInfo.REASON_ANR) {
                MetricsAnrManager.getInstance().handleExitInfo(exitInfo);
            }
        }
        // traceFileUrl stays null for other reasons, or when the record has no trace stream.
        MetricsCacheManager.getInstance().handleEvent(new ExitInfoEvent(exitInfo, traceFileUrl));

        // Signals that exit-info handling finished; on the delayed path this happens about 8
        // seconds after startup.
        AnrSLA.getInstance().onExitInfoChecked();
        Logger.getLogger().debug("report ExitInfoEvent. Exit reason: " + exitInfo.getReason());
    }

    /**
     * 获取 ActivityManager 中当前进程的 ApplicationExitInfo 信息
     */
    public ApplicationExitInfo getExitInfo(Context context, int pid, int maxNum) {
        if (context == null) {
            return null;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            try {
                ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                List<ApplicationExitInfo> infoList = activityManager.getHistoricalProcessExitReasons(context.getPackageName(), pid, maxNum);
                if (infoList.isEmpty()) {
                    XLog.logDebug(TAG, "infoList is empty");
                    return null;
                }
                String processName = ProcessUtils.getCurrentProcessName(context);
                for (ApplicationExitInfo exitInfo : infoList) {
                    if (TextUtils.equals(processName, exitInfo.getProcessName())) {
                        GlobalKeeper.putExitInfo(pid, exitInfo);
                        return exitInfo;
                    }
                }
            } catch (Throwable e) {
                XLog.logError(TAG, e.getMessage());
            }
        }
        return null;
    }

    public void saveLastPageInfo(String pageTrack, String resumeActivity) {
        Context context = ContextProvider.getInstance().getContext();
        // Only the main process persists page info, matching uploadExitInfo, which also runs only
        // there.
        if (!ProcessUtils.isMainProcess(context)) {
            return;
        }
        // Loads the previous run's values into memory before they are overwritten, so the getters
        // keep returning the previous run's data.
        loadLastInfo();
        // The pid is appended to the track; for example, track "Home" in pid 1234 is stored as
        // "Home_pid[1234]".
        String pid = "_pid[" + android.os.Process.myPid() + "]";
        CIPStorageCenter center = CIPStorageCenter.instance(context, CIPS_CHANNEL, 2);
        center.setString(KEY_LAST_PAGE_TRACK, pageTrack + pid);
        center.setString(KEY_LAST_RESUME_ACTIVITY, resumeActivity);
    }

    /**
     * 上传上次进程的 exit info
     */
    @SuppressLint("WrongConstant")
    public void uploadExitInfo(final Context context) {
        // Exit info is read and reported only from the main process.
        if (!ProcessUtils.isMainProcess(context)) {
            return;
        }
        boolean hasUploaded = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            try {
                final boolean checkFOOM = Metrics.getInstance().getConfig().needCheckFOOM();
                if (checkFOOM) {
                    // Read before the listeners are registered, so the value still belongs to the
                    // previous run.
                    lastState = getStorageCenter().getString(KEY_LAST_STATE, "");
                    AppBus.getInstance().registerBackgroundListener(this);
                    AppBus.getInstance().registerForegroundListener(this);
                }
                // The previous pid lives in its own channel and is replaced with the current pid
                // before the query.
                CIPStorageCenter center1 = CIPStorageCenter.instance(context, "metrics_exit_info", 2);
                // 0 means no pid has been saved yet, which is the case on the first launch.
                final int oldPid = center1.getInteger("KEY_PID", 0);
                int currentPid = android.os.Process.myPid();
                // 记录新的进程pid
                center1.setInteger("KEY_PID", currentPid);
                // 首次启动最多查询10条
                int maxNum = (oldPid == 0) ? 10 : 1;
                ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                // A pid of 0 asks the system for records of any process, up to 10; otherwise only
                // the old pid's latest record is requested.
                List<ApplicationExitInfo> infoList = activityManager.getHistoricalProcessExitReasons(context.getPackageName(), oldPid, maxNum);
                if (infoList.isEmpty()) {
                    // With no records the check is marked done here, and TrimMemRecorder is not
                    // run.
                    AnrSLA.getInstance().onExitInfoChecked();
                    return;
                }
                String processName = ProcessUtils.getCurrentProcessName(context);
                for (ApplicationExitInfo exitInfo : infoList) {
                    // 只处理当前进程的信息
                    if (!TextUtils.equals(processName, exitInfo.getProcessName())) {
                        continue;
                    }
                    GlobalKeeper.putExitInfo(oldPid, exitInfo);
                    // True unless the stored state is exactly oldPid followed by the background
                    // suffix.
                    boolean pidInFront = isLastNotInBackground(oldPid);

                    // && binds tighter than ||, so delay happens when (checkFOOM and the previous
                    // process was in the background), or the process was not at foreground
                    // importance, or the user requested or stopped it; for example, checkFOOM on
                    // with lastState "1234_0" and oldPid 1234 delays. The delayed path never
                    // forwards the record to CrashReporterManager.
                    if (checkFOOM && !pidInFront || exitInfo.getImportance() != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                            || exitInfo.getReason() == ApplicationExitInfo.REASON_USER_REQUESTED || exitInfo.getReason() == ApplicationExitInfo.REASON_USER_STOPPED) {
                        // 延迟上报
                        reportExitInfoDelayed(exitInfo);
                    } else {
                        // 上报exit info
                        reportExitInfo(exitInfo);
                        // 按策略上报至 CrashReporter
                        if (shouldReportToCrashReporter(exitInfo)) {
                            CrashReporterManager.getInstance().reportExitInfo(exitInfo);
                        }
                    }
                    XLog.logDebugFormat(TAG, "checkFOOM:%b, last not in background:%b", checkFOOM, pidInFront);
                    // Set for both paths, so the final onExitInfoChecked is skipped;
                    // reportExitInfo makes that call instead.
                    hasUploaded = true;
                    // 只处理第一条匹配的记录
                    break;
                }

                // Runs after the loop whether or not a record matched, but not after the early
                // return or an exception.
                TrimMemRecorder.getInstance().report(context);
            } catch (Throwable e) {
                Logger.getLogger().error(TAG, "uploadExitInfo failed: ", e);
            }
        }
        // Covers Android below R, records for other processes only, and exceptions thrown before a
        // match.
        if (!hasUploaded) {
            AnrSLA.getInstance().onExitInfoChecked();
        }
    }

    /**
     * 上传 exit trace 文件
     *
     * @return trace url
     */
    @RequiresApi(api = Build.VERSION_CODES.R)
    public String uploadExitTrace(final ApplicationExitInfo exitInfo) {
        String path = null;
        try {
            InputStream inputStream = exitInfo.getTraceInputStream();
            if (inputStream != null) {
                String name = "exitTrace_" + Internal.getInstance().getUuid() + "_" + System.currentTimeMillis();
                // Native-crash traces keep no extension, while ANR traces get ".txt".
                if (exitInfo.getReason() != ApplicationExitInfo.REASON_CRASH_NATIVE) {
                    name += ".txt";
                }
                // The URL ends with the same name used for the local copy, so the returned link
                // points at the file the upload produces.
                path = "https://s3plus.example/v1/mss_BUCKET_PLACEHOLDER/simple-perf/" + name;
                Logger.getLogger().log("Exit Trace url", path);

                final String fileName = name;
                final InputStream traceStream = inputStream;
                Jarvis.obtainExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        BufferedInputStream inputStream = null;
                        BufferedOutputStream outputStream = null;
                        try {
                            // Traces are staged in an "exitTrace" folder under the store
                            // directory, which is created if it is missing.
                            File exitTraceDir = new File(StoreUtils.getStoreDir(ContextProvider.getInstance().getContext(), "exitTrace").getAbsolutePath());
                            if (!exitTraceDir.exists()) {
                                exitTraceDir.mkdirs();
                            }
                            final File traceFile = new File(exitTraceDir, fileName);
                            inputStream = new BufferedInputStream(traceStream);
                            outputStream = new BufferedOutputStream(new FileOutputStream(traceFile));

                            byte[] byteArray = new byte[8192];
                            int byteCount = 0;
                            // Copies in 8 KB chunks until read reports end of stream.
                            while ((byteCount = inputStream.read(byteArray)) > 0) {
                                outputStream.write(byteArray, 0, byteCount);
                            }
                            outputStream.flush();

                            // The local copy is deleted only after a successful upload; on failure
                            // it stays in the exitTrace folder.
                            UploadManager.getInstance().upload(traceFile, new MssCompletedCallback() {
                                @Override
                                public void onSuccess() {
                                    Logger.getLogger().debug("Exit Trace Upload Success");
                                    FileUtils.deleteFile(traceFile.getAbsolutePath());
                                }

                                @Override
                                public void onFailure() {
                                    Logger.getLogger().error("Exit Trace Upload Failed");
                                }
                            });
                        } catch (Throwable t) {
                            Logger.getLogger().error(TAG, "copy exit trace failed: ", t);
                        } finally {
                            // Closing the buffered wrapper also closes the trace stream obtained
                            // from the exit record.
                            IOUtils.closeQuietly(inputStream);
                            IOUtils.closeQuietly(outputStream);
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return path;
    }

    /**
     * 通过CIPStorage判断上次进程是否不在后台
     */
    private boolean isLastNotInBackground(int oldPid) {
        // For example, lastState "1234_0" with oldPid 1234 gives false; "1234_1", an empty value,
        // or another pid's state gives true.
        return !(oldPid + STATE_BACKGROUND).equals(lastState);
    }

    @RequiresApi(api = Build.VERSION_CODES.R)
    private void reportExitInfoDelayed(final ApplicationExitInfo exitInfo) {
        // Runs reportExitInfo on ThreadManager after 8000 ms instead of on the calling thread.
        ThreadManager.getInstance().executeDelayed(new Runnable() {
            @Override
            public void run() {
                reportExitInfo(exitInfo);
            }
        }, 8000L);
    }

    @SuppressLint("SwitchIntDef")
    public String getReasonName(int reason) {
        // Below R the reason constants are not available, so every value maps to "unknown"; so do
        // reasons not listed in the switch.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            return "unknown";
        }
        switch (reason) {
            case ApplicationExitInfo.REASON_EXIT_SELF:
                return "exit_self";
            case ApplicationExitInfo.REASON_SIGNALED:
                return "signaled";
            case ApplicationExitInfo.REASON_LOW_MEMORY:
                return "low_memory";
            case ApplicationExitInfo.REASON_CRASH:
                return "reason_crash";
            case ApplicationExitInfo.REASON_CRASH_NATIVE:
                return "crash_native";
            case ApplicationExitInfo.REASON_ANR:
                return "anr";
            case ApplicationExitInfo.REASON_INITIALIZATION_FAILURE:
                return "initialization_failure";
            case ApplicationExitInfo.REASON_PERMISSION_CHANGE:
                return "permission_change";
            case ApplicationExitInfo.REASON_EXCESSIVE_RESOURCE_USAGE:
                return "excessive_resource_usage";
            case ApplicationExitInfo.REASON_USER_REQUESTED:
                return "user_requested";
            case ApplicationExitInfo.REASON_USER_STOPPED:
                return "user_stopped";
            case ApplicationExitInfo.REASON_DEPENDENCY_DIED:
                return "dependency_died";
            case ApplicationExitInfo.REASON_OTHER:
                return "other";
        }
        return "unknown";
    }
}
