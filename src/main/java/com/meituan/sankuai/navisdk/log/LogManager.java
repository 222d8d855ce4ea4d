/*
 * Singleton entry point that gates log writing, flushing and uploading, and builds the pipeline
 * components that share one thread pool manager, one file manager and one cloud config manager.
 * Each public call first checks that logging is enabled in the current config, then checks the
 * lifecycle flags, and hands the work to the content manager, the writer or the uploader. Callers
 * must call init before start, because start does nothing until init has succeeded. A location
 * engine lifecycle listener pauses the upload loop when the engine stops and resumes it when the
 * engine starts.
 */
package com.meituan.sankuai.navisdk.log;

import android.content.Context;

import androidx.annotation.Nullable;

import com.meituan.android.common.pos.IEngineLifeCycleListener;
import com.meituan.android.common.pos.LocateController;
import com.meituan.sankuai.navisdk.base.BaseConfig;
import com.meituan.sankuai.navisdk.infrastructure.log.statistic.StatisticEntity;
import com.meituan.sankuai.navisdk.infrastructure.report.RaptorHelper;
import com.meituan.sankuai.navisdk.log.common.LogCloudConfigManager;
import com.meituan.sankuai.navisdk.log.common.LogFileManager;
import com.meituan.sankuai.navisdk.log.common.LogThreadPoolManager;
import com.meituan.sankuai.navisdk.log.upload.LogRemoteStorageManager;
import com.meituan.sankuai.navisdk.log.upload.LogUploadLooper;
import com.meituan.sankuai.navisdk.log.upload.LogUploader;
import com.meituan.sankuai.navisdk.log.write.LogContentManager;
import com.meituan.sankuai.navisdk.log.write.LogContentSerializationManager;
import com.meituan.sankuai.navisdk.log.write.LogLocalStorageManager;
import com.meituan.sankuai.navisdk.log.write.LogWriter;
import com.meituan.sankuai.navisdk.log.write.LogWriterLooper;

/***
 * 日志管理Manager，
 * 用于Log的写入和上传
 */
public class LogManager implements ILogManager, ILogManagerContext {
    /**
     * 单例
     */
    private static final LogManager INSTANCE = new LogManager();
    /**
     * Log是否初始化，Log管理Manager调用init之后才可写入和上传
     */
    private volatile boolean initialized;
    /**
     * Log管理Manager是否已启动，仅启动之后，才能处理Log写入
     */
    private volatile boolean started;
    /**
     * 定位SDK生命周期监听，用于控制Log上传循环
     */
    private IEngineLifeCycleListener engineLifeCycleListener;
    /**
     * 应用Context
     */
    private Context appContext;
    /***
     * log线程池管理
     */
    private final LogThreadPoolManager threadPoolManager = new LogThreadPoolManager(this);
    /**
     * Log相关的云控初始化管理
     */
    private final LogCloudConfigManager cloudConfigManager = new LogCloudConfigManager(this);
    /**
     * Log相关的文件管理
     */
    private final LogFileManager fileManager = new LogFileManager(this, cloudConfigManager);
    /**
     * Log写入-本地文件管理
     */
    private final LogLocalStorageManager localStorageManager = new LogLocalStorageManager(this, fileManager, cloudConfigManager);
    /**
     * Log上传-远端存储管理
     */
    private final LogRemoteStorageManager remoteStorageManager = new LogRemoteStorageManager(this, fileManager, cloudConfigManager);
    /**
     * Log写入-内容管理
     */
    private final LogContentManager contentManager = new LogContentManager(this);
    /**
     * Log写入-内容序列化管理
     */
    private final LogContentSerializationManager serializationManager = new LogContentSerializationManager(this, threadPoolManager, contentManager);
    /**
     * Log写入-写入动作触发管理
     */
    private final LogWriter logWriter = new LogWriter(this, fileManager, localStorageManager, contentManager, threadPoolManager);
    /**
     * Log上传-上传执行管理
     */
    private final LogUploader logUploader = new LogUploader(this, fileManager, remoteStorageManager, cloudConfigManager, threadPoolManager);

    /***
     * 日志上传-循环触发器
     */
    private final LogUploadLooper uploadLooper = new LogUploadLooper(this);

    /***
     * 日志写入-循环触发器
     */
    private final LogWriterLooper writerLooper = new LogWriterLooper(this);

    /**
     * Log管理Manager构造方法
     */
    public LogManager() {
        // Both flags start false, so writes, flushes and uploads are dropped until init and start
        // succeed.
        this.initialized = false;
        this.started = false;
        // Engine events only drive the upload loop, while the write loop is driven by start and
        // stop.
        engineLifeCycleListener = new IEngineLifeCycleListener() {
            @Override
            public void onEngineStart() {
                LogManager.this.resumeUpload();
            }

            @Override
            public void onEngineStop() {
                LogManager.this.pauseUpload();
            }
        };
    }

