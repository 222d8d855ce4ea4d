/*
 * Static entry point for writing log entries and requesting log-file uploads, plus numeric log
 * type codes and legacy callback hooks. After a one-time init, each write and upload call checks
 * ConstantConfig.isSupportLoopSharding() and forwards to either LoganReporter or UploadManager2
 * with the same arguments. The w overloads narrow down to one package-private w that fills in send
 * type 1, no tag and the current time, then filters out rejected types. The public s overloads all
 * reach sendImpl. Shared state is static: application context, app id, debug and beta flags and
 * the init guard.
 */
package com.dianping.networklog;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.dianping.networklog.monitor.LoganReporter;
import com.dianping.networklog.upload.UploadManager2;
import com.dianping.networklog.util.DeviceInfo2;
import com.dianping.networklog.util.LogUtils2;
import com.dianping.networklog.util.LoganSpaceState;
import com.dianping.networklog.util.LoganTimeUtils;

import dianping.com.nvlinker.NVLinker;

import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 日志模块
 */
public class Logan {
    /**
     * Upload action codes; SEND_LOGAN_ACTION is the default action of the s overloads and also the
     * type of the startup line that init writes.
     */
    public static final int SEND_LOGAN_ACTION = 1;

    public static final int SEND_LOGAN_PUSH = 2;

    public static final int SEND_LOGAN_DIAGNOSE = 3;

    static final int LOGAN_NORMAL = 1;
    /**
     * 堆栈方式
     */
    static final int LOGAN_CallStack = 2;
    /**
     * 快照方式
     */
    static final int LOGAN_SNAPSHOT = 3;

    /**
     * 内部日志
     */
    @Deprecated
    public static final int INNER_LOG = 1;
    /**
     * 行为日志
     */
    public static final int ACTION_LOG = 2;
    /**
     * 代码日志
     */
    public static final int CODE_LOG = 3;

    public static final int CAT_LOG = 5;

    public static final int SHARK_LOG = 4;
    /**
     * Push日志
     */
    public static final int PUSH_LOG = 6;

    public static final int CRASH_LOG = 7;

    public static final int LingXi_LOG = 8;

    public static final int FATCAT_LOG = 9;


    public static final int LUBAN_LOG = 12;

    public static final int SANDBOX_LOG = 13;

    public static final int H5_LOG = 14;

    public static final int OWL_LOG = 15;

    public static final int REDUX = 16;

    public static final int VUEX = 17;

    public static final int CRASH_MAOYAN_LOG = 18;

    public static final int DXSDK_LOG = 20;

    public static final int XXLY_CRASH_LOG = 21;


    /**
     * Zaku日志
     */
    public static final int ZAKU_LOG = 22;

    /**
     * 自定义Event日志
     */
    public static final int LoganTypeEvent = 23;

    /**
     * 自定义事务日志
     */
    public static final int LoganTypeTransaction = 24;

    public final static int ARCHER = 25;

    public final static int USERINTERACTION_LOG = 26;

    public final static int MIDAS_LOG = 27;

    /**
     * bbox日志
     */
    public final static int BBOX_LOG = 28;

    public final static int OVERWATCH_LOG = 29;

    public final static int MT_H5_GAME = 30;

    public final static int H5_TRACKER = 31;

    public static final int MMP_LOG = 32;

    public static final int MRN_LOG = 33;

    public static final int MTFLUTTER_LOG = 34;

    public static final int KNB = 35;

    public static final int MRN_BIZ_LOG = 36;

    public static final int H5_HOTDOG = 37;

    public static final int MT_GAME = 38;
    public static final int ROUTER_LOG = 39;
    public static final int MT_LIVE_LOG = 40;

    /**
     * STREAMMONITOR, SHARKPUSH and STARMAN fill the gaps at 10, 11 and 19, so a new type code must
     * not reuse any value declared above.
     */
    public static final int STREAMMONITOR_LOG = 10;

    public static final int SHARKPUSH_LOG = 11;

    public final static int STARMAN_LOG = 19;

