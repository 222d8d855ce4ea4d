/*
 * Drives a Choreographer frame loop and hands each frame timestamp to registered listeners, also
 * keeping the latest one in a static field. The constructor only schedules setup on ThreadManager.
 * That task gets the Choreographer, sets ready, starts the loop if the app is already in the
 * foreground, and then subscribes to AppBus foreground and background events. Each doFrame
 * re-posts itself while foreground and ready hold. onBackground just clears the flag so the loop
 * ends after the pending frame, and onForeground restarts it.
 */
package com.meituan.metrics;

import android.view.Choreographer;

import com.meituan.android.common.metricx.helpers.AppBus;
import com.meituan.android.common.metricx.utils.Logger;
import com.meituan.metrics.util.thread.ThreadManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MetricsFrameCallbackManager implements Choreographer.FrameCallback, AppBus.OnBackgroundUIListener, AppBus.OnForegroundUIListener {
    public interface MetricsFrameCallback {
        void doFrame(long frameTimeNanos);
    }

    private static volatile MetricsFrameCallbackManager instance;
    private static volatile long lastFrameTime = 0L;

    private Choreographer choreographer;
    /**
     * A copy-on-write list lets listeners be added or removed while doFrame iterates a snapshot,
     * with no ConcurrentModificationException.
     */
    private List<MetricsFrameCallback> frameCallbacks = new CopyOnWriteArrayList<>();
    private boolean foreground;
    private boolean ready = false;

    private MetricsFrameCallbackManager() {
        ThreadManager.getInstance().post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Choreographer.getInstance throws on a thread without a Looper; the catch
                    // leaves choreographer null, so setup stops and ready stays false.
                    choreographer = Choreographer.getInstance();
                } catch (Throwable e) {
                    Logger.getLogger().log("MetricsFrameCallbackManager <init> failed, return!", e);
                }
                if (choreographer == null) {
                    return;
                }
                // ready gates every later choreographer call, so foreground events or frames
                // before this point never touch a null Choreographer.
                ready = true;
                foreground = AppBus.getInstance().isForeground();
                if (foreground) {
                    choreographer.postFrameCallback(MetricsFrameCallbackManager.this);
                }
                AppBus.getInstance().registerBackgroundListener(MetricsFrameCallbackManager.this);
                AppBus.getInstance().registerForegroundListener(MetricsFrameCallbackManager.this);
            }
        });
    }

    public static MetricsFrameCallbackManager getInstance() {
        if (instance == null) {
            synchronized (MetricsFrameCallbackManager.class) {
                if (instance == null) {
                    instance = new MetricsFrameCallbackManager();
                }
            }
        }
        return instance;
    }

    @Override
    public void doFrame(long frameTimeNanos) {
        lastFrameTime = frameTimeNanos;
        for (MetricsFrameCallback callback : frameCallbacks) {
            callback.doFrame(frameTimeNanos);
        }
        // Keep receiving frames only while the app is in the foreground
        if (foreground && ready) {
            choreographer.postFrameCallback(this);
        }
    }

    @Override
    public void onForeground() {
        this.foreground = true;
        if (ready) {
            // Removing before posting keeps at most one pending callback when the loop is already
            // running, so no frame is dispatched twice.
            choreographer.removeFrameCallback(this);
            choreographer.postFrameCallback(this);
        }
    }

    /**
     * Stays 0 until the first frame arrives.
     */
    public static long getLastFrameTime() {
        return lastFrameTime;
    }

    public boolean isForeground() {
        return foreground;
    }

    public void addFrameCallback(MetricsFrameCallback frameCallback) {
        if (frameCallback != null) {
            // Nulls are skipped but duplicates are not, so a listener added twice is called twice
            // per frame.
            frameCallbacks.add(frameCallback);
        }
    }

    public void removeFrameCallback(MetricsFrameCallback frameCallback) {
        frameCallbacks.remove(frameCallback);
    }

    @Override
    public void onBackground() {
        // A callback already posted still fires once; doFrame then sees foreground false and stops
        // re-posting.
        this.foreground = false;
    }
}
