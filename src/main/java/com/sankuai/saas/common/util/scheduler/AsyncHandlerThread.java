/*
 * A HandlerThread that accepts posts before its looper exists. Until onLooperPrepared runs on the
 * new thread, each post call stores the runnable, its token and an absolute uptime in pendingTasks
 * under the lock. onLooperPrepared then creates the handler, sets started and replays every stored
 * entry with postAtTime, after which posts go straight to the handler. The started flag is checked
 * once without the lock and again with it. After startup the fast path never locks, and a post
 * racing with startup either lands in the list before the replay or sees started and uses the
 * handler.
 */
package com.sankuai.saas.common.util.scheduler;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;

import com.sankuai.saas.common.util.handler.SafeHandler;
import com.sankuai.saas.common.util.log.SaLogger;
import com.sankuai.saas.framework.utils.Ternary;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 异步处理的HandlerThread
 */
public class AsyncHandlerThread extends HandlerThread {

    /**
     * Assigned before started is set, and both are volatile, so any thread that reads started as
     * true also sees a non-null handler.
     */
    private volatile Handler handler;

    private volatile boolean started = false;

    private final Lock lock = new ReentrantLock();
    /**
     * Each entry is (runnable, token, absolute uptime in ms); the list is read and changed only
     * while holding lock.
     */
    private List<Ternary<Runnable, Object, Long>> pendingTasks = new ArrayList<>();

    public AsyncHandlerThread(String name) {
        super(name);
    }

    public final boolean post(Runnable r) {
        if (!started) {
            try {
                lock.lock();
                if (!started) {
                    // While buffered, the return value is that of List.add, true, not whether a
                    // handler accepted the message.
                    return pendingTasks.add(Ternary.of(r, null, SystemClock.uptimeMillis()));
                }
            } finally {
                lock.unlock();
            }
        }
        return handler.post(r);
    }

    public final boolean postAtTime(Runnable r, long uptimeMillis) {
        if (!started) {
            try {
                lock.lock();
                if (!started) {
                    return pendingTasks.add(Ternary.of(r, null, uptimeMillis));
                }
            } finally {
                lock.unlock();
            }
        }
        return handler.postAtTime(r, uptimeMillis);
    }

    public final boolean postAtTimeWithToken(Runnable r, Object token, long uptimeMillis) {
        if (!started) {
            try {
                lock.lock();
                if (!started) {
                    return pendingTasks.add(Ternary.of(r, token, uptimeMillis));
                }
            } finally {
                lock.unlock();
            }
        }
        return handler.postAtTime(r, token, uptimeMillis);
    }

    public final boolean postDelayed(Runnable r, long delayMillis) {
        if (!started) {
            try {
                lock.lock();
                if (!started) {
                    // The delay becomes an absolute time now, so waiting for the looper does not
                    // lengthen it: posted with 500 ms at uptime 1000, it runs at 1500 even if the
                    // looper starts at 1200, and at once if the looper starts after 1500.
                    return pendingTasks.add(Ternary.of(r, null, SystemClock.uptimeMillis() + delayMillis));
                }
            } finally {
                lock.unlock();
            }
        }
        return handler.postDelayed(r, delayMillis);
    }

    public final void removeCallbacks(Runnable r) {
        try {
            lock.lock();
            for (int i = pendingTasks.size() - 1; i >= 0; --i) {
                final Ternary<Runnable, Object, Long> ternary = pendingTasks.get(i);
                // Buffered entries match by runnable alone, whatever their token.
                if (ternary.first == r) {
                    pendingTasks.remove(i);
                }
            }
        } finally {
            lock.unlock();
        }
        // The handler exists only after the looper is prepared; before that the buffered list is
        // the only place to clean.
        if (handler != null ) {
            handler.removeCallbacks(r);
        }
    }

    public final void removeCallbacksWithToken(Runnable r, Object token) {
        try {
            lock.lock();
            for (int i = pendingTasks.size() - 1; i >= 0; --i) {
                final Ternary<Runnable, Object, Long> ternary = pendingTasks.get(i);
                // Runnable and token both match by identity, so a null token removes only buffered
                // entries posted without a token.
                if (ternary.first == r && ternary.second == token) {
                    pendingTasks.remove(i);
                }
            }
        } finally {
            lock.unlock();
        }
        if (handler != null) {
            handler.removeCallbacks(r, token);
        }
    }

    @Override
    protected void onLooperPrepared() {
        super.onLooperPrepared();
        try {
            lock.lock();
            handler = new SafeHandler(Looper.myLooper());
            started = true;
            // Entries keep their stored absolute times, so the queue orders them by time, and
            // runnables given to post() with equal times keep their calling order.
            for (Ternary<Runnable, Object, Long> task : pendingTasks) {
                handler.postAtTime(task.first, task.second, task.third);
            }
        } catch (Exception e) {
            // A replay failure is logged at debug level, and the finally block still releases the
            // lock so later posts and removals do not block.
            SaLogger.debugWithThrowable("asyncScheduler", "load wait task fail", e);
        } finally {
            lock.unlock();
        }
    }
}