    /**
     * Changed only through setInitEnd in this class; volatile so a value set on one thread is seen
     * by others.
     */
    static volatile boolean initEnd = false;
    private static Context mContext;
    static boolean debug = false;
    static boolean beta = false;
    @Deprecated
    @VisibleForTesting
    public static String buildId;

    /**
     * Stays -1 until an init call gets past the guard; getAppId returns it as is.
     */
    static int appid = -1;

    /**
     * Read by disallowInit, where only app id 10 depends on it.
     */
    static volatile boolean allowInit = false;

    /**
     * Keys of the JSON object built by logEvent: d holds the event label and f the metrics.
     */
    private static final String DESC_KEY = "d";
    private static final String FIELDS_KEY = "f";

    @Deprecated
    public static void setBuildId(String buildId) {
        Logan.buildId = buildId;
    }

    @Deprecated
    public static void setInitEnd(boolean initEnd) {
        Logan.initEnd = initEnd;
    }

    @Deprecated
    @VisibleForTesting
    public static void setContext(Context mContext) {
        Logan.mContext = mContext;
    }

    public static boolean getDebug() {
        return debug;
    }

    /**
     * Logan Debug Mode
     *
     */
    public static void setDebug(boolean debug) {
        Logan.debug = debug;
    }

    /**
     * Logan Beta Mode
     *
     */
    public static void setBeta(boolean beta) {
        Logan.beta = beta;
    }

    /**
     * 内部方法，默认支持增量上传
     *
     * @return 已经打开的返回true
     */
    @Deprecated
    public static boolean isEnableIncrementalUpload() {
        return true;
    }

    /**
     * 内部方法，业务方调用无效
     *
     * @return 默认增量上传是打开的，返回true
     */
    @Deprecated
    public static boolean setEnableIncrementalUploadByDefault(boolean enable) {
        return true;
    }

    public static boolean getBeta() {
        return beta;
    }


    public static Context getContext() {
        return mContext;
    }

    /**
     * 判断当前version是否支持采样方法
     *
     * @return 当前version支持采样方法返回true
     */
    @Deprecated
    public static boolean getBabelSpEnable() {
        return false;
    }

    /**
     * 获取采样比例
     *
     * @return [0, 1]范围内的实数表示采样比例，小于0表示本版本忽略采样策略
     */
    @Deprecated
    public static double getBabelMonitorLogTypeRate() {
        return 0;
    }

    /**
     * 获取采样时间戳
     *
     * @return long类型时间戳表示采样时间，小于0表示本版本忽略采样策略
     */
    @Deprecated
    public static long getSpEnableTimeInterval() {
        return -1;
    }

    /**
     * Does nothing, without any message, if NVLinker is not yet initialised, so NVLinker must be
     * set up first. The initStarted compare-and-set is shared with the five-argument init, so only
     * the first call of either that reaches it sets the app id, context and backend. This overload
     * takes the app id from NVLinker and skips LoganSpaceState and DeviceInfo2 init.
     */
    @Deprecated
    public static void init(@NonNull final Context context) {
        // LinkerInit之后才能init
        if (NVLinker.isLinkerInit()) {
            if (initStarted.compareAndSet(false, true)) {
                appid = NVLinker.getAppID();
                // Storing the application context keeps the static field from holding on to
                // whatever context the caller passed.
                mContext = context.getApplicationContext();
                // The config is refreshed before isSupportLoopSharding is read, because that
                // answer picks which backend is started.
                ConstantConfig.refreshConfig();
                if (ConstantConfig.isSupportLoopSharding()) {
                    LoganReporter.getInstance().start();
                    // The startup line goes straight to the backend with type 1, bypassing w,
                    // whose filter would reject type 1 as INNER_LOG.
                    LoganReporter.getInstance().write(String.format("@Deprecated New Impl Logan start init version - 2.4.21"), SEND_LOGAN_ACTION, null, LoganTimeUtils.now(), LoganTimeUtils.now());
                } else {
                    UploadManager2.getInstance().start();
                    UploadManager2.getInstance().write(String.format("@Deprecated Old Logan start init version - 2.4.21"), SEND_LOGAN_ACTION, null, LoganTimeUtils.now(), LoganTimeUtils.now());
                }
            }
        }
    }

