package com.meituan.android.aurora;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One start-up init task. Aurora runs it once, after the tasks named by {@link #beforeTaskNames()}
 * have finished. Its state follows IDLE(0) -> START(1) -> RUNNING(2) -> FINISHED(3), the values
 * that bundle services compare against.
 */
public abstract class AuroraTask {

    static final int STATE_IDLE = 0;
    static final int STATE_START = 1;
    static final int STATE_RUNNING = 2;
    static final int STATE_FINISHED = 3;

    private final String id;
    private final int priority;
    private final AtomicInteger state = new AtomicInteger(STATE_IDLE);

    // tasks that must finish before this one, and tasks waiting for this one
    private final Set<AuroraTask> dependTasks = new HashSet<>();
    private final List<AuroraTask> behindTasks = new ArrayList<>();

    public AuroraTask(String id) {
        this(id, 0);
    }

    public AuroraTask(String id, int priority) {
        this.id = id;
        this.priority = priority;
    }

    /**
     * the work of the task
     */
    public abstract void execute(Application application);

    /**
     * Anchor tasks are waited for by {@link Aurora#startTasks(int)} before it returns.
     */
    public boolean isAnchors() {
        return false;
    }

    /**
     * Names of the tasks that must finish before this task starts; null for none.
     */
    @Nullable
    public List<String> beforeTaskNames() {
        return null;
    }

    /**
     * True when the task runs on a worker thread instead of the main thread.
     */
    public boolean isAsyncTask() {
        return false;
    }

    public String getId() {
        return id;
    }

    public int getPriority() {
        return priority;
    }

    public int getState() {
        return state.get();
    }

    public boolean isFinished() {
        return state.get() == STATE_FINISHED;
    }

    /**
     * Runs the task on the calling thread, once. A task that has already left IDLE is not run again.
     */
    private void start() {
        if (!state.compareAndSet(STATE_IDLE, STATE_START)) {
            return;
        }
        state.set(STATE_RUNNING);
        long begin = System.currentTimeMillis();
        try {
            execute(Aurora.getInstance().getApplication());
        } catch (Throwable t) {
            Aurora.getInstance().reportTaskError(this, t);
        } finally {
            state.set(STATE_FINISHED);
            Aurora.getInstance().onTaskFinished(this, System.currentTimeMillis() - begin);
        }
    }

    void run() {
        start();
    }

    // ---- the task graph ----

    /**
     * Makes {@code task} wait for this task.
     */
    public synchronized void behind(@NonNull AuroraTask task) {
        if (task == this) {
            return;
        }
        if (!behindTasks.contains(task)) {
            behindTasks.add(task);
        }
        task.dependOn(this);
    }

    public void dependOn(@NonNull AuroraTask task) {
        synchronized (dependTasks) {
            dependTasks.add(task);
        }
    }

    public void removeDependence(@NonNull AuroraTask task) {
        synchronized (dependTasks) {
            dependTasks.remove(task);
        }
        synchronized (task) {
            task.behindTasks.remove(this);
        }
    }

    public Set<AuroraTask> getDependTasks() {
        synchronized (dependTasks) {
            return new HashSet<>(dependTasks);
        }
    }

    public synchronized List<AuroraTask> getBehindTasks() {
        return behindTasks;
    }

    /**
     * True when every task this one depends on has finished.
     */
    boolean isReady() {
        synchronized (dependTasks) {
            for (AuroraTask task : dependTasks) {
                if (!task.isFinished()) {
                    return false;
                }
            }
        }
        return true;
    }

    List<AuroraTask> behindSnapshot() {
        synchronized (this) {
            return behindTasks.isEmpty() ? Collections.<AuroraTask>emptyList() : new ArrayList<>(behindTasks);
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" + id + ", state=" + state.get() + "}";
    }
}
