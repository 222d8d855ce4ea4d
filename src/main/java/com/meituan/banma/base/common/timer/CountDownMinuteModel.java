/*
 * Broadcasts a once-a-minute tick to CountHandler callbacks on the Android main thread. A
 * java.util.Timer thread fires every 60 seconds and, only while the IRiderStatus set through
 * setRiderStatus reports active, posts message 1 to a main-looper Handler that calls onCountDown
 * on each live handler. Handlers are held through soft references and pruned as they are cleared.
 * Adding the first handler starts the timer, and removing the last one stops it.
 */
package com.meituan.banma.base.common.timer;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.meituan.banma.base.common.model.BaseModel;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CountDownMinuteModel extends BaseModel {
    /**
     * Single shared instance returned by getInstance.
     */
    private static final CountDownMinuteModel INSTANCE = new CountDownMinuteModel();

    List<SoftReference<CountHandler>> handlers = new ArrayList<>();

    private Timer timer = new Timer();
    private TimerTask timerTask;
    private Handler uiHandler =
            new Handler(Looper.getMainLooper(), new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    switch (msg.what) {
                        case 1:
                            // Walks a copy so a callback may add or remove handlers without a
                            // ConcurrentModificationException on the live list.
                            for (SoftReference<CountHandler> handlerReference
                                    : new ArrayList<>(handlers)) {
                                CountHandler handler = handlerReference.get();
                                if (null != handler)
                                    handler.onCountDown();
                            }
                            break;
                        default:
                            break;
                    }
                    return false;
                }
            });
    private boolean started = false;
    private IRiderStatus riderStatus;

    CountDownMinuteModel() {
    }

    public boolean containsHandler(CountHandler handler) {
        Iterator<SoftReference<CountHandler>> iterator = handlers.iterator();
        while (iterator.hasNext()) {
            CountHandler h = iterator.next().get();
            if (null == h) {
                // Drops entries whose referent was reclaimed; the scan stops at the first match,
                // so cleared entries after it stay until the next walk.
                iterator.remove();
            } else if (h == handler) {
                return true;
            }
        }
        return false;
    }

    public void addHandler(CountHandler handler) {
        if (!containsHandler(handler)) {
            handlers.add(new SoftReference<>(handler));
            startTimer();
        }
    }

    protected void startTimer() {
        if (started) return;

        // A cancelled Timer cannot be scheduled again, so each start after stopTimer needs a new
        // one.
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // With no status set, or an inactive one, this tick is skipped but the timer keeps
                // running.
                if (riderStatus != null && riderStatus.isActive()) {
                    Message msg = Message.obtain();
                    msg.what = 1;
                    uiHandler.sendMessage(msg);
                }
            }
        };
        // The first tick comes 60 seconds after start, then one every 60 seconds at fixed rate, so
        // delayed runs are caught up in quick succession.
        timer.scheduleAtFixedRate(timerTask, 60000, 60000);

        started = true;
    }

    protected void stopTimer() {
        if (!started) return;

        if (timer != null) {
            timer.cancel();
            // Discards ticks already queued on the main thread so no callback runs after the stop.
            uiHandler.removeMessages(1);
            started = false;
        }
    }

    public void removeHandler(CountHandler handler) {
        Iterator<SoftReference<CountHandler>> iterator = handlers.iterator();
        while (iterator.hasNext()) {
            CountHandler h = iterator.next().get();
            if (null == h) {
                iterator.remove();
            } else if (h == handler) {
                iterator.remove();
            }
        }

        if (handlers.isEmpty()) {
            stopTimer();
        }
    }

    public static CountDownMinuteModel getInstance() {
        return INSTANCE;
    }

    public void setRiderStatus(IRiderStatus riderStatus) {
        this.riderStatus = riderStatus;
    }
}
