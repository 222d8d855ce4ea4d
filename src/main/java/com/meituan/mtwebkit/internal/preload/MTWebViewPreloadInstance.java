/*
 * Holds the single, lazily created record of preload progress: a done flag, a timestamp, a bit set
 * of the stages reached, and listeners waiting for completion. Callers register through
 * addListener until setPreloadDone(true) is called. After that, registration is refused and the
 * caller must react itself. notifyListeners calls each waiting listener once and then empties the
 * list. Flag updates are guarded by the instance monitor, while the done flag and registration are
 * guarded by the static lock.
 */
package com.meituan.mtwebkit.internal.preload;

import androidx.annotation.NonNull;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Description:
 * 实例数据类，负责监听整个预加载过程 <br/>
 */
public class MTWebViewPreloadInstance {
    /**
     * Number of stage bits that toBitString prints, one for each FLAG_ constant.
     */
    private static final int BIT_WIDTH = 3;
    private static final long NO_TIMESTAMP = 0L;
    private static final int FLAG_NONE = 0;
    private static final int FLAG_INIT = 1;
    private static final int FLAG_MTWEBKIT = 1 << 1;
    private static final int FLAG_AW_INIT = 1 << 2;
    private static final Object lock = new Object();
    private volatile boolean preloadDone = false;
    private volatile long timestamp;
    private int stateFlags;
    private final List<IMTWebViewPreloadListener> listeners = new CopyOnWriteArrayList();

    static class Holder {
        static final MTWebViewPreloadInstance INSTANCE = new MTWebViewPreloadInstance();

        private Holder() {
        }
    }

    /**
     * Clears only the timestamp and the stage flags. The done flag and any waiting listeners stay
     * as they are.
     */
    private void reset() {
        this.timestamp = 0L;
        this.stateFlags = FLAG_NONE;
    }

    /**
     * Prints the lowest three bits from most to least significant, for example flag 5 gives "101"
     * and flag 2 gives "010". Higher bits are ignored.
     */
    public String toBitString(int flag) {
        StringBuilder sb = new StringBuilder();
        for (int i = BIT_WIDTH; i > 0; i -= 1) {
            sb.append((flag >> (i - 1)) & 1);
        }
        return sb.toString();
    }

    /**
     * Takes no lock and clears the list after the loop, so each listener notified here is dropped
     * afterwards.
     */
    public void notifyListeners(int stage) {
        for (IMTWebViewPreloadListener listener: listeners) {
            listener.onPreloadComplete(stage);
        }
        listeners.clear();
    }

    /**
     * ORs in the bit for a known stage name, so marking the same stage twice changes nothing. Any
     * other name, including a different letter case, is ignored.
     */
    public synchronized void markStage(String stage) {
        switch (stage) {
            case "Init":
                this.stateFlags |= FLAG_INIT;
                break;
            case "mtwebkit":
                this.stateFlags |= FLAG_MTWEBKIT;
                break;
            case "awInit":
                this.stateFlags |= FLAG_AW_INIT;
                break;

        }
    }

    /**
     * Returns false only when preload is already done, in which case the listener is not stored. A
     * listener that is already present is not added again, but the method still returns true.
     */
    boolean addListener(@NonNull IMTWebViewPreloadListener listener) {
        synchronized (lock) {
            if (preloadDone) {
                return false;
            } else {
                if (!listeners.contains(listener)) {
                    listeners.add(listener);
                }
                return true;
            }
        }
    }

    /**
     * Uses the same lock as addListener, so a registration sees either the old value or the new
     * one, never a change halfway through its check.
     */
    public void setPreloadDone(boolean preloadDone) {
        synchronized (lock) {
            this.preloadDone = preloadDone;
        }
    }

    private MTWebViewPreloadInstance() {
        this.reset();
    }

    public static MTWebViewPreloadInstance getInstance() {
        return Holder.INSTANCE;
    }

    public boolean isPreloadDone() {
        return this.preloadDone;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public synchronized int getStateFlags() {
        return this.stateFlags;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void resetState() {
        this.reset();
    }
}