    @Deprecated
    public static void init(Context context, int appid) {
        // App id 10 is refused here unless setAllowInit(true) was called first.
        if (disallowInit(appid)) {
            return;
        }
        init(context);
    }

    /**
     * 初始化接口.
     */
    public static void init(@NonNull final Context context, final int appid, final String deviceId, final String buildId, @NonNull
    final NVLinker.ILikner adapter) {
        // Order matters: the app id gate, then NVLinker init if needed, then the one-time guard,
        // so a refused or repeated call leaves Logan's state untouched.
        if (disallowInit(appid)) {
            return;
        }
        // NVLinker is initialised here only when nothing has done so yet.
        if (!NVLinker.isLinkerInit()) {
            NVLinker.init(context, appid, deviceId, buildId, adapter);
        }
        if (initStarted.compareAndSet(false, true)) {
            Logan.appid = appid;
            mContext = context.getApplicationContext();
            // Space state and device info are set up before the config refresh and backend start,
            // which then follow the same path as the older init.
            LoganSpaceState.init();
            DeviceInfo2.init();
            ConstantConfig.refreshConfig();
            if (ConstantConfig.isSupportLoopSharding()) {
                LoganReporter.getInstance().start();
                LoganReporter.getInstance().write(String.format("New Impl Logan start init version - 2.4.21"), SEND_LOGAN_ACTION, null, LoganTimeUtils.now(), LoganTimeUtils.now());
            } else {
                UploadManager2.getInstance().start();
                UploadManager2.getInstance().write(String.format("Old Logan start init version - 2.4.21"), SEND_LOGAN_ACTION, null, LoganTimeUtils.now(), LoganTimeUtils.now());
            }
        }
    }

    @Deprecated
    @VisibleForTesting
    public static boolean disallowInit(int appid) {
        // Example: appid 10 with allowInit false gives true and init returns early; appid 10 after
        // setAllowInit(true), or any other appid, gives false.
        return appid == 10 && !allowInit;
    }

    /**
     * Shared by both init overloads; compareAndSet lets exactly one caller, across threads, run
     * the setup.
     */
    @Deprecated
    @VisibleForTesting
    public static final AtomicBoolean initStarted = new AtomicBoolean(false);

    /**
     * 写log的快捷入口.适用不带tag的情景
     *
     * @param logStr 日志内容
     * @param type   日志类型
     */
    public static void w(String logStr, int type) {
        w(logStr, type, 1);
    }

    /**
     * 写log的简单入口.适用不带tag的情景，指定日志的上传方式.
     *
     * @param logStr   日志内容
     * @param type     日志类型
     * @param sendType sendType
     */
    public static void w(String logStr, int type, int sendType) {
        w(logStr, type, sendType, null);
    }

    /**
     * 写log的简单入口.指定日志的上传方式.
     *
     * @param logStr   日志内容
     * @param type     日志类型
     * @param sendType sendType
     * @param tag      日志标签
     */
    public static void w(String logStr, int type, int sendType, String[] tag) {
        w(logStr, type, sendType, tag, LoganTimeUtils.now(), LoganTimeUtils.now());
    }

    /**
     * The public overloads pass two separate LoganTimeUtils.now() results as time and utcTime.
     * Send type 3 and type INNER_LOG (1) are reported through LogUtils2 and dropped; anything else
     * goes to the chosen backend, which does not receive sendType. Example: w("x", 1) is dropped,
     * while w("x", 2) reaches the backend with a null tag.
     */
    static void w(String logStr, int type, int sendType, String[] tag, long time, long utcTime) {
        if (sendType == 3 || type == INNER_LOG) {
            LogUtils2.log("Logan", "内部日志或图片打点日志禁止使用");
            return;
        }
        if (ConstantConfig.isSupportLoopSharding()) {
            LoganReporter.getInstance().write(logStr, type, tag, time, utcTime);
        } else {
            UploadManager2.getInstance().write(logStr, type, tag, time, utcTime);
        }
    }

