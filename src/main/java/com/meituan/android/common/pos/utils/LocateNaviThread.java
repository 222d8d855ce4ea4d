/*
 * Wraps a dedicated HandlerThread and a Handler bound to its Looper, so Runnables posted from any
 * thread run one at a time on that thread. Each constructor call starts a new thread and
 * overwrites the static instance, so quitThread only stops the most recently built one.
 */
package com.meituan.android.common.pos.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

public class LocateNaviThread {
    private static volatile LocateNaviThread instance = null;

    private final String threadName = "LocatenaviThread";

    private final Handler handler;
    private final HandlerThread handlerThread;

    public LocateNaviThread() {
        // -19 is passed to HandlerThread as the thread priority.
        handlerThread = new SafetyHandlerThread(threadName, -19);
        // The thread must be started before getLooper, which blocks until the thread has prepared
        // its Looper.
        handlerThread.start();

        handler = new Handler(handlerThread.getLooper());
        instance = this;
    }

    public static void quitThread() {
        if (instance != null && instance.handlerThread != null) {
            // After quit, pending messages are dropped and later posts to this handler return
            // false.
            instance.handlerThread.quit();
        }
    }

    public Handler getHandler() {
        return handler;
    }

    public Looper getLooper() {
        return handler.getLooper();
    }

    public void post(Runnable runnable) {
        handler.post(runnable);
    }

    public void postDelayed(Runnable runnable, long delayMillis) {
        handler.postDelayed(runnable, delayMillis);
    }

    private static class SafetyHandlerThread extends HandlerThread {
        public SafetyHandlerThread(String name, int priority) {
            super(name, priority);
        }

        private void loopForever() {
            while (true) {
                try {
                    Looper.loop();
                }
                catch (Throwable ignore) {
                }
            }
        }

        /**
         * Exceptions escaping the loop, such as one thrown by a posted Runnable, are swallowed, so
         * the thread ends without crashing the process; the Handler's tasks then no longer run.
         */
        @Override public void run() {
            try {
                super.run();
            } catch (Throwable ignore) {
            }
        }
    }
}
