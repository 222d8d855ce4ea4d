/*
 * Runs upload tasks. Bookkeeping of the submitted-task list happens on one HandlerThread, while
 * the uploads themselves run as UploadRunnable instances on a fixed-size pool. startTask,
 * cancelTask and the runnables' success, failure and progress callbacks are all moved onto that
 * handler thread through runOnWorkerThread before they touch tasks or notify listeners. Results
 * reach each task's TaskListener through the shared CallbackHandler, and a task leaves the list
 * once its success or failure is delivered.
 */
package com.sankuai.statictunnel.upload;

import android.os.Handler;
import android.os.HandlerThread;

import com.sankuai.android.jarvis.Jarvis;
import com.sankuai.statictunnel.LogAndMonitor.STLog;
import com.sankuai.statictunnel.LogAndMonitor.STMonitor;
import com.sankuai.statictunnel.Tunnel.OkHttpTunnel.OkClient;
import com.sankuai.statictunnel.Tunnel.TunnelClient;
import com.sankuai.statictunnel.Tunnel.TunnelConfig;
import com.sankuai.statictunnel.common.CallbackHandler;
import com.sankuai.statictunnel.download.DownloadManager;
import com.sankuai.statictunnel.download.TaskResult;
import com.sankuai.statictunnel.utils.Utils;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;

public class UploadManager implements UploadRunnable.Callback {

    private static final String TAG = "UploadManager";

    // 单例
    private static volatile UploadManager instance;
    // 已提交执行的任务
    private List<UploadTask> tasks = new LinkedList<UploadTask>();

    final TunnelConfig config;
    // 请求客户端
    private final TunnelClient client;
    // 结果隧道
    private final CallbackHandler callbackHandler;
    // 监控
    private final STMonitor monitor;

    private volatile Handler handler;
    private final HandlerThread handlerThread;

    // 线程池(Jarvis VS JDK)
    private ThreadPoolExecutor executor;

    /**
     * Utils.applyHornConfig runs on config first, so the client, monitor and executor below are
     * set up from the config as it stands after that call.
     */
    UploadManager(TunnelConfig config) {
        Utils.applyHornConfig(config);
        this.client = new OkClient();
        this.client.configure(config);
        this.config = config;
        this.monitor = STMonitor.getInstance();
        this.monitor.setConfig(config);
        handlerThread = new HandlerThread("st_upload_worker");
        handlerThread.start();
        createExecutor(config.maxUploadConcurrent, config.isUseJarvis());
        this.callbackHandler = CallbackHandler.getInstance(config);
        STLog.logWarn("UploadManager:" + hashCode() + ", config:" + config.toString());
    }

    private void failTask(UploadTask task, TaskResult taskResult) {
        assertWorkerThread();
        callbackHandler.notifyFailure(task.getListener(), taskResult);
        tasks.remove(task);
    }

    /**
     * A task already in tasks is skipped, so a second enqueue does not start a second upload. The
     * task is added before execute so that an execute failure, reported with code -5106, can
     * remove it again in failTask.
     */
    private void enqueueTask(UploadTask task) {
        assertWorkerThread();
        // 不重复添加
        if (!tasks.contains(task)) {
            tasks.add(task);
            UploadRunnable runnable = new UploadRunnable(client, task, config);
            runnable.setCallback(this);
            try {
                executor.execute(runnable);
                STLog.logWarn("Task:" + task.hashCode() + " was added to upload map, runnable:" + runnable.hashCode());
            } catch (Throwable e) {
                e.printStackTrace();
                failTask(task, buildErrorResult(new Exception("execute fail, may OOM"), -5106,
                        "Task:" + task.hashCode() + " execute fail, msg:" + e.getMessage()));
            }
        }
    }

    private void completeTask(UploadTask task, TaskResult taskResult) {
        assertWorkerThread();
        callbackHandler.notifySuccess(task.getListener(), taskResult);
        tasks.remove(task);
    }