    /**
     * Log 本地日志写入
     *
     * @param text       写入内容
     * @param level      Log级别
     */
    @Override
    public void writeLog(final String text, final int level) {
        // The enable switch comes from the cloud config and is read on every call, so a config
        // change takes effect on the next log without restarting.
        if(!BaseConfig.getInstance().getLogConfig().enable()) {
            return;
        }

        // No initialized check is needed here because started can only become true after init has
        // succeeded.
        if(!started) {
            return;
        }

        // Any Throwable from enqueueing is reported under a fixed key and swallowed, so logging
        // never throws into the caller.
        try {
            contentManager.enqueueText(text, level);
        } catch (Throwable t) {
            RaptorHelper.reportException("key_log_manager_log", t);
        }
    }

    /**
     * Statistic对象转为Log，写入本地日志
     *
     * @param entity         Statistic构建对象
     * @param level          Log级别
     */
    @Override
    public void logStatistic(final StatisticEntity entity, final int level) {
        if(!BaseConfig.getInstance().getLogConfig().enable()) {
            return;
        }

        if(!started) {
            return;
        }

        try {
            contentManager.enqueueEntity(entity, level);
        } catch (Throwable t) {
            RaptorHelper.reportException("key_log_manager_log", t);
        }
    }

    /**
     * flush Log日志，触发Log文件写入
     */
    @Override
    public void flushLog() {
        if (!BaseConfig.getInstance().getLogConfig().enable()) {
            return;
        }

        // Under the new write style a flush goes through even before init or start, for example
        // with initialized false and isLogWriteNewStyle true; under the old style both flags must
        // be true.
        if ((!initialized || !started) && !BaseConfig.getInstance().getLogConfig().isLogWriteNewStyle()) {
            return;
        }

        try {
            logWriter.submitWrite();
        } catch (Throwable t) {
            RaptorHelper.reportException("key_log_manager_write", t);
        }
    }

    /**
     * Log日志上传
     *
     * @param additionBytes 附加数据
     */
    @Override
    public void uploadLog(@Nullable final byte[] additionBytes) {
        if(!BaseConfig.getInstance().getLogConfig().enable()) {
            return;
        }

        // Uploading always needs both flags, with no new-style exception as flushLog has.
        if (!initialized || !started) {
            return;
        }

        try {
            logUploader.uploadLogsAsync(additionBytes);
        } catch (Throwable t) {
            RaptorHelper.reportException("key_log_manager_upload", t);
        }
    }

    /**
     * 初始化Log管理Manager
     */
    @Override
    public void init(final Context context) {
        //已初始化，不做处理
        if (initialized) {
            // Repeated init calls are ignored once one has succeeded.
            return;
        }
        //context为空，直接返回
        if(context == null) {
            return;
        }

        // The context must be stored before cloudConfigManager.init, which reads it back through
        // getContext.
        this.appContext = context;


        try {
            cloudConfigManager.init();
            // initialized is set only when cloud config init does not throw; after a failure it
            // stays false, so a later init call retries while keeping the stored context.
            initialized = true;
            LocateController.getInstance().addLifeCycleListener(engineLifeCycleListener);
        } catch (Throwable t) {
            RaptorHelper.reportException("key_log_manager_init", t);
        }
    }

    /**
     * 启动Log管理Manager，Log循环写入开启
     */
    @Override
    public void start() {
        //未初始化，不做start操作
        if (!initialized) {
            return;
        }

        if (started) {
            return;
        }

        try {
            // started becomes true only if both the writer loop and the serialization manager
            // start without throwing.
            writerLooper.start();
            serializationManager.start();

            //标记状态 Log管理Manager启动
            started = true;
            // init already added this listener, so it is removed before being added again.
            LocateController.getInstance().removeLifeCycleListener(engineLifeCycleListener);
            LocateController.getInstance().addLifeCycleListener(engineLifeCycleListener);
        } catch (Throwable t) {
            RaptorHelper.reportException("key_log_manager_start", t);
        }
    }

    /**
     * 停止Log管理Manager，Log循环写入关闭
     */
    @Override
    public void stop() {
        //未初始化，不做操作
        if (!initialized) {
            return;
        }

        //未启动，不做操作
        if (!started) {
            return;
        }

        try {
            writerLooper.stop();
            serializationManager.stop();

            //标记状态 Log管理Manager停止
            started = false;
        } catch (Throwable t) {
            // If stopping throws, started stays true, so stop can be called again.
            RaptorHelper.reportException("key_log_manager_stop", t);
        }

        // This sits outside the try, so the listener is removed even when stopping the loops
        // failed.
        LocateController.getInstance().removeLifeCycleListener(engineLifeCycleListener);
    }

    /**
     * @return LogManager单例
     */
    public static LogManager getInstance() {
        return INSTANCE;
    }

    /**
     * Stops only the upload loop; queued writes are not affected.
     */
    public void pauseUpload() {
        uploadLooper.stopLooping();
    }

    @Override
    public boolean isInitialized() {
        return initialized;
    }

    @Override
    public Context getContext() {
        return appContext;
    }

    /**
     * Restarts the upload loop and does not check the enable or lifecycle flags.
     */
    public void resumeUpload() {
        uploadLooper.startLooping();
    }
}
