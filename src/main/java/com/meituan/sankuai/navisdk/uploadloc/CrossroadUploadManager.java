/*
 * Collects byte-array packs that callers submit and uploads them one at a time over a pike
 * channel, driven by a scheduled executor. submit() checks each pack on the executor and appends
 * it to a bounded queue. start() reads the enable switch, opens the channel and schedules
 * checkAndUpload() every 10 seconds; each tick drops stale or empty head packs and sends the head,
 * and the send callback removes it on success or leaves it for a retry. stop() only clears the
 * running flag: cleanupIfNeeded() closes the channel and cancels the task once the queue is empty,
 * so leftover packs keep draining. Errors and upload results go through the nested reporter.
 */
package com.meituan.sankuai.navisdk.uploadloc;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.dianping.sdk.pike.PikeGlobal;
import com.meituan.sankuai.navisdk.api.inside.Navigator;
import com.meituan.sankuai.navisdk.horn.HornManager;
import com.meituan.sankuai.navisdk.setting.SettingStorage;
import com.meituan.sankuai.navisdk.shadow.plugin.PluginManager;
import com.meituan.sankuai.navisdk.shadow.proxy.AppProxy;
import com.meituan.sankuai.navisdk.shadow.proxy.JarvisProxy;
import com.meituan.sankuai.navisdk.shadow.proxy.LoganProxy;
import com.meituan.sankuai.navisdk.shadow.proxy.PikeProxy;
import com.meituan.sankuai.navisdk.utils.DeviceInfoUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * 路口数据上传管理器
 */
@Keep
public class CrossroadUploadManager {
    /**
     * Channel name passed to the pike proxy, together with the device uuid, when start() opens the
     * channel.
     */
    private static final String MT_NAVI_CROSSROAD_LOCATION_UPLOAD = "map_location_upload";
    /**
     * Prefix of the error text that RaptorReporter builds in reportException.
     */
    private static final String TAG = "CrossroadUploadManager";

    // 数据过期时间(10分钟)
    private static final long DATA_TIMEOUT_MS = 10 * 60 * 1000L;

    // Raptor 报错上报
    private final RaptorReporter mRaptorReporter;

    // 数据队列和配置
    private final ConcurrentLinkedQueue<DataPack> mUploadQueue = new ConcurrentLinkedQueue<>();
    /**
     * updateConfig copies fields into this one shared instance. start() overwrites its enabled
     * flag from the cloud config, so an enabled value given to updateConfig lasts only until the
     * next start().
     */
    private final UploadConfig mConfig = new UploadConfig();

    /**
     * Written under the instance lock in start() and stop(), but read without it in ticks and
     * submit work, hence volatile.
     */
    private volatile boolean mRunning = false;

    // 上传状态
    public static final int UPLOAD_STATUS_IDLE = 0;
    /**
     * Used in seconds, both as the first delay and as the gap between the end of one tick and the
     * start of the next.
     */
    private static final int DEFAULT_CHECK_INTERVAL = 10; // 10s
    public static final int UPLOAD_STATUS_UPLOADING = 1;
    /**
     * Goes to uploading just before a send and back to idle in the send callback or in the catch.
     * While it is uploading, ticks send nothing, so at most one pack is in flight.
     */
    private volatile int mUploadStatus = UPLOAD_STATUS_IDLE;

    /**
     * Source-only retention means this marker is dropped at compile time and has no runtime
     * effect.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface UploadStatus {}

    /**
     * Non-null while the channel is open and ticks are scheduled. start() checks it to avoid
     * reopening the channel, and cleanupIfNeeded() cancels it and sets it back to null.
     */
    private ScheduledFuture<?> mCheckTask;
    /**
     * Read in start() once the enabled check passes, and passed with the channel name when the
     * channel is opened.
     */
    private String mUuid = "";

    // 执行器
    private final ScheduledExecutorService mScheduler;
    private final PikeProxy mPikeProxy;

