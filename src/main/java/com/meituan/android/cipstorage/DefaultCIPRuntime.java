package com.meituan.android.cipstorage;

import android.os.Handler;
import android.os.Looper;
import android.os.MessageQueue;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * The runtime used when the app gives none: one IO thread, one background thread, and the main
 * thread's handler.
 */
class DefaultCIPRuntime implements ICIPRuntime {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ScheduledExecutorService io = Executors.newSingleThreadScheduledExecutor(factory("cips-io"));
    private final ScheduledExecutorService background = Executors.newSingleThreadScheduledExecutor(factory("cips-bg"));

    private static ThreadFactory factory(final String name) {
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, name);
                thread.setDaemon(true);
                return thread;
            }
        };
    }

    @Override
    public void postToIo(Runnable command) {
        io.execute(command);
    }

    @Override
    public void postToBackground(Runnable command) {
        background.execute(command);
    }

    @Override
    public void postToMain(Runnable command) {
        mainHandler.post(command);
    }

    @Override
    public void scheduleLegacy(Runnable command, long delayMillis, boolean postToIo) {
        (postToIo ? io : background).schedule(command, delayMillis, TimeUnit.MILLISECONDS);
    }

    @Override
    public void postLowPriority(Runnable command) {
        background.execute(command);
    }

    @Override
    public void postIdle(final Runnable command) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
                    @Override
                    public boolean queueIdle() {
                        background.execute(command);
                        return false;
                    }
                });
            }
        });
    }

    @Override
    public void postDelayedOnIo(Runnable command, long delayMillis) {
        io.schedule(command, delayMillis, TimeUnit.MILLISECONDS);
    }

    @Override
    public void postDelayed(Runnable command, long delayMillis) {
        background.schedule(command, delayMillis, TimeUnit.MILLISECONDS);
    }
}