    /**
     * This only logs an error when called off handlerThread; it does not stop the caller.
     */
    private void assertWorkerThread() {
        if (handlerThread != Thread.currentThread()) {
            STLog.logError(TAG, "called must be in the handler thread.");
        }
    }

    private TaskResult buildErrorResult(Exception e, int code, String log) {
        TaskResult result = new TaskResult
                .Builder()
                .setCancelled(false)
                .setException(e)
                .setCode(code)
                .build();
        STLog.logException(log, e);
        return result;
    }

    private Handler getHandler() {
        if (handler == null) {
            synchronized (this) {
                if (handler == null) {
                    handler = new Handler(handlerThread.getLooper());
                }
            }
        }
        return handler;
    }

    /**
     * Only the call that creates the instance uses its config; later calls return the existing
     * manager and ignore the config they pass.
     */
    public static UploadManager getInstance(TunnelConfig config) {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new UploadManager(config);
                }
            }
        }
        return instance;
    }

    /**
     * Core and maximum sizes are both maxRequests, with an unbounded queue, so at most maxRequests
     * uploads run at once and the rest wait in FIFO order. For example, with 3, a fourth task
     * waits until one of the first three finishes. allowCoreThreadTimeOut lets idle core threads
     * end after the 60 ms keep-alive.
     */
    private void createExecutor(int maxRequests, boolean useJarvis) {
        if (useJarvis) {
            executor = Jarvis.newThreadPoolExecutor(
                    "st_upload_jarvis",
                    maxRequests, maxRequests, 60, TimeUnit.MILLISECONDS,
                    new LinkedBlockingQueue<Runnable>()
            );
        } else {
            executor = new ThreadPoolExecutor(
                    maxRequests, maxRequests, 60, TimeUnit.MILLISECONDS,
                    new LinkedBlockingQueue<Runnable>(),
                    new ThreadFactory() {
                        private AtomicInteger threadCount = new AtomicInteger(0);

                        @Override
                        public Thread newThread(Runnable runnable) {
                            return new Thread(runnable, "st_upload#" + threadCount.incrementAndGet());
                        }
                    }
            );
        }
        executor.allowCoreThreadTimeOut(true);
    }

    /**
     * Runs the work inline when already on handlerThread and otherwise posts it, so all callers
     * end up serialized on that one thread.
     */
    private void runOnWorkerThread(Runnable runnable) {
        if (handlerThread == Thread.currentThread()) {
            runnable.run();
        } else {
            getHandler().post(runnable);
        }
    }

    @Override
    public void onFailure(final UploadTask task, final TaskResult result) {
        runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                failTask(task, result);
            }
        });
    }

    @Override
    public void onStart(UploadTask task) {

    }

    @Override
    public void onSuccess(final UploadTask task, final TaskResult result) {
        runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                completeTask(task, result);
            }
        });
    }

    @Override
    public void onProgress(final UploadTask task, final long total, final long current) {
        runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                // Progress that arrives after cancellation is dropped, since cancelTask sets the
                // flag on this same thread.
                if (!task.isCanceled()) {
                    UploadManager.this.callbackHandler.notifyProgress(task.getListener(), total, (int) current);
                }
            }
        });
    }

    /**
     * Cancelling marks the task and cancels its OkHttp call if one is set. The task is not removed
     * here; removal happens when the runnable's success or failure callback arrives. A null task
     * is ignored.
     */
    public void cancelTask(final UploadTask task) {
        if (task == null) {
            return;
        }
        runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                STLog.logWarn("canceled task :" + task.hashCode());
                task.canceled = true;
                Call call = task.call;
                if (call != null) {
                    call.cancel();
                }
            }
        });
    }

    /**
     * started is checked and set on handlerThread, so a task is enqueued at most once, even if
     * startTask is called repeatedly or from several threads, and it cannot be restarted later.
     */
    public void startTask(final UploadTask task) {
        runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                if (task.started) {
                    return;
                }
                task.started = true;
                enqueueTask(task);
            }
        });
    }
}