    /**
     * Volatile, so the double-checked locking in getInstance() cannot publish a partly constructed
     * instance.
     */
    private static volatile CrossroadUploadManager sInstance;

    /**
     * 上传配置类
     */
    @Keep
    public static class UploadConfig {
        // 数据队列最大长度
        public int maxQueueSize = 1000;
        // 是否启用上传功能
        public boolean enabled = false;

        /**
         * Copies both fields without validation; updateConfig() rejects a non-positive
         * maxQueueSize before calling it.
         */
        public void update(UploadConfig config) {
            maxQueueSize = config.maxQueueSize;
            enabled = config.enabled;
        }
    }

    /**
     * 路口数据包装类
     */
    @Keep
    public static class DataPack {
        private final byte[] data;
        private final long timestamp;

        public DataPack(byte[] data) {
            this.data = data;
            // Ages in submit() and checkAndUpload() count from this construction time, not from
            // when the pack was queued.
            this.timestamp = System.currentTimeMillis();
        }

        public byte[] getData() {
            return data;
        }

        public long getTimestamp() {
            return timestamp;
        }
    }

    private CrossroadUploadManager() {
        // Tick runs, submit() work and send-callback handling are all posted to this executor.
        mScheduler = JarvisProxy.newSingleThreadScheduledExecutor("CrossroadUploadThread");
        mPikeProxy = new PikeProxy();
        // 根据 sp 是否配置了 upload_cross_loc_for_crowdsource 字段，设置 pike 通道
        mPikeProxy.setDebug(SettingStorage.getBooleanSetting("upload_cross_loc_for_crowdsource", false));
        mRaptorReporter = new RaptorReporter();
    }

    // 配置HORN
    private void updateHornConfig() {
        // The cloud business config gives the default switch. The local setting below can only
        // turn uploading on, never off.
        HornManager.BusinessConfig businessConfig = Navigator.getInstance().getCommonData().getCloudData().getBusinessConfig();
        mConfig.enabled = businessConfig.upload_cross_point_enable;
        // 如果配置了 upload_cross_loc_for_crowdsource，则强制启用上传
        if (SettingStorage.getBooleanSetting("upload_cross_loc_for_crowdsource", false)) {
            mConfig.enabled = true;
        }
    }

    /**
     * 获取 CrossroadUploadManager 的 状态信息
     */
    public String getStatus() {
        // Sums the bytes of all queued packs. Example: three 512-byte packs give 1536 bytes, shown
        // as 1.50KB.
        long totalSize = 0;
        for (DataPack pack : mUploadQueue) {
            if (pack != null && pack.getData() != null) {
                totalSize += pack.getData().length;
            }
        }
        // PikeGlobal.isDebug() picks which of the two channel labels is shown.
        return "upload_cross_point_enable: " + Navigator.getInstance().getCommonData().getCloudData().getBusinessConfig().upload_cross_point_enable +
                "\tCrossroadUploadManager enable: " + mConfig.enabled +
                "\tpike 通道: " + (PikeGlobal.isDebug() ? "线下" : "线上") +
                "\t运行状态: " + isRunning() +
                "\t上传状态: " + getUploadStatus() +
                "\n队列大小: " + getQueueSize() +
                "\t最大队列: " + mConfig.maxQueueSize +
                "\t数据总量: " + String.format("%.2f", totalSize / 1024.0) + "KB" +
                "\n云控upload_cross_point_enable：" + Navigator.getInstance().getCommonData().getCloudData().getBusinessConfig().upload_cross_point_enable;
    }

