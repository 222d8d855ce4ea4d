/*
 * Wraps an Otto Bus, whose default constructor accepts calls only on the main thread, so posts
 * from other threads are first handed to the main thread.
 */
package com.meituan.banma.base.common.bus;

import android.os.Looper;

import com.meituan.banma.base.common.ThreadManager;
import com.squareup.otto.Bus;

public class BMBus {
    private Bus bus;

    public BMBus() {
        bus = new Bus();
    }

    /**
     * Posts made off the main thread are delivered later, not during this call; register and
     * unregister get no such hop and must run on the main thread.
     */
    public void post(final Object event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            bus.post(event);
        } else {
            ThreadManager.postToMain(new Runnable() {
                @Override
                public void run() {
                    bus.post(event);
                }
            });
        }
    }

    public void register(Object host) {
        bus.register(host);
    }

    public void unregister(Object host) {
        bus.unregister(host);
    }
}
