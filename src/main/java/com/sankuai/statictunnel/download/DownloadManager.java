/*
 * Runs asynchronous and blocking downloads, merging all tasks for the same url into one network
 * download. Requests, core callbacks and cancellations are posted to one HandlerThread, which
 * makes every change to taskGroups and urlStates in one order. The first task for a url submits a
 * DownloadManagerCore to the download pool, and later tasks for that url join its list. When the
 * core reports an event through the Callback methods, the event is fanned out to the tasks in the
 * url's list and the listener calls go to CallbackHandler. Ending or emptying a url's list removes
 * its entries, so a later request starts a new download.
 */
package com.sankuai.statictunnel.download;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.sankuai.android.jarvis.Jarvis;
import com.sankuai.statictunnel.LogAndMonitor.STLog;
import com.sankuai.statictunnel.LogAndMonitor.STMonitor;
import com.sankuai.statictunnel.StaticTunnel;
import com.sankuai.statictunnel.Tunnel.OkHttpTunnel.OkClient;
import com.sankuai.statictunnel.Tunnel.TunnelClient;
import com.sankuai.statictunnel.Tunnel.TunnelConfig;
import com.sankuai.statictunnel.common.CallbackHandler;
import com.sankuai.statictunnel.common.ConstantCode;
import com.sankuai.statictunnel.common.TaskListener;
import com.sankuai.statictunnel.utils.Utils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class DownloadManager implements DownloadManagerCore.Callback{

    private final static String TAG = "DownloadManager";
    /**
     * singleton instance
     */
    private static volatile DownloadManager instance;
    /**
     * Single worker thread
     */
    private final HandlerThread workerThread;
    /**
     * Tasks waiting on each url
     */
    private final Map<String, List<DownloadTask>> taskGroups = new ConcurrentHashMap<>();

    /**
     * Records whether the shared download for a url has started. enqueue reads it so that a task
     * joining after the start is told onStart at once. Entries are added and removed together with
     * the url's taskGroups entry.
     */
    private final Map<String, URL_STATE> urlStates = new ConcurrentHashMap<>();
    /**
     * Network client
     */
    private final TunnelClient tunnelClient;
    /**
     * Business layer configuration instance
     */
    final TunnelConfig config;

    /**
     * Performance monitoring module
     */
    private final STMonitor monitor;

    /**
     * Dispatches listener callbacks
     */
    private final CallbackHandler callbackHandler;

    /**
     * Directory under the app cache dir that is handed to each DownloadManagerCore; it is set by
     * prepareTempDir during construction.
     */
    private File tempDir;
    private ThreadPoolExecutor executor;

    public DownloadManager(TunnelConfig config) {
        // Utils.applyHornConfig runs before the client, monitor and pool read the config, so they
        // are all built from the config as it stands after that call. The worker thread is started
        // before anything can ask it for its Looper.
        Utils.applyHornConfig(config);
        this.tunnelClient = new OkClient();
        this.tunnelClient.configure(config);
        this.config = config;
        this.monitor = STMonitor.getInstance();
        this.monitor.setConfig(config);
        this.workerThread = new HandlerThread("st_download_worker");
        this.workerThread.start();
        // threadPool
        createExecutor(config);
        prepareTempDir();
        // CallbackHandler is a process-wide singleton; if it already exists, this config's
        // dispatcher settings are not applied.
        callbackHandler = CallbackHandler.getInstance(config);
        STLog.logWarn("DownloadManager:" + this.hashCode() + ", config:" + config.toString());
    }


    /**
     * Creates the download thread pool
     *
     * @param config business layer parameter config
     */
    private void createExecutor(TunnelConfig config) {
        BlockingQueue<Runnable> blockingQueue;
        // Priority ordering is used only when supportDownloadPriority is set.
        // chooseStPriorityQueue then picks STPriorityBlockingQueue over a TaskComparator-ordered
        // PriorityBlockingQueue. Otherwise tasks run in submission order.
        if (config.supportDownloadPriority) {
            if (config.chooseStPriorityQueue) {
                blockingQueue = new STPriorityBlockingQueue();
            } else {
                blockingQueue = new PriorityBlockingQueue<>(11, new TaskComparator());
            }
        } else {
            blockingQueue = new LinkedBlockingQueue<Runnable>();
        }
        // Core size equals maximum size and the queue is unbounded, so at most poolSize downloads
        // run at once. If poolSize is 4, for example, a fifth core waits in the queue.
        final int poolSize = config.getMaxDownloadConcurrent();

        // The Jarvis pool always gets its own TaskComparator-ordered PriorityBlockingQueue;
        // blockingQueue is used only by the plain pool below.
        if (config.isUseJarvis()) {
            executor = Jarvis.newThreadPoolExecutor(
                    "st_download_jarvis",
                    poolSize,
                    poolSize,
                    60,
                    TimeUnit.SECONDS,
                    new PriorityBlockingQueue<Runnable>(11, new TaskComparator())
            );
        } else {
            executor = new ThreadPoolExecutor(
                    poolSize,
                    poolSize,
                    60,
                    TimeUnit.SECONDS,
                    blockingQueue,
                    new ThreadFactory() {
                        private AtomicInteger threadCounter = new AtomicInteger(0);

                        @Override
                        public Thread newThread(Runnable r) {
                            final String name = "st_download#";
                            return new Thread(r, name + threadCounter.incrementAndGet());
                        }
                    }
            );
        }

        executor.allowCoreThreadTimeOut(true);
    }

    /**
     * Raises the priority of a waiting task with the same url
     *
     * @param queue Waiting Queue
     * @param task  Task entity
     */
    private void mergePriority(BlockingQueue<Runnable> queue, DownloadTask task) {
        // Scans the live queue without removing anything. The first waiting core for the same url
        // with a lower priorityValue takes the new task's value, and the scan then stops. For
        // example, a queued core at 1 joined by a task at 5 becomes 5.
        for (Runnable runnable : queue) {
            if (!(runnable instanceof DownloadManagerCore)) {
                continue;
            }
            DownloadManagerCore core = (DownloadManagerCore) runnable;
            if (task.getUrl().equals(core.getTask().getUrl()) && task.priorityValue > core.getTask().priorityValue) {
                STLog.logWarn("merge block queue task priority");
                core.getTask().priorityValue = task.priorityValue;
                break;
            }
        }
    }


    /**
     * Runs a piece of code on a worker thread.
     *
     * @param r code to run
     */
    private void runOnWorker(Runnable r) {
        // On the worker thread the Runnable runs inline, so nested calls keep their order. From
        // any other thread it is posted and runs after the messages already queued.
        if (workerThread == Thread.currentThread()) {
            r.run();
            return;
        }
        getHandler().post(r);
    }

    /**
     * Remove a task from the tasks of its url, must be invoked in the worker thread.
     *
     * @param task task object
     */
    private void removeTask(final DownloadTask task) {
        checkWorkerThread();
        String url = task.getUrl();
        List<DownloadTask> tl = taskGroups.get(url);
        if (tl == null) {
            return;
        }
        Iterator<DownloadTask> iterator = tl.iterator();
        while (iterator.hasNext()) {
            // Compares by identity, so only this exact task object is removed and not another task
            // with the same url.
            if (task == iterator.next()) {
                iterator.remove();
            }
        }
        if (tl.size() == 0) { // No task is left for this url, so the download is canceled.
            taskGroups.remove(url);
            urlStates.remove(url);
            // The cancel is submitted to the download pool, so the worker thread does not wait for
            // it; when it runs depends on that pool's queue.
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    tunnelClient.cancelDownload(task);
                }
            });
        }
    }

    /**
     * Add a task and its url queue, must be invoked in the worker thread.
     *
     * @param url  url
     * @param task task object
     */
    private void enqueue(String url, DownloadTask task) {
        // The first task for a url owns the download: it starts the list, the url is marked
        // UN_START, and one core is built for that task. Later tasks only join the list and
        // receive the same core's events through it.
        checkWorkerThread();
        if (taskGroups.get(url) == null) { // first time
            List<DownloadTask> tasks = new LinkedList<>();
            tasks.add(task);
            taskGroups.put(url, tasks);

            urlStates.put(url, URL_STATE.UN_START);
            DownloadManagerCore runnable = new DownloadManagerCore(tunnelClient, task, config, tempDir);
            runnable.setCallback(this);
            try {
                executor.execute(runnable);
                STLog.logWarn("Task:" + task.hashCode() + " was added to queue and download map, runnable:" + runnable.hashCode());
            } catch (final Throwable throwable) {
                // If execute throws, both maps are rolled back so that no list is left waiting on
                // a core that never ran. The task then fails with ERROR_OUT_OF_MEMORY (-5106).
                taskGroups.remove(url);
                urlStates.remove(url);
                TaskResult result = buildErrorResult(new Exception("execute fail, may OOM"), ConstantCode.ERROR_OUT_OF_MEMORY
                        , "Task:" + task.hashCode() + " fail, msg:" + throwable.getMessage());
                notifyFailure(task, result);
                return;
            }
            // catch queue size
            int size = executor.getQueue().size();
            STLog.logInfo(TAG, "waitQueueSize:" + size + ";corePooleSize:" + executor.getCorePoolSize());
            if (size > 0) {
                monitor.reportQueueSize(executor.getCorePoolSize(), size);
            }

            STLog.logWarn("Task:" + task.hashCode() + " was added to queue and download map");
        } else {
            List<DownloadTask> tasks = taskGroups.get(url);
            tasks.add(task);
            // the url has already started, so the start is reported to this task directly
            if (URL_STATE.START == urlStates.get(url)) {
                notifyStart(task);
            } else if (config.supportDownloadPriority) { // Trigger merging of queue tasks
                // A url that has not started may still have its core waiting in the pool queue, so
                // a joining task with a higher priority can raise that core's priority through
                // mergePriority.
                if (executor.getQueue().size() > 1) {
                    STLog.logWarn("merge blocking queue priority");
                    mergePriority(executor.getQueue(), task);
                }
            }
            STLog.logWarn("Task:" + task.hashCode() + " was merged and added to list and download map, list size:" + tasks.size());
        }
    }

    /**
     * Notify the callback interface of the caller that the task within the group has failed.
     *
     * @param task task object
     * @param res  result
     */
    private void notifyFailure(DownloadTask task, TaskResult res) {
        // The task is marked finished before dispatching, so later fan-outs skip it and cancelTask
        // returns early. The monitor records the code and the body length, which is 0 when there
        // is no body.
        checkWorkerThread();
        task.finished = true;
        callbackHandler.notifyFailure(task.getListener(), res);
        monitor.recordFinish(task, res.getCode(), res.getBody() != null ? res.getBody().length : 0);
        STLog.logWarn("task:" + task.hashCode() + ";priority:" + task.priorityValue + " download fail");
    }

    /**
     * Notify the callback interface of the caller that the task within the group has started.
     *
     * @param task Task object
     */
    private void notifyStart(DownloadTask task) {
        // Also records the task with the monitor as queued; nothing here reads or changes
        // finished.
        checkWorkerThread();
        callbackHandler.notifyStart(task.getListener());
        monitor.recordQueued(task);
        STLog.logWarn("task:" + task.hashCode() + ";priority:" + task.priorityValue + " start execute");
    }

    /**
     * Deliver a TaskResult that contains Header, Body, and Code to the caller
     *
     * @param task     Task object
     * @param pdesFile The downloaded data; it is saved to the task's file path if one is set, otherwise returned in memory.
     */
    private void deliverSuccess(DownloadTask task, TempDownloadData pdesFile) {
        checkWorkerThread();
        // Every task in a url's group is delivered from the same TempDownloadData. One task may
        // take the bytes in memory while another saves them to its own file path.
        boolean writeToFile = task.hasFilePathSet();
        TaskResult result;
        boolean ok;
        long dataLength = 0;
        if (!writeToFile) {
            byte[] body = pdesFile.getBytes();
            // Here the success flag carries whether usable data exists. A null body gives
            // ERROR_NO_DATA.
            ok = body != null;
            result = new TaskResult.Builder().setCancelled(false)
                    .setSuccess(ok).setBody(body).setHeaders(pdesFile.getHeaders())
                    .setCode(body != null ? ConstantCode.SUCCESS : ConstantCode.ERROR_NO_DATA).setCached(pdesFile.isCacheable()).build();
            dataLength = body != null ? body.length : 0;
        } else {
            File file = new File(task.getFilePath());
            File desFile = pdesFile.saveToFile(task.getFilePath());
            // Success depends only on the saved file's length: a 0-byte file fails with
            // ERROR_FILE_NOT_FOUND (-5005), with the path as the message.
            boolean succ = desFile.length() > 0;
            ok = succ;

            dataLength = desFile.length();
            STLog.logInfo(TAG, "dest file path:" + file.getAbsolutePath());
            result = new TaskResult.Builder().setCancelled(false)
                    .setSuccess(succ).setHeaders(pdesFile.getHeaders()).setCached(pdesFile.isCacheable())
                    .setCode(succ ? ConstantCode.SUCCESS : ConstantCode.ERROR_FILE_NOT_FOUND)
                    .setMessage(task.getFilePath()).build();

        }
        // Only a result with usable data is delivered as a success.
        if (ok) {
            // Setting finished makes a later cancelTask for this task return early; extra carries
            // the url in the delivered result.
            task.finished = true;
            result.extra = task.getUrl();
            callbackHandler.notifySuccess(task.getListener(), result);
            monitor.recordFinish(task, ConstantCode.SUCCESS, (int) dataLength);
            STLog.logWarn("task:" + task.hashCode() + ";priority:" + task.priorityValue + " download success");
        } else {
            // notifyFailure also marks the task finished and records the result's code with the
            // monitor.
            notifyFailure(task, result);
        }
    }

    /**
     * Only logs an error when called off the worker thread; the caller still carries on.
     */
    private void checkWorkerThread() {
        if (workerThread != Thread.currentThread()) {
            STLog.logError(TAG, "called must be in the handler thread.");
        }
    }

    private void prepareTempDir() {
        // Resolves to cache dir/static_tunnel/temp_file. A failed mkdirs is only logged, and
        // tempDir is still handed to each core.
        String dir = "static_tunnel" + File.separator + "temp_file";
        tempDir = new File(StaticTunnel.getContext().getCacheDir(), dir);
        if (!tempDir.exists()) {
            boolean result = tempDir.mkdirs();
            STLog.logWarn("DownloadManager:" + this.hashCode() + " creating temp file directory:" + result);
        }
    }

    private TaskResult buildErrorResult(Exception e, int code, String message) {
        TaskResult res = new TaskResult.Builder().setCancelled(false).setException(e).setCode(code).build();
        STLog.logException(message, e);
        return res;
    }

    private volatile Handler handler;

    /**
     * Always reuse a handler during its lifetime to ensure message queue linear processing
     *
     * @return handler
     */
    private Handler getHandler() {
        // Created lazily with double-checked locking. One Handler on the worker Looper keeps all
        // posted Runnables in a single FIFO queue.
        if (handler == null) {
            synchronized (this) {
                if (handler == null) {
                    handler = new Handler(workerThread.getLooper());
                }
            }
        }
        return handler;
    }

    /**
     * Obtain an internal singleton instance
     *
     * @param config Business layer parameters
     * @return DownloadManager instance
     */
    public static DownloadManager getInstance(TunnelConfig config) {
        // Only the first caller's config is used; later calls get the same instance whatever
        // config they pass.
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager(config);
                }
            }
        }
        return instance;
    }

    /**
     * Builds a URL-encoded temporary name for the task
     *
     * @param task Task object
     * @return temporary name
     */
    private String generateTempName(DownloadTask task) {
        try {
            // Joins the url, the task's hash code and the current time, then URL-encodes the
            // result so characters such as / and : become escapes rather than path separators.
            // UTF-8 support is required on every Java platform.
            return URLEncoder.encode(task.getUrl() + task.hashCode() + System.currentTimeMillis() + task.getUrl(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "temp.error";
        }
    }

    /**
     * Turns the asynchronous download into a blocking call by replacing the task's listener with
     * one that stores the result and notifies lock. Start and progress events are dropped. The
     * caller waits up to 25000 ms. A missing result gives ERROR_SYNC_NOT_NOTIFIED (-5002), and an
     * interruption gives ERROR_INTERRUPTED (-5104).
     */
    public TaskResult downloadSync(final DownloadTask task) {
        // A one-element array lets the anonymous listener write the result that the waiting thread
        // reads.
        final TaskResult[] results = new TaskResult[1];
        final Object lock = new Object();
        task.setListener(new TaskListener() {
            @Override
            public void onSuccess(TaskResult result) {
                results[0] = result;
                synchronized (lock) {
                    lock.notify();
                }
            }

            @Override
            public void onFailure(TaskResult result) {
                results[0] = result;
                synchronized (lock) {
                    lock.notify();
                }
            }

            @Override
            public void onProgress(long progress, int total) {

            }

            @Override
            public void onStart() {
            }
        });
        long time = System.currentTimeMillis();
        task.running = true;
        download(task);
        try {
            synchronized (lock) {
                // the result may already have arrived before waiting
                if (results[0] == null) {
                    // The listener takes the same lock to notify. A result set after the null
                    // check therefore blocks until wait has released the lock, and then wakes it.
                    lock.wait(25000);
                }
            }
            STLog.logWarn("Task:" + task.hashCode() + " sync time:" + (int) (System.currentTimeMillis() - time));
            // A null result here means neither callback ran within 25 s, and the monitor records
            // -5002 with 0 bytes.
            if (results[0] == null) {
                monitor.recordFinish(task, ConstantCode.ERROR_SYNC_NOT_NOTIFIED, 0);
                results[0] = buildErrorResult(new IllegalStateException("SYNC_TASK_UN_NOTIFY_EXCEPTION"), ConstantCode.ERROR_SYNC_NOT_NOTIFIED
                        , "Task:" + task.hashCode() + " download fail, code:" + ConstantCode.ERROR_SYNC_NOT_NOTIFIED + " reason:sync task was not notified in 25 seconds after wait.");
            }

        } catch (InterruptedException e) {
            // A result that arrived before the interrupt is kept; only a missing one is replaced.
            if (results[0] == null) {
                monitor.recordFinish(task, ConstantCode.ERROR_INTERRUPTED, 0);
                results[0] = buildErrorResult(e, ConstantCode.ERROR_INTERRUPTED, "Task:" + task.hashCode() + " download fail, code:" + ConstantCode.ERROR_INTERRUPTED + " reason:sync task was interrupted." + e.getMessage());
            }
        }
        return results[0];
    }

    private boolean isLegacySdk() {
        return Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1;
    }

    /**
     * @param downloadTask Task object
     * @see TaskListener async callback
     */
    public void download(final DownloadTask downloadTask) {
        runOnWorker(new Runnable() {
            @Override
            public void run() {
                if (downloadTask.canceled) { //If the task has been started, it cannot be started again.
                    return;
                } else {
                    // Setting canceled makes any later download call for this same task object
                    // return at the check above.
                    downloadTask.canceled = true;
                }

                monitor.recordStart(downloadTask);
                String url = downloadTask.getUrl();

                // A null or empty url fails at once with ERROR_URL_NULL (-5000) without touching
                // either map.
                if (!TextUtils.isEmpty(url)) {
                    enqueue(url, downloadTask);
                } else { // The request destination cannot be empty
                    TaskResult result = buildErrorResult(new IllegalArgumentException("url is null"), ConstantCode.ERROR_URL_NULL
                            , "Task:" + downloadTask.hashCode() + " url is null");
                    notifyFailure(downloadTask, result);
                }
            }
        });
    }

    @Override
    public void onFailure(final DownloadTask task, final TaskResult res) {
        runOnWorker(new Runnable() {
            @Override
            public void run() {
                // The group is removed first, so a later request for this url starts a new core.
                // Finished tasks, such as cancelled ones, are skipped, and the remaining tasks
                // share one TaskResult.
                List<DownloadTask> taskes = taskGroups.remove(task.getUrl());
                urlStates.remove(task.getUrl());
                // A null list can mean every task was cancelled and removeTask already dropped the
                // url.
                if (taskes == null) {
                    return;
                }
                for (DownloadTask task : taskes) {
                    if (!task.isFinished()) {
                        notifyFailure(task, res);
                    }
                }
            }
        });
    }

    @Override
    public void onSuccess(final DownloadTask task, final TempDownloadData pdesFile) {
        runOnWorker(new Runnable() {
            @Override
            public void run() {
                // Each unfinished task is delivered from the shared data before that data is
                // deleted below.
                List<DownloadTask> taskes = taskGroups.remove(task.getUrl());
                urlStates.remove(task.getUrl());
                if (taskes == null) {
                    return;
                }
                for (DownloadTask task : taskes) {
                    if (!task.isFinished()) {
                        deliverSuccess(task, pdesFile);
                    }
                }
                // Deleted only after every unfinished task has been delivered from it.
                pdesFile.delete();
            }
        });
    }

    @Override
    public void onProgress(final DownloadTask task, final long progress, final long total) {
        runOnWorker(new Runnable() {
            @Override
            public void run() {
                // Uses get rather than remove, so the group stays in place for the final success
                // or failure event. Each unfinished task gets the same progress and total, with
                // total narrowed to int.
                List<DownloadTask> taskes = taskGroups.get(task.getUrl());
                if (taskes == null) {
                    return;
                }
                for (DownloadTask task : taskes) {
                    if (!task.isFinished()) {
                        callbackHandler.notifyProgress(task.getListener(), progress, (int) total);
                    }
                }
            }
        });
    }

    @Override
    public void onStart2(final DownloadTask task) {
        runOnWorker(new Runnable() {
            @Override
            public void run() {
                // START is set before notifying, so a task that joins later is told directly in
                // enqueue. A null list skips the state change.
                List<DownloadTask> tasks = taskGroups.get(task.getUrl());
                if (tasks == null) {
                    return;
                }
                urlStates.put(task.getUrl(), URL_STATE.START);
                for (DownloadTask task : tasks) {
                    notifyStart(task);
                }
            }
        });
    }

    /**
     * @param task task object
     */
    public void cancelTask(final DownloadTask task) {
        // Only this task is removed from its url's group before it fails with ERROR_CANCELED
        // (-5001). The shared download is cancelled only when this was the last task. An already
        // finished task is left alone.
        runOnWorker(new Runnable() {
            @Override
            public void run() {
                if (task.finished) {
                    return;
                }
                TaskResult res = new TaskResult.Builder().setCancelled(false).setCode(ConstantCode.ERROR_CANCELED).build();
                removeTask(task);
                task.finished = true;
                STLog.logWarn("canceled task :" + task.hashCode());
                notifyFailure(task, res);
            }
        });
    }


    private enum URL_STATE {
        /**
         * UN_START is set when the core is submitted, and START when the core reports onStart2.
         */
        UN_START,
        START
    }
}
