package com.sankuai.meituan.android.ui.widget;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Manager for {@link Snackbar}s. Links between a {@link Snackbar} and a
 * {@link SnackbarManager.Callback} using a {@link android.os.Handler}.
 */
class SnackbarManager {
    static final int MSG_TIMEOUT = 0;
    private static final int SHORT_DURATION_MS = 2000;
    private static final int LONG_DURATION_MS = 3500;
    /**
     * There is one shared instance, so at most one snackbar is current and one is pending across
     * the whole process.
     */
    private static SnackbarManager instance;
    private final Object lock = new Object();
    private final Handler handler;
    private SnackbarRecord currentRecord;
    private SnackbarRecord nextRecord;

    private SnackbarManager() {
        // Bound to the main looper, so timeouts always fire on the main thread no matter which
        // thread scheduled them.
        handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                switch (message.what) {
                    case MSG_TIMEOUT:
                        handleTimeout((SnackbarRecord) message.obj);
                        return true;
                    default:
                        return false;
                }
            }
        });
    }

    static SnackbarManager getInstance() {
        if (instance == null) {
            instance = new SnackbarManager();
        }
        return instance;
    }

    /**
     * Returns false when the callback has been garbage-collected. The caller must then clear the
     * record itself. Pending timeouts are found by the record, which is the message's obj.
     */
    private boolean dismissRecord(SnackbarRecord record) {
        final Callback callback = record.callbackRef.get();
        if (callback != null) {
            handler.removeCallbacksAndMessages(record);
            callback.dismiss();
            return true;
        }
        return false;
    }

    private void scheduleTimeout(SnackbarRecord record) {
        int delay;
        // DURATION_LONG is 0, so a custom duration of 0 means 3500ms, not an instant timeout.
        if (record.duration == SnackbarBuilder.DURATION_INDEFINITE) {
            // If we're set to indefinite, we don't want to set a timeout
            return;
        } else if (record.duration == SnackbarBuilder.DURATION_SHORT) {
            delay = SnackbarManager.SHORT_DURATION_MS;
        } else if (record.duration == SnackbarBuilder.DURATION_LONG) {
            delay = SnackbarManager.LONG_DURATION_MS;
        } else {
            // 自定义duration
            delay = record.duration;
        }
        // Drops any earlier timeout for this record, so only one is ever pending.
        handler.removeCallbacksAndMessages(record);
        handler.sendMessageDelayed(Message.obtain(handler, MSG_TIMEOUT, record), delay);
    }

    /**
     * If the pending snackbar has been collected, nothing is shown and currentRecord ends up null.
     */
    private void showNext() {
        if (nextRecord != null) {
            currentRecord = nextRecord;
            nextRecord = null;
            final Callback callback = currentRecord.callbackRef.get();
            if (callback != null) {
                callback.show();
            } else {
                // The callback doesn't exist any more, clear out the record
                currentRecord = null;
            }
        }
    }

    public void dismiss(Callback callback) {
        synchronized (lock) {
            if (isCurrentCallback(callback)) {
                dismissRecord(currentRecord);
            } else if (isNextCallback(callback)) {
                dismissRecord(nextRecord);
            }
        }
    }

    void handleTimeout(SnackbarRecord record) {
        synchronized (lock) {
            // Ignores timeouts for records that have since been replaced.
            if (currentRecord == record || nextRecord == record) {
                dismissRecord(record);
            }
        }
    }

    public boolean isCurrent(Callback callback) {
        synchronized (lock) {
            return isCurrentCallback(callback);
        }
    }

    public boolean isCurrentOrNext(Callback callback) {
        synchronized (lock) {
            return isCurrentCallback(callback) || isNextCallback(callback);
        }
    }

    /**
     * Only a dismissal of the current snackbar advances the queue to the pending one.
     */
    public void onDismissed(Callback callback) {
        synchronized (lock) {
            if (isCurrentCallback(callback)) {
                currentRecord = null;

                // Do next
                if (nextRecord != null) {
                    showNext();
                }
            }
        }
    }

    public void pauseTimeout(Callback callback) {
        synchronized (lock) {
            if (isCurrentCallback(callback)) {
                handler.removeCallbacksAndMessages(currentRecord);
            }
        }
    }

    public void resumeTimeout(Callback callback) {
        synchronized (lock) {
            if (isCurrentCallback(callback)) {
                scheduleTimeout(currentRecord);
            }
        }
    }

    public void refreshTimeout(Callback callback) {
        synchronized (lock) {
            if (isCurrentCallback(callback)) {
                scheduleTimeout(currentRecord);
            }
        }
    }

    /**
     * A callback that is already current only gets a new duration and a restarted timer. A new
     * callback replaces any pending record, so at most one snackbar waits.
     */
    public void show(int duration, Callback callback) {
        synchronized (lock) {
            if (isCurrentCallback(callback)) {
                // Means that the callback is already in the queue. We'll just
                // update the length
                currentRecord.duration = duration;

                // If this is the Snackbar currently being shown, call re-schedule it's
                // timeout
                handler.removeCallbacksAndMessages(currentRecord);
                scheduleTimeout(currentRecord);
                return;
            } else if (isNextCallback(callback)) {
                // We'll just update the record
                nextRecord.duration = duration;
            } else {
                // Next, we'll just create a new record which will take over
                nextRecord = new SnackbarRecord(duration, callback);
            }

            // Finally, lets try and dismiss the current displayed snackbar
            if (currentRecord != null && dismissRecord(currentRecord)) {
                // If the current snackbar is being dismissed, we'll need to
                // wait for the
                // callback before showing the next one
                return;
            } else {
                // If we can't dismiss the snackbar then we'll just drop it's
                // reference and
                // show the next one
                currentRecord = null;
                // This also runs when nothing was current, which shows the new record at once.
                showNext();
            }
        }
    }

    private boolean isCurrentCallback(Callback callback) {
        return currentRecord != null && currentRecord.matchesCallback(callback);
    }

    private boolean isNextCallback(Callback callback) {
        return nextRecord != null && nextRecord.matchesCallback(callback);
    }

    interface Callback {
        /**
         * Called when the snackbar should show itself.
         */
        void show();

        /**
         * Called when the snackbar should hide itself.
         */
        void dismiss();
    }

    /**
     * Holds the callback weakly, so a queued record does not keep a snackbar alive.
     */
    private static class SnackbarRecord {
        WeakReference<Callback> callbackRef;
        int duration;

        SnackbarRecord(int duration, Callback callback) {
            this.callbackRef = new WeakReference<Callback>(callback);
            this.duration = duration;
        }

        boolean matchesCallback(Callback callback) {
            // Compares by identity. A null callback never matches, even after the referent has
            // been collected.
            return callback != null && this.callbackRef.get() == callback;
        }
    }
}
