/*
 * Runs one shared background thread with its own Looper and starts it when first needed. start
 * creates the thread and blocks until that thread has prepared its Looper and passed it back
 * through a BlockingItem. quit stops the loop, waits for the thread to end and clears both fields,
 * so a later start creates a new thread.
 */
package com.dianping.util;

import android.os.Looper;

import com.sankuai.android.jarvis.Jarvis;

public class Daemon {
    private static Thread daemonThread;
    private static Looper looper;

    private static volatile boolean stopped;

    public static Looper getLooper() {
        // The unsynchronized check is only a shortcut; start checks again under the class lock.
        if (looper == null) {
            start();
        }
        Looper current = looper;
        // Falls back to the main looper if the looper is not available.
        return current == null ? Looper.getMainLooper() : current;
    }

    public static synchronized void start() {
        if (daemonThread == null) {
            final BlockingItem<Looper> looperItem = new BlockingItem<Looper>();

            daemonThread = Jarvis.newThread("daemon", new Runnable() {

                @Override
                public void run() {
                    Looper.prepare();
                    looperItem.put(Looper.myLooper());
                    // An exception from a handled message is swallowed and the loop is re-entered,
                    // until quit sets stopped.
                    while (!stopped) {
                        try {
                            Looper.loop();
                        } catch (Exception ex) {
                        }
                    }
                }
            });
            // stopped is cleared before the thread starts, so a thread started after quit does not
            // exit at once.
            stopped = false;
            daemonThread.start();

            Looper prepared = null;
            boolean interrupted = false;
            // Interrupts do not end the wait for the Looper; the interrupt is remembered and
            // restored once the Looper is received.
            while (prepared == null) {
                try {
                    prepared = looperItem.take();
                } catch (InterruptedException ex) {
                    interrupted = true;
                }
            }
            looper = prepared;
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
    }

    public static synchronized void quit() {
        // stopped is set before the Looper quits, so when Looper.loop returns the thread's while
        // loop ends.
        stopped = true;
        if (daemonThread != null && looper != null) {
            looper.quit();
            try {
                // join waits for the thread to finish before the fields are cleared.
                daemonThread.join();
            } catch (Exception ex) {
            }
            daemonThread = null;
            looper = null;
        }
    }
}
