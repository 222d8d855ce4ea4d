/*
 * Delivers a once-a-second tick to CountHandler callbacks on the Android main thread, with two
 * registries. Tagged handlers live in a map keyed by tag and are held strongly, so registering
 * under an existing tag replaces the old handler. Untagged handlers are held through soft
 * references and pruned as they are cleared. Each tick is posted only while the IRiderStatus
 * reports active, and it calls the tagged handlers first, then the live untagged ones. The timer
 * runs while either registry is non-empty and stops once both are empty.
 */
package com.meituan.banma.base.common.timer;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.meituan.banma.base.common.model.BaseModel;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

public class CountDownSecModel extends BaseModel {
    private static final CountDownSecModel INSTANCE = new CountDownSecModel();

    /**
     * Tagged handlers are held strongly; on a ConcurrentHashMap, remove and containsKey throw
     * NullPointerException for a null tag.
     */
    Map<String, CountHandler> taggedHandlers = new ConcurrentHashMap<>();
    List<SoftReference<CountHandler>> handlers = new ArrayList<>();

    private Timer timer = new Timer();
    private TimerTask timerTask;
    private Handler uiHandler =
            new Handler(Looper.getMainLooper(), new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    switch (msg.what) {
                        case 1:
                            // The map's weakly consistent iteration does not throw if a callback
                            // changes the tagged set during the tick.
                            for (CountHandler handler
                                    : taggedHandlers.values()) {
                                handler.onCountDown();
                            }
                            // Untagged handlers are walked over a copy so callbacks may register
                            // or unregister them during the tick.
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

    CountDownSecModel() {
    }

    public boolean containsHandler(CountHandler handler) {
        Iterator<SoftReference<CountHandler>> iterator = handlers.iterator();
        while (iterator.hasNext()) {
            CountHandler h = iterator.next().get();
            if (null == h) {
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

    /**
     * 用tag 做计数器的 key. 注:使用该方法可不用remove counter,每次给tag注册新的counter时,老的会被抛弃
     */
    public void putTaggedHandler(String tag, CountHandler handler) {
        // TextUtils.isEmpty is true for both null and empty strings, so both are rejected.
        if (TextUtils.isEmpty(tag) || handler == null) {
            throw new IllegalArgumentException("Tag or handler is null");
        }
        taggedHandlers.put(tag, handler);
        // Starting does nothing when already running, so repeated puts only update the map.
        startTimer();
    }

    protected void startTimer() {
        if (started) return;

        // A new Timer is made on each start, since a cancelled one cannot be rescheduled.
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                if (riderStatus != null && riderStatus.isActive()) {
                    Message msg = Message.obtain();
                    msg.what = 1;
                    uiHandler.sendMessage(msg);
                }
            }
        };
        // One-second delay and period; fixed-rate scheduling catches up delayed runs in quick
        // succession.
        timer.scheduleAtFixedRate(timerTask, 1000, 1000);

        started = true;
    }

    protected void stopTimer() {
        if (!started) return;

        if (timer != null) {
            timer.cancel();
            uiHandler.removeMessages(1);
            started = false;
        }
    }

    public void removeHandler(CountHandler handler) {
        Iterator<SoftReference<CountHandler>> iterator =
                handlers.iterator();
        while (iterator.hasNext()) {
            CountHandler h = iterator.next().get();
            if (null == h) {
                iterator.remove();
            } else if (h == handler) {
                iterator.remove();
            }
        }

        // The timer stops only when the tagged map is also empty, since tagged handlers depend on
        // the same ticks.
        if (handlers.isEmpty() && taggedHandlers.isEmpty()) {
            stopTimer();
        }
    }

    public void removeTaggedHandler(String tag) {
        taggedHandlers.remove(tag);
        if (handlers.isEmpty() && taggedHandlers.isEmpty()) {
            stopTimer();
        }
    }

    public static CountDownSecModel getInstance() {
        return INSTANCE;
    }

    public boolean containsTag(String tag) {
        return taggedHandlers.containsKey(tag);
    }

    public void setRiderStatus(IRiderStatus riderStatus) {
        this.riderStatus = riderStatus;
    }
}
