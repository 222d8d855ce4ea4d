/*
 * Buffers scan log lines and uploads them in batches through CodeLogger. Every call writes a debug
 * line. When the Horn flag is on, the line is also queued as an entry. A batch is sent at once
 * when the queue reaches 20 entries. Otherwise one delayed task on the main looper sends up to 20
 * entries each second and rearms itself while entries remain. flushLogs sends one batch
 * immediately and drops the pending timer.
 */
package com.sankuai.saas.foundation.ebar.util;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Keep;

import com.meituan.android.time.SntpClock;
import com.sankuai.saas.common.util.log.CodeLogger;
import com.sankuai.saas.common.util.log.SaLogger;
import com.sankuai.saas.foundation.log.IMessage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * EBar日志上报工具类
 * 支持日志批量上报，减少上报频率，提高性能
 */
public class EBarLog {

    private static final String TAG = "EBarLog";

    // 日志队列和批量上报相关配置
    private static final ConcurrentLinkedQueue<LogEntry> logQueue = new ConcurrentLinkedQueue<>();
    /**
     * Delayed reports run on the main thread, whichever thread did the logging.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final long BATCH_REPORT_INTERVAL_MS = 1000; // 每1秒批量上报一次
    private static final int MAX_BATCH_SIZE = 20; // 每批次最多上报20条日志
    /**
     * Prevents more than one delayed report from being posted at a time.
     */
    private static final AtomicBoolean isReportScheduled = new AtomicBoolean(false);
    private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm:ss.SSS", Locale.getDefault());

    /**
     * 日志条目类，使用Keep注解确保不被混淆
     */
    @Keep
    private static class LogEntry {
        final long timestamp;          // 原始时间戳
        final String formattedTime;    // 格式化后的时间字符串
        final String threadName;       // 线程名
        final String tag;             // 日志标签
        final String msg;             // 日志消息

        LogEntry(String tag, String msg, String threadName) {
            this.timestamp = SntpClock.currentTimeMillis();
            // SimpleDateFormat is not thread-safe, so the shared formatter is locked while it
            // formats.
            synchronized (TIME_FORMAT) {
                this.formattedTime = TIME_FORMAT.format(new Date(this.timestamp));
            }
            this.threadName = threadName;
            this.tag = tag;
            this.msg = msg;
        }
    }

    /**
     * 强制立即上报所有待上报日志
     * 通常在扫描结束时调用，确保所有日志都被上报
     */
    public static void flushLogs() {
        // Only one batch of at most 20 entries is sent here. Anything beyond that stays queued
        // until a later log call schedules another report.
        reportBatchLogs();

        // 移除待执行的上报任务
        if (isReportScheduled.get()) {
            // A null token removes every callback and message on this handler. The delayed report
            // task is the only thing posted to it here.
            mainHandler.removeCallbacksAndMessages(null);
            isReportScheduled.set(false);
        }
    }

    public static void log(String tag, String msg) {
        SaLogger.debug(tag, msg);
        if (HornUtils.isEnableEBarLog()) {
            // 创建日志条目并添加到队列
            String threadName = Thread.currentThread().getName();
            LogEntry entry = new LogEntry(tag, msg, threadName);
            logQueue.offer(entry);

            // 检查是否需要立即上报
            if (logQueue.size() >= MAX_BATCH_SIZE) {
                // Sends one batch on the caller's thread. A timer that is already set still fires
                // later.
                reportBatchLogs();
            } else {
                // 安排延迟上报
                scheduleBatchReport();
            }
        }
    }

    /**
     * 批量上报日志
     */
    private static void reportBatchLogs() {
        if (logQueue.isEmpty()) {
            return;
        }

        List<LogEntry> batchLogs = new ArrayList<>();
        LogEntry entry;
        // Takes at most 20 entries per batch, in queue order.
        while (batchLogs.size() < MAX_BATCH_SIZE && (entry = logQueue.poll()) != null) {
            batchLogs.add(entry);
        }

        // Another thread may have drained the queue between the isEmpty check and the polling.
        if (batchLogs.isEmpty()) {
            return;
        }

        IMessage message = CodeLogger.obtainMessage()
                .setScene("scan")
                .setModule("EBarLog")
                .setEvent("batchLogs")
                .setLevel(2)
                .setType(0)
                .setTitle("EBarLog-batchLogs");

        message.putValue("batchSize", batchLogs.size());
        message.putValue("firstTimestamp", batchLogs.get(0).timestamp);
        message.putValue("lastTimestamp", batchLogs.get(batchLogs.size() - 1).timestamp);

        // 使用序号作为key，确保同一毫秒内的日志不会被覆盖
        LinkedHashMap<String, String> logMap = new LinkedHashMap<>();
        for (int i = 0; i < batchLogs.size(); i++) {
            LogEntry e = batchLogs.get(i);
            // Produces keys such as "01|09:15:30.042|Scanner|main". The map keeps them in
            // insertion order.
            String logKey = String.format(Locale.getDefault(), "%02d|%s|%s|%s",
                    i + 1,                      // 序号，确保有序
                    e.formattedTime,            // 格式化后的时间
                    e.tag,                      // 标签无需格式化
                    e.threadName                // 线程名称无需格式化
            );
            logMap.put(logKey, e.msg);
        }

        message.putValue("batchLogs", logMap);
        message.report();
    }

    /**
     * 安排批量上报任务
     */
    private static void scheduleBatchReport() {
        if (isReportScheduled.compareAndSet(false, true)) {
            mainHandler.postDelayed(() -> {
                reportBatchLogs();
                // The flag is cleared before rescheduling so that the compareAndSet in
                // scheduleBatchReport can succeed again.
                isReportScheduled.set(false);

                // 如果队列中仍有日志，继续安排下一次上报
                if (!logQueue.isEmpty()) {
                    scheduleBatchReport();
                }
            }, BATCH_REPORT_INTERVAL_MS);
        }
    }
}
