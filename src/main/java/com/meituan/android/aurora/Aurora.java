package com.meituan.android.aurora;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.MessageQueue;
import android.util.Log;

import androidx.annotation.NonNull;

import com.sankuai.android.jarvis.Jarvis;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The start-up task scheduler. Bundles add their init tasks to a stage with
 * {@link #addTask(AuroraTask, int)}; {@link #startTasks(int)} runs one stage: UI tasks on the main
 * thread, async tasks on worker threads, each after the tasks named by its
 * {@link AuroraTask#beforeTaskNames()}. The call returns once the stage's anchor tasks have
 * finished and, called on the main thread, once the UI tasks ready by then have run. The later stages are started one by one when the main thread becomes idle.
 */
public final class Aurora {
    private static final String TAG = "AuroraLogger";

    private static final Aurora INSTANCE = new Aurora();

    public static Aurora getInstance() {
        return INSTANCE;
    }

    private final Object lock = new Object();
    // stage -> tasks of that stage, in the order they were added
    private final TreeMap<Integer, List<AuroraTask>> stageTasks = new TreeMap<>();
    // every task added so far, by name
    private final Map<String, AuroraTask> allTasks = new HashMap<>();
    // the stage of every task added so far
    private final Map<AuroraTask, Integer> taskStages = new HashMap<>();
    // stages already started; a task added to one of them later starts at once
    private final List<Integer> startedStages = new ArrayList<>();
    // UI tasks that are ready to run on the main thread
    private final LinkedBlockingQueue<AuroraTask> mainQueue = new LinkedBlockingQueue<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ExecutorService executor;

    private boolean debug;
    private String appToken;

    // the page the user is on, as told by the application for each new activity
    private volatile String currentPageClassName;
    private volatile String currentPageUri;

    private Aurora() {
    }

    public Aurora setDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public boolean isDebug() {
        return debug;
    }

    public Aurora setAppToken(String appToken) {
        this.appToken = appToken;
        return this;
    }

    public String getAppToken() {
        return appToken;
    }

    Application getApplication() {
        return AuroraApplication.getInstance();
    }

    /**
     * Adds an init task to the given stage. A task whose stage has already started is scheduled
     * at once.
     */
    public Aurora addTask(@NonNull AuroraTask task, int stage) {
        boolean startNow;
        synchronized (lock) {
            List<AuroraTask> tasks = stageTasks.get(stage);
            if (tasks == null) {
                tasks = new ArrayList<>();
                stageTasks.put(stage, tasks);
            }
            tasks.add(task);
            allTasks.put(task.getId(), task);
            taskStages.put(task, stage);
            startNow = startedStages.contains(stage);
        }
        if (debug) {
            Log.d(TAG, "add task " + task.getId() + " to stage " + stage);
        }
        if (startNow) {
            List<AuroraTask> single = new ArrayList<>();
            single.add(task);
            link(single);
            dispatch(single);
        }
        return this;
    }

    /**
     * Starts the tasks of a stage and waits until its anchor tasks have finished. Called on the
     * main thread, it runs the ready UI tasks itself while it waits and before it returns. Later
     * stages follow when the main thread is idle.
     */
    public void startTasks(int stage) {
        List<AuroraTask> tasks;
        synchronized (lock) {
            if (startedStages.contains(stage)) {
                return;
            }
            startedStages.add(stage);
            List<AuroraTask> list = stageTasks.get(stage);
            tasks = list == null ? new ArrayList<AuroraTask>() : new ArrayList<>(list);
        }
        if (debug) {
            Log.d(TAG, "start stage " + stage + ": " + tasks);
        }
        link(tasks);
        dispatch(tasks);
        waitForAnchors(tasks);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            drainMainQueue();
        }
        scheduleNextStage(stage);
    }

    /**
     * Told by the application for every new activity, with the activity's class and the URI it
     * was opened with.
     */
    public void onNewActivity(String className, String pageUri, boolean fromApplication) {
        currentPageClassName = className;
        currentPageUri = pageUri;
        if (debug) {
            Log.d(TAG, "new activity " + className + " uri=" + pageUri + " fromApplication=" + fromApplication);
        }
    }

    public String getCurrentPageClassName() {
        return currentPageClassName;
    }

    public String getCurrentPageUri() {
        return currentPageUri;
    }

    // ---- scheduling ----

    /**
     * Links each task behind the tasks it names in beforeTaskNames. Unknown names, and tasks of a
     * later stage (which would never start first), are skipped.
     */
    private void link(List<AuroraTask> tasks) {
        for (AuroraTask task : tasks) {
            List<String> before = task.beforeTaskNames();
            if (before == null) {
                continue;
            }
            for (String name : before) {
                AuroraTask depend;
                boolean later;
                synchronized (lock) {
                    depend = allTasks.get(name);
                    Integer dependStage = depend == null ? null : taskStages.get(depend);
                    Integer taskStage = taskStages.get(task);
                    later = dependStage != null && taskStage != null && dependStage > taskStage;
                }
                if (depend == null || depend == task || later) {
                    if (debug) {
                        Log.d(TAG, "task " + task.getId() + " depends on missing task " + name);
                    }
                    continue;
                }
                depend.behind(task);
            }
        }
    }

    /**
     * Hands every ready task to its thread.
     */
    private void dispatch(List<AuroraTask> tasks) {
        for (AuroraTask task : tasks) {
            if (task.getState() == AuroraTask.STATE_IDLE && task.isReady()) {
                submit(task);
            }
        }
    }

    private void submit(final AuroraTask task) {
        if (task.isAsyncTask()) {
            executor().execute(new Runnable() {
                @Override
                public void run() {
                    task.run();
                }
            });
        } else {
            mainQueue.offer(task);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    drainMainQueue();
                }
            });
        }
    }

    private void drainMainQueue() {
        AuroraTask task;
        while ((task = mainQueue.poll()) != null) {
            task.run();
        }
    }

    private synchronized ExecutorService executor() {
        if (executor == null) {
            executor = Jarvis.newCachedThreadPool("aurora");
        }
        return executor;
    }

    /**
     * Called by a task when it has run: the tasks waiting only for it become ready.
     */
    void onTaskFinished(AuroraTask task, long costMillis) {
        if (debug) {
            Log.d(TAG, "task " + task.getId() + " finished in " + costMillis + "ms on " + Thread.currentThread().getName());
        }
        dispatch(task.behindSnapshot());
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    void reportTaskError(AuroraTask task, Throwable t) {
        Log.e(TAG, "task " + task.getId() + " failed", t);
    }

    private void waitForAnchors(List<AuroraTask> tasks) {
        List<AuroraTask> anchors = new ArrayList<>();
        for (AuroraTask task : tasks) {
            if (task.isAnchors()) {
                anchors.add(task);
            }
        }
        boolean onMain = Looper.myLooper() == Looper.getMainLooper();
        while (!allFinished(anchors)) {
            if (onMain) {
                try {
                    AuroraTask task = mainQueue.poll(5, TimeUnit.MILLISECONDS);
                    if (task != null) {
                        task.run();
                    }
                } catch (InterruptedException ignored) {
                }
            } else {
                synchronized (lock) {
                    try {
                        lock.wait(5);
                    } catch (InterruptedException ignored) {
                    }
                }
            }
        }
    }

    private static boolean allFinished(List<AuroraTask> tasks) {
        for (AuroraTask task : tasks) {
            if (!task.isFinished()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Starts the next stage after {@code stage} when the main thread has nothing else to do.
     */
    private void scheduleNextStage(int stage) {
        final Integer next;
        synchronized (lock) {
            next = stageTasks.higherKey(stage);
        }
        if (next == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
                    @Override
                    public boolean queueIdle() {
                        startTasks(next);
                        return false;
                    }
                });
            }
        });
    }
}