    /**
     * 写log的最简单调用.适用于只存了tag的写log方式
     *
     * @param logStr 日志内容
     * @param type   日志类型
     * @param tag    日志标签
     */
    public static void w(String logStr, int type, String[] tag) {
        w(logStr, type, 1, tag);
    }

    @Deprecated
    static void s(String key, String path, boolean force, int sendType, int priority, boolean wifionly, boolean timeSynced, String processName, List<String> extraFilePathsList) {
        String[] tags = new String[1];
        tags[0] = key;
        // Only the loop-sharding backend takes extraFilePathsList, here with -1L as the last
        // argument; the UploadManager2 send has no such parameter.
        if (ConstantConfig.isSupportLoopSharding()) {
            LoganReporter.getInstance().sendWithExtraFiles(tags, path, force, sendType, priority, wifionly, timeSynced, processName, null, null, extraFilePathsList, -1L);
        } else {
            UploadManager2.getInstance().send(tags, path, force, sendType, priority, wifionly, timeSynced, processName, null, null);
        }

    }

    /**
     * 提供日志上传的快捷入口.
     *
     * @param keys 标签，提供多个标签，都关联上文件
     * @param path 日志路径
     */
    @Deprecated
    public static void s(String[] keys, String path) {
        // Deprecated chain: default action SEND_LOGAN_ACTION, then a null environment, then
        // sendImpl with no app status.
        s(keys, path, SEND_LOGAN_ACTION);
    }

    /**
     * 提供日志上传的快捷入口.
     *
     * @param keys 标签，提供多个标签，都关联上文件
     * @param path 日志路径
     * @param action 上传方式
     */
    @Deprecated
    public static void s(String[] keys, String path, int action) {
        s(keys, path, action, (LoganEnvironment) null);
    }
    /**
     * 提供日志上传的快捷入口.
     *
     * @param keys 标签，提供多个标签，都关联上文件
     * @param path 日志路径
     * @param action 上传方式
     */
    @Deprecated
    public static void s(String[] keys, String path, int action, LoganEnvironment env) {
        sendImpl(keys, path, action, env, null);

    }

    /**
     * The one non-deprecated upload entry: default action, no environment, and an app status
     * string.
     */
    public static void s(String[] keys, String path, String appStatus) {
        sendImpl(keys, path, SEND_LOGAN_ACTION, null, appStatus);

    }

    @Deprecated
    public static void s(String[] keys, String path, int action, @Nullable LoganEnvironment env, String appStatus) {
        sendImpl(keys, path, action, env, appStatus);
    }

    /**
     * Every public s overload ends here. Besides keys, path, action, env and appStatus, the
     * arguments are fixed (true, 0, false, true and an empty string), so callers cannot change
     * them; the backend is chosen per call.
     */
    private static void sendImpl(String[] keys, String path, int action, LoganEnvironment env, String appStatus) {
        if (ConstantConfig.isSupportLoopSharding()) {
            LoganReporter.getInstance().send(keys, path, true, 0, action, false, true, "", env, appStatus);
        } else {
            UploadManager2.getInstance().send(keys, path, true, 0, action, false, true, "", env, appStatus);
        }
    }

    @Deprecated
    public static void s(String[] keys, String path, LoganEnvironment env) {
        s(keys, path,  SEND_LOGAN_ACTION, env);
    }

    @Deprecated
    public static void s(String[] keys, String path, @Nullable LoganEnvironment env, String appStatus) {
        sendImpl(keys, path, SEND_LOGAN_ACTION, env, appStatus);
    }

    @Deprecated
    public static void setAllowInit(boolean allowInit) {
        Logan.allowInit = allowInit;
    }

    @Deprecated
    public static void setOnLoganProtocolStatus(final OnLoganProtocolStatus listener) {
        // Stored in _s and called by onListenerLogWriteStatus; a later call replaces the listener.
        Logan._s = listener;
    }

