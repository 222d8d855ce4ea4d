/*
 * Drains the serialized queue into log files on the heavy executor, in one of two modes read from
 * config each time submitWrite runs. The old style writes whatever is queued at that moment and
 * returns, checking storage once per batch. The new style blocks on the queue for good, writing
 * each record as it arrives and checking storage after each one. For every record the file manager
 * picks the file from log type and timestamp and is told of it through putFile before the line is
 * appended.
 */
package com.meituan.sankuai.navisdk.log.write;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.meituan.sankuai.navisdk.base.BaseConfig;
import com.meituan.sankuai.navisdk.infrastructure.report.RaptorHelper;
import com.meituan.sankuai.navisdk.log.ILogManagerContext;
import com.meituan.sankuai.navisdk.log.common.LogFileManager;
import com.meituan.sankuai.navisdk.log.common.LogThreadPoolManager;
import com.meituan.sankuai.navisdk.utils.CloseUtil;
import com.meituan.sankuai.navisdk.utils.RecordFileUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * 写日志到本地文件
 */
public class LogWriter {

    @NonNull
    private ILogManagerContext context;
    @NonNull
    private LogFileManager fileManager;
    @NonNull
    private LogLocalStorageManager localStorageManager;
    @NonNull
    private LogContentManager contentManager;
    @NonNull
    private LogThreadPoolManager threadPoolManager;

    public LogWriter(@NonNull ILogManagerContext context, @NonNull LogFileManager fileManager, @NonNull LogLocalStorageManager localStorageManager, @NonNull LogContentManager contentManager, @NonNull LogThreadPoolManager threadPoolManager) {
        this.context = context;
        this.fileManager = fileManager;
        this.localStorageManager = localStorageManager;
        this.contentManager = contentManager;
        this.threadPoolManager = threadPoolManager;
    }

    private void writeAvailable() {
        // When the first poll finds nothing, the method returns before the storage check, so an
        // empty run does no disk work.
        LogContentManager.Content content = contentManager.getSerializedQueue().poll();
        if (content == null) {
            return;
        }
        while (content != null) {
            // Records with an empty line still have their file resolved and registered; only the
            // append is skipped.
            File file = fileManager.getLogFile(content.logType, content.timestamp);
            fileManager.putFile(content.logType, file);
            if (!TextUtils.isEmpty(content.line)) {
                appendToFile(file, content.line);
            }
            content = contentManager.getSerializedQueue().poll();
        }
        // trimPeriodically limits itself to one scan per interval, so calling it after every batch
        // is cheap.
        localStorageManager.trimPeriodically();
    }

    private void writeBlocking() {
        try {
            for ( ; ; ) {
                // take blocks this executor thread until a record is serialized; the loop ends
                // only through an interrupt or an exception.
                LogContentManager.Content content = contentManager.getSerializedQueue().take();
                if (content == null) {
                    break;
                }
                File file = fileManager.getLogFile(content.logType, content.timestamp);
                fileManager.putFile(content.logType, file);
                if (!TextUtils.isEmpty(content.line)) {
                    appendToFile(file, content.line);
                }
                localStorageManager.trimPeriodically();
            }
        } catch (InterruptedException e) {
            // The interrupt is rethrown unchecked and reaches the Throwable handler in
            // submitWrite, which reports it.
            throw new RuntimeException(e);
        }
    }

    public void appendToFile(File fileName, String data) {
        FileWriter fileWriter = null;
        try {
            if (!fileName.exists()) {// 不存在添加一个
                // For a missing file, RecordFileUtil.checkAndResetFile2 runs first, then a
                // non-appending writer creates the file.
                RecordFileUtil.checkAndResetFile2(fileName);
                fileWriter = new FileWriter(fileName);
            } else {
                fileWriter = new FileWriter(fileName, true);
            }
            // An IOException anywhere here drops this line without a report.
            fileWriter.write(data);
            fileWriter.flush();
            fileWriter.close();
        } catch (IOException e) {
            // ignore
        } finally {
            // Closes the writer on the path where write or flush threw before the explicit close.
            CloseUtil.closeQuietly(fileWriter);
        }
    }

    public void submitWrite() {
        // Each call submits a new task; in the new style that task keeps an executor thread until
        // it is interrupted or fails.
        threadPoolManager.getHeavyExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (BaseConfig.getInstance().getLogConfig().isLogWriteNewStyle()) {
                        writeBlocking();
                    } else {
                        writeAvailable();
                    }
                } catch (Throwable tr) {
                    RaptorHelper.reportException("key_log_heavy_thread_write", tr);
                }
            }
        });
    }

}
