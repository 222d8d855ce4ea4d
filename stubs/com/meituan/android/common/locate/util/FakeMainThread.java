// Stand-in for the locating SDK's worker thread: one background looper that runs posted work in order.
package com.meituan.android.common.locate.util;

import android.os.Handler;
import android.os.HandlerThread;

public final class FakeMainThread {
    private static volatile FakeMainThread instance;
    private final Handler handler;

    private FakeMainThread() {
        HandlerThread thread = new HandlerThread("LocateFakeMainThread");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public static FakeMainThread getInstance() {
        if (instance == null) {
            synchronized (FakeMainThread.class) {
                if (instance == null) {
                    instance = new FakeMainThread();
                }
            }
        }
        return instance;
    }

    public boolean post(Runnable runnable) {
        return handler.post(runnable);
    }

    public boolean postDelayed(Runnable runnable, long delayMillis) {
        return handler.postDelayed(runnable, delayMillis);
    }

    public void removeCallbacks(Runnable runnable) {
        handler.removeCallbacks(runnable);
    }
}