    public static CrossroadUploadManager getInstance() {
        // The unsynchronized read serves the common case; the second check under the class lock
        // lets only one instance be built.
        if (sInstance == null) {
            synchronized (CrossroadUploadManager.class) {
                if (sInstance == null) {
                    sInstance = new CrossroadUploadManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Clears queued packs only. An upload already in flight still completes, and its success
     * handler then finds nothing to remove.
     */
    public synchronized void reset() {
        mUploadQueue.clear();
    }

    // 启动服务
    public synchronized void start() {
        if (mRunning) {
            LoganProxy.w("Shadow-MtNavi-CrossroadUploadManager Already started", 3);
            return;
        }

        // The switch is read again on every start. If it is off, mRunning stays false and submit()
        // rejects every pack.
        updateHornConfig();
        if (!mConfig.enabled) {
            LoganProxy.w("Shadow-MtNavi-CrossroadUploadManager Upload service disabled", 3);
            return;
        }

        mUuid = DeviceInfoUtil.getUuid(AppProxy.getContext());
        // A channel still draining packs from before stop() is kept instead of being started again.
        if (mCheckTask == null) {
            mPikeProxy.start(MT_NAVI_CROSSROAD_LOCATION_UPLOAD, mUuid);
        }
        mRunning = true;

        if (mCheckTask == null) {
            // A fixed delay, not a fixed rate, so a slow tick pushes the next one back instead of
            // letting ticks pile up.
            mCheckTask = mScheduler.scheduleWithFixedDelay(
                    this::checkAndUpload,
                    DEFAULT_CHECK_INTERVAL,
                    DEFAULT_CHECK_INTERVAL,
                    TimeUnit.SECONDS
            );
        }
    }

    // 停止服务
    public synchronized void stop() {
        if (!mRunning) {
            LoganProxy.w("Shadow-MtNavi-CrossroadUploadManager Already stopped", 3);
            return;
        }
        mRunning = false;
        // Releases the channel and task only if the queue is already empty. Otherwise later ticks
        // or the success handler release them once draining ends.
        cleanupIfNeeded();
        // Forced to idle only when the channel and task have been released. Otherwise an in-flight
        // send's callback sets idle when it arrives.
        if (mCheckTask == null) {
            mUploadStatus = UPLOAD_STATUS_IDLE;
        }
    }

    // 更新配置
    public void updateConfig(@NonNull UploadConfig config) {
        try {
            // A non-positive size is reported and the current config is left unchanged.
            if (config.maxQueueSize <= 0) {
                mRaptorReporter.reportException(RaptorReporter.CONFIG_INVALID_EVENT, new Exception("Invalid config params: maxQueueSize=" + config.maxQueueSize), mUploadQueue.size(), mConfig, mUploadStatus, mRunning);
                return;
            }

            LoganProxy.w("Shadow-MtNavi-CrossroadUploadManager Update config: maxQueueSize=" + config.maxQueueSize + ", enabled=" + config.enabled, 3);
            mConfig.update(config);
        } catch (Exception e) {
            mRaptorReporter.reportException(RaptorReporter.CONFIG_PARAM_ERROR_EVENT, e, mUploadQueue.size(), mConfig, mUploadStatus, mRunning);
        }
    }

    // 处理定时任务
    private void checkAndUpload() {
        // Once stopped, ticks keep uploading until the queue is empty and then release the channel
        // and the task. Once disabled, each tick only tries to release them.
        if ((!mRunning && mUploadQueue.isEmpty()) || !mConfig.enabled) {
            // When the service is disabled but still running, cleanupIfNeeded() returns at its
            // running check, so the tick does nothing and the channel stays open.
            cleanupIfNeeded();
            return;
        }

        // 检查队列是否有数据需要上传，只在空闲状态下处理新数据
        if (mUploadQueue.isEmpty() || mUploadStatus == UPLOAD_STATUS_UPLOADING) {
            // A failed send leaves its pack at the head, so it is sent again on a later tick once
            // the status is idle.
            return;
        }

        try {
            // 检查并清理超时数据
            while (!mUploadQueue.isEmpty()) {
                // Head packs are discarded while they are null, empty or older than
                // DATA_TIMEOUT_MS, and the loop stops at the first usable one. Example: a head
                // built 11 minutes ago (660000 > 600000 ms) is dropped; a next pack built 2
                // minutes ago ends the loop.
                DataPack pack = mUploadQueue.peek();
                if (pack == null || pack.getData() == null || pack.getData().length == 0) {
                    mUploadQueue.poll();
                    continue;
                }

                if (System.currentTimeMillis() - pack.getTimestamp() > DATA_TIMEOUT_MS) {
                    LoganProxy.w("Shadow-MtNavi-CrossroadUploadManager Drop timeout data: time=" + pack.getTimestamp(), 3);
                    mUploadQueue.poll();
                } else {

                    break;
                }
            }

            // Every queued pack was discarded, so there is nothing to send on this tick.
            if (mUploadQueue.isEmpty()) {
                return;
            }

            // The pack is peeked, not polled. It stays queued during the send and leaves the queue
            // only on success, or by ageing out.
            DataPack pack = mUploadQueue.peek();
            final byte[] data = pack.getData();
            final DataPack currentPack = pack; // 保存引用用于回调
            LoganProxy.w("Shadow-MtNavi-CrossroadUploadManager Start upload data: time=" + currentPack.getTimestamp() + " datasize:" + data.length, 3);
            // Marks the single send in flight; later ticks return early until a callback sets idle
            // again.
            mUploadStatus = UPLOAD_STATUS_UPLOADING;

            // 上传数据
            mPikeProxy.sendMessage(data, 10 * 1000, new PikeProxy.CommonCallback() {
                @Override
                public void onSuccess(String s) {
                    // Handling is posted to the executor, so queue removal and status changes go
                    // through the same executor as ticks and submit work.
                    mScheduler.execute(() -> onUploadSuccess(data, currentPack));
                }

                @Override
                public void onFailed(int code, String s) {
                    mScheduler.execute(() -> onUploadFailed(currentPack, s, code, data));
                }

                private void onUploadSuccess(byte[] data, DataPack pack) {
                    try {
                        // Removes the sent pack itself, wherever it now is in the queue.
                        mUploadQueue.remove(pack);
                        // 上报Raptor
                        mRaptorReporter.reportUploadMonitor(data.length, true, mUploadQueue.size());
                        LoganProxy.w("Shadow-MtNavi-CrossroadUploadManager Upload success: time=" + pack.getTimestamp(), 3);
                    } finally {
                        // The finally block sets idle and tries cleanup even if reporting throws.
                        // Cleaning up here lets a stopped service release the channel as soon as
                        // its last pack is sent, rather than on the next tick.
                        mUploadStatus = UPLOAD_STATUS_IDLE;
                        cleanupIfNeeded();
                    }
                }

                // Failure keeps the pack queued and skips cleanup. The next tick retries the pack,
                // or drops it once it is older than DATA_TIMEOUT_MS.
                private void onUploadFailed(DataPack pack, String errMsg, int code, byte[] data) {
                    try {
                        LoganProxy.w("Shadow-MtNavi-CrossroadUploadManager Upload Fail: " + "time=" + pack.getTimestamp() + ", msg=" + errMsg, 3);
                        mRaptorReporter.reportException(RaptorReporter.UPLOAD_NETWORK_ERROR_EVENT, new Exception("Upload failed: code=" + code + ", msg=" + errMsg), mUploadQueue.size(), mConfig, mUploadStatus, mRunning);
                        // 上报Raptor
                        mRaptorReporter.reportUploadMonitor(data.length, false, mUploadQueue.size());
                    } finally {
                        mUploadStatus = UPLOAD_STATUS_IDLE;
                    }
                }
            });
        } catch (Exception e) {
            // Resets idle so that an exception thrown while preparing or issuing the send does not
            // block all later ticks.
            mUploadStatus = UPLOAD_STATUS_IDLE;
            mRaptorReporter.reportException(RaptorReporter.UPLOAD_ERROR_EVENT, e, mUploadQueue.size(), mConfig, mUploadStatus, mRunning);
        }
    }

    // 清理资源
    private synchronized void cleanupIfNeeded() {
        // Proceeds only when the service is stopped and nothing is left to send; in every other
        // case it returns and leaves the channel and task alone.
        if (mRunning || !mUploadQueue.isEmpty()) {
            return;
        }

        if (mPikeProxy != null) {
            mPikeProxy.stop();
        }

        if (mCheckTask != null) {
            // Setting the task to null lets a later start() reopen the channel and schedule a new
            // task.
            mCheckTask.cancel(true);
            mCheckTask = null;
        }
    }

    public int getQueueSize() {
        return mUploadQueue.size();
    }

    public int getUploadStatus() {
        return mUploadStatus;
    }

    public boolean isRunning() {
        return mRunning;
    }

    // 提交数据
    public void submit(@NonNull DataPack pack) {
        // The checks and the enqueue run later on the executor, so the call returns at once and
        // the pack is judged against the state at that moment. Stale packs are only logged;
        // invalid packs and a stopped or disabled service are reported.
        mScheduler.execute(() -> {
            try {
                LoganProxy.w("Shadow-MtNavi-CrossroadUploadManager Submit data", 3);
                // 检查数据包有效性
                if (pack == null || pack.getData() == null || pack.getData().length == 0) {
                    mRaptorReporter.reportException(RaptorReporter.SUBMIT_INVALID_EVENT, new Exception("Invalid data pack"), mUploadQueue.size(), mConfig, mUploadStatus, mRunning);
                    return;
                }

                // 检查服务状态
                if (!mRunning || !mConfig.enabled) {
                    mRaptorReporter.reportException(RaptorReporter.SUBMIT_INVALID_EVENT, new Exception("Upload service not running or disabled"), mUploadQueue.size(), mConfig, mUploadStatus, mRunning);
                    return;
                }

                // Example: a pack built 12 minutes before this task runs is older than 600000 ms
                // and is dropped with only a log line.
                if (System.currentTimeMillis() - pack.getTimestamp() > DATA_TIMEOUT_MS) {
                    LoganProxy.w("Shadow-MtNavi-CrossroadUploadManager Drop timeout data before submit: time=" + pack.getTimestamp(), 3);
                    return;
                }

                // 检查队列容量
                if (mUploadQueue.size() >= mConfig.maxQueueSize) {
                    mRaptorReporter.reportException(RaptorReporter.SUBMIT_QUEUE_FULL_EVENT, new Exception("Queue full, current size: " + mUploadQueue.size()), mUploadQueue.size(), mConfig, mUploadStatus, mRunning);
                    // At capacity the head, the oldest pack, is removed and the new one added, so
                    // a full queue stays at maxQueueSize. If that head is being sent, its success
                    // handler later removes nothing.
                    mUploadQueue.poll(); // 移除最旧的数据
                }

                mUploadQueue.offer(pack);
            } catch (Exception e) {
                mRaptorReporter.reportException(RaptorReporter.SUBMIT_ERROR_EVENT, e, mUploadQueue.size(), mConfig, mUploadStatus, mRunning);
            }
        });
    }

    // Raptor相关
    private static class RaptorReporter {
        /**
         * Event key for every error that reportException sends, whatever the errType.
         */
        private static final String MT_UPLOAD_ERROR_EVENT = "mt_navi_crossroad_upload_error";
        private static final String LARGE_DATA_EVENT = "mt_navi_crossroad_large_data";
        private static final String UPLOAD_MONITOR_EVENT = "mt_navi_crossroad_upload_monitor";

        // Upload 主要错误
        private static final String SUBMIT_ERROR_EVENT = "crossroad_submit_error";
        private static final String UPLOAD_ERROR_EVENT  = "crossroad_upload_error";

        // Submit 错误
        private static final String SUBMIT_QUEUE_FULL_EVENT  = "crossroad_submit_queue_full";
        /**
         * Used both for malformed packs and for submits while the service is stopped or disabled.
         */
        private static final String SUBMIT_INVALID_EVENT  = "crossroad_submit_invalid";

        // Upload 错误
        private static final String UPLOAD_PACK_ERROR_EVENT  = "crossroad_upload_pack_error";
        private static final String UPLOAD_NETWORK_ERROR_EVENT  = "crossroad_upload_network_error";

        // Config 错误
        private static final String CONFIG_INVALID_EVENT  = "crossroad_config_invalid";
        private static final String CONFIG_PARAM_ERROR_EVENT  = "crossroad_config_param_error";

        /**
         * Builds a multi-line text with the error type, queue fill, status, flags, exception
         * message and stack trace, and writes it to the code log. It then reports errType with a
         * single value of 1. Exceptions raised while reporting are caught and only logged, so they
         * do not reach the upload or submit paths.
         */
        public void  reportException(String errType, Exception e, int queueSize, UploadConfig config, int uploadStatus, boolean running) {
            try {
                StringBuilder crashMessage = new StringBuilder();
                crashMessage.append(TAG).append(" Exception Type: ").append(errType).append("\n");
                crashMessage.append("Queue size: ").append(queueSize).append("/").append(config.maxQueueSize).append("\n");
                crashMessage.append("Upload status: ").append(uploadStatus).append("\n");
                crashMessage.append("Service running: ").append(running).append("\n");
                crashMessage.append("Service enabled: ").append(config.enabled).append("\n");
                crashMessage.append("Exception: ").append(e.getMessage()).append("\n");
                crashMessage.append("Stack trace: \n");

                for (StackTraceElement element : e.getStackTrace()) {
                    crashMessage.append("\tat ").append(element.toString()).append("\n");
                }

                String finalCrashMessage = crashMessage.toString();

                AppProxy.codeLogE(getClass(), errType, finalCrashMessage);

                Map<String, String> tags = new HashMap<String, String>();
                tags.put("errType", errType);
                tags.put("errMessage", e.getMessage());
                tags.put("queueSize", String.valueOf(queueSize));
                tags.put("queueMaxSize", String.valueOf(config.maxQueueSize));
                tags.put("uploadStatus", String.valueOf(uploadStatus));
                tags.put("running", String.valueOf(running));
                tags.put("enabled", String.valueOf(config.enabled));

                PluginManager.getInstance().reportError(
                        MT_UPLOAD_ERROR_EVENT,
                        errType + ": " + e.getMessage(),
                        errType,
                        Collections.singletonList(1F)
                );
            } catch (Exception ex) {
                LoganProxy.w("Shadow-MtNavi-CrossroadUploadManager Report exception failed: " + ex.getMessage(), 3);
            }
        }

        /**
         * Reports the size both as a tag and as the metric value.
         */
        public void reportLargeData(int dataSize) {
            Map<String, String> tags = new HashMap<>();
            tags.put("size", String.valueOf(dataSize));

            List<Float> values = Collections.singletonList((float) dataSize);
            PluginManager.getInstance().report(LARGE_DATA_EVENT, values, tags, null);
        }

        public void reportUploadMonitor(int dataSize, boolean success,  int queueSize) {
            Map<String, String> tags = new HashMap<>();
            tags.put("datasize",  String.valueOf(dataSize));
            tags.put("result", success ? "success" : "fail");
            tags.put("queueRemaining",  String.valueOf(queueSize));

            // A success is recorded as 1 and a failure as 0, with the byte size and the remaining
            // queue length as tags.
            List<Float> values = Collections.singletonList(success ? 1.0F : 0.0F);
            PluginManager.getInstance().report(UPLOAD_MONITOR_EVENT, values, tags, null);
        }
    }
}
