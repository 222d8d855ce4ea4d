/*
 * Runs one background loop on the memory executor that moves records from the content manager's
 * raw queue to its serialized queue, turning each into a dated text line. Nothing is serialized
 * until start is called, and start cancels any earlier loop of this instance first. stop cancels
 * with interruption, which breaks the blocking take and ends the loop without a report.
 */
package com.meituan.sankuai.navisdk.log.write;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.meituan.sankuai.navisdk.infrastructure.report.RaptorHelper;
import com.meituan.sankuai.navisdk.log.ILogManagerContext;
import com.meituan.sankuai.navisdk.log.common.LogThreadPoolManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Future;

/**
 * 日志内容序列化管理类
 */
public class LogContentSerializationManager {

    @NonNull
    private final Gson gson = new Gson();
    /**
     * Handle of the running loop; null when stopped.
     */
    private Future<?> task;


    @NonNull
    private ILogManagerContext context;
    @NonNull
    private LogThreadPoolManager threadPoolManager;
    @NonNull
    private LogContentManager contentManager;

    /**
     * Seventeen digits: year, month, day, 24-hour hour, minute, second and millisecond, so every
     * line opens with a fixed-width stamp that sorts in time order.
     */
    private static final String DATE_PATTERN = "yyyyMMddHHmmssSSS";

    public LogContentSerializationManager(@NonNull ILogManagerContext context, @NonNull LogThreadPoolManager threadPoolManager, @NonNull LogContentManager contentManager) {
        this.context = context;
        this.threadPoolManager = threadPoolManager;
        this.contentManager = contentManager;
    }

    public void start() {
        // Cancelling first keeps a repeated start from leaving two loops competing for the same
        // raw queue.
        stop();
        task = threadPoolManager.getMemoryExecutor().submit(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            while (true) {
                                // take blocks until a record arrives; an interrupt from stop
                                // throws InterruptedException, which exits the loop silently.
                                LogContentManager.Content content = contentManager.getRawQueue().take();
                                if (content == null) {
                                    continue;
                                }
                                if (content.entity != null) {
                                    // After the entity becomes JSON it is released, and the record
                                    // continues down the same path as one enqueued as text.
                                    content.json = gson.toJson(content.entity);
                                    content.entity = null;
                                }
                                if (content.json != null) {
                                    // A new formatter is built for each record, using the record's
                                    // enqueue time.
                                    String datetime = new SimpleDateFormat(DATE_PATTERN, Locale.getDefault()).format(new Date(content.timestamp));
                                    content.line = datetime + ' ' + content.json + '\r' + '\n';
                                    content.json = null;
                                }
                                // Records that had neither entity nor json are still forwarded
                                // with a null line; the writer resolves their file but appends
                                // nothing.
                                contentManager.getSerializedQueue().put(content);
                            }
                        } catch (InterruptedException ignore) {
                        } catch (Throwable tr) {
                            // Any other failure is reported and ends the loop; serialization stays
                            // stopped until start is called again.
                            RaptorHelper.reportException("key_log_memory_thread", tr);
                        }
                    }
                }
        );
    }

    public void stop() {
        if (task != null) {
            task.cancel(true);
            task = null;
        }
    }

}