    @Deprecated
    public static void setOnLisenterUploadLogStatus(final OnLisenterUploadStatus listener) {
        Logan._l = listener;
    }

    @Deprecated
    public static void addUploadCallback(IUploadCakkback callback) {
        // Null callbacks are skipped so notify never meets a null entry.
        if (callback == null) {
            return;
        }
        cakkbacks.add(callback);
    }

    @Deprecated
    public static void appenderFlush() {
        // Only UploadManager2 is flushed; with loop sharding on, this does nothing.
        if (!ConstantConfig.isSupportLoopSharding())
            UploadManager2.getInstance().flush();
    }

    public static int getAppId() {
        return appid;
    }

    /**
     * Unbounded thread-safe queue; this class only adds to it and iterates it, never removes.
     */
    @Deprecated
    private static final LinkedBlockingQueue<IUploadCakkback> cakkbacks = new LinkedBlockingQueue<IUploadCakkback>();

    @Deprecated
    public static void notify(String preFile, String curFile) {
        // The queue's iterator is weakly consistent, so callbacks added during this loop cause no
        // ConcurrentModificationException; callbacks run in the order they were added.
        for (IUploadCakkback callback : cakkbacks) {
            callback.onUpload(preFile, curFile);
        }
    }

    @Deprecated
    public static void setGrayController(GrayController grayController) {
    }

    @Deprecated
    public interface IUploadCakkback {
        void onUpload(String prefile, String curFile);
    }

    @Deprecated
    @VisibleForTesting
    public static OnLisenterUploadStatus _l;
    @Deprecated
    @VisibleForTesting
    public static OnLoganProtocolStatus _s;

    @Deprecated
    public interface OnLisenterUploadStatus {
        void onLisenterUploadLogStatus(String filePath, int status);
    }


    @Deprecated
    public static void onListenerLogWriteStatus(String filePath, int status) {
        // The listener is read once into a local, so the null check and the call use the same
        // reference even if setOnLoganProtocolStatus runs meanwhile.
        OnLoganProtocolStatus callback = _s;
        if (callback != null) {
            callback.onProtocolStatus(filePath, status);
        }
    }

    @Deprecated
    public static void onListenerUploadLogStatus(String filePath, int status) {
        // Same single read as above, for the upload-status listener set by
        // setOnLisenterUploadLogStatus.
        OnLisenterUploadStatus callback = _l;
        if (callback != null) {
            callback.onLisenterUploadLogStatus(filePath, status);
        }
    }

    @Deprecated
    public static String getBuildId() {
        return buildId;
    }


    /**
     * Override set by setPath; when non-empty, getPath returns it instead of asking a backend.
     */
    private static String tempPath = null;

    @Deprecated
    @VisibleForTesting
    public static void setPath(String path) {
        tempPath = path;
    }

    public static String getPath() {
        if (!TextUtils.isEmpty(tempPath)) {
            return tempPath;
        }
        return ConstantConfig.isSupportLoopSharding() ? LoganReporter.getInstance().getPath() : UploadManager2.getInstance().getPath();
    }

    /**
     * Builds {"d": label, "f": metrics} and writes it as a LoganTypeEvent entry tagged with the
     * category, send type 1. Example: category net, label retry and metrics {count=3} give
     * {"d":"retry","f":{"count":"3"}} with tag [net]. An empty label omits d; a JSONException
     * drops the entry without logging.
     */
    public static void logEvent(String category, String eventLabel, Map<String, String> metrics) {
        try {
            JSONObject f = new JSONObject(metrics);
            JSONObject loganLogV3 = new JSONObject();
            if (!TextUtils.isEmpty(eventLabel)) {
                loganLogV3.put(DESC_KEY, eventLabel);
            }
            loganLogV3.put(FIELDS_KEY, f);
            String log = loganLogV3.toString();
            w(log, LoganTypeEvent, new String[]{category});
        } catch (JSONException ignored) {

        }
    }
}
