/*
 * Drives a periodic tick for a live player's network-status polling through a small state machine.
 * start() stores the listener and starts a single-thread scheduled executor that runs every 500
 * ms. Each run calls onTick only while the state is START or RESUME. pause() and resume() change
 * only the state, so the task keeps running. stop() and release() drop the listener and shut the
 * executor down, so a later start() has to build a new one.
 */
package com.sankuai.meituan.mtplayer.streamlake;

import android.util.Log;

import com.sankuai.android.jarvis.Jarvis;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

class NetStatusManager {
    private static final String TAG = "XPlayer";
    /**
     * Shared between the caller's thread and the executor thread, hence atomic; it starts at IDLE,
     * which delivers no ticks.
     */
    private AtomicInteger state = new AtomicInteger(STATE_IDLE);
    private static final int STATE_IDLE = -1;
    private static final int STATE_START = 0;
    private static final int STATE_PAUSE = 1;
    private static final int STATE_RESUME = 2;
    private static final int STATE_STOP = 3;
    private static final int STATE_RELEASE = 4;
    /**
     * Set only by pause(), and it changes what the next start() does: that call just resumes,
     * keeping the old listener and the existing executor.
     */
    private boolean paused;
    private final AtomicReference<INetStatusListener> listener = new AtomicReference<>();
    private ScheduledExecutorService executor;

    public NetStatusManager() {
    }

    /**
     * shutdownNow cancels the fixed-rate task. Nulling the field makes startPolling create a fresh
     * executor next time.
     */
    private void clearListenerAndExecutor() {
        this.listener.set(null);
        try {
            if (this.executor != null) {
                this.executor.shutdownNow();
                this.executor = null;
            }
        } catch (Throwable th) {
        }
    }

    /**
     * The initial delay is 0, so the first tick fires at once if the state allows it, then every
     * 500 ms.
     */
    private void startPolling() {
        if (this.executor == null || this.executor.isShutdown()) {
            this.executor = Jarvis.newSingleThreadScheduledExecutor("ks_player_net_status");
        }
        this.executor.scheduleAtFixedRate(new Runnable() {
            public void run() {
                // Only START and RESUME deliver ticks. In PAUSE the task keeps running but stays
                // silent.
                if (NetStatusManager.this.state.get() == STATE_RESUME || NetStatusManager.this.state.get() == STATE_START) {
                    INetStatusListener l = NetStatusManager.this.listener.get();
                    if (l != null) {
                        l.onTick();
                    }
                }
            }
        }, 0, 500, TimeUnit.MILLISECONDS);
    }

    public void pause() {
        this.paused = true;
        Log.d("XPlayer", "livePause: ");
        this.state.set(STATE_PAUSE);
    }

    public void release() {
        Log.d("XPlayer", "liveRelease: ");
        this.state.set(STATE_RELEASE);
        this.paused = false;
        clearListenerAndExecutor();
    }

    public void resume() {
        Log.d("XPlayer", "liveResume: ");
        this.state.set(STATE_RESUME);
        this.paused = false;
    }

    /**
     * After pause(), this call returns through resume(), so a listener passed here is ignored and
     * polling is not restarted.
     */
    public void start(INetStatusListener l) {
        if (this.paused) {
            resume();
            return;
        }
        Log.d("XPlayer", "liveStart: ");
        this.state.set(STATE_START);
        this.paused = false;
        if (this.listener.get() != l) {
            this.listener.getAndSet(l);
        }
        // Polling starts only when no live executor exists, so repeated start() calls do not stack
        // extra periodic tasks.
        if (this.executor == null || this.executor.isShutdown()) {
            startPolling();
        }
    }

    /**
     * Does the same teardown as release() but leaves the state at STOP. In both states the tick
     * check stays silent.
     */
    public void stop() {
        Log.d("XPlayer", "liveStop: ");
        this.state.set(STATE_STOP);
        this.paused = false;
        clearListenerAndExecutor();
    }

    public interface INetStatusListener {
        void onTick();
    }
}
