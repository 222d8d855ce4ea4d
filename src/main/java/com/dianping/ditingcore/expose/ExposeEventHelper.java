/*
 * Watches the content view tree of an activity and turns layout and scroll changes into exposure
 * callbacks. Each observed activity gets its own handler object, which is registered both as a
 * global layout listener and as a scroll-changed listener. Layout changes reach the listener at
 * once. Scroll changes are either passed on immediately or collapsed through a main-thread
 * Handler, so that a burst of scrolling yields one callback after the scrolling settles.
 */
package com.dianping.ditingcore.expose;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;

/**
 * Observe view hierarchy contained in activity and notify expose event when necessary.
 */
class ExposeEventHelper {

    /**
     * Any delay of zero or less, including this one, sends scroll callbacks at once without
     * debouncing.
     */
    public static final int NO_DELAY = -1;
    public static final int SHORT_DELAY = 100;
    public static final int DEFAULT_DELAY = 200;
    public static final int LONG_DELAY = 500;

    /* Interface to get callbacks */
    public interface ExposeEventListener {
        void onLayoutExpose(Context context);

        void onScrollExpose(Context context);
    }

    public static void observe(Activity activity, ExposeEventListener listener) {
        // Scroll callbacks are debounced by 200 ms.
        observeWithDelay(activity, listener, DEFAULT_DELAY);
    }

    public static void observeWithDelay(Activity activity, ExposeEventListener listener, int scrollDelay) {
        ViewTreeEventHandler handler = new ViewTreeEventHandler(activity, listener, scrollDelay);

        // The activity must already have a content view. Both listeners are added to that view's
        // tree observer.
        View content = activity.findViewById(Window.ID_ANDROID_CONTENT);
        ViewTreeObserver treeObserver = content.getViewTreeObserver();
        treeObserver.addOnGlobalLayoutListener(handler);
        treeObserver.addOnScrollChangedListener(handler);
    }

    private static class ViewTreeEventHandler implements ViewTreeObserver.OnGlobalLayoutListener,
            ViewTreeObserver.OnScrollChangedListener {

        private static final int MSG_EXPOSE = 1;

        private Activity activity;
        private ExposeEventListener listener;
        private int delay;
        /**
         * Runs on the main looper, so delayed scroll callbacks arrive on the UI thread.
         */
        private Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_EXPOSE && listener != null) {
                    listener.onScrollExpose(activity);
                }
            }
        };

        public ViewTreeEventHandler(Activity activity, ExposeEventListener listener, int scrollDelay) {
            this.activity = activity;
            this.listener = listener;
            this.delay = scrollDelay;
        }

        @Override
        public void onGlobalLayout() {
            dispatchLayout(activity);
        }

        @Override
        public void onScrollChanged() {
            scheduleScrollExpose(activity);
        }

        private void dispatchLayout(Context context) {
            if (listener != null) {
                listener.onLayoutExpose(context);
            }
        }

        // Scroll events are debounced by the delay when it is positive
        private void scheduleScrollExpose(Context context) {
            if (delay > 0) {
                // Dropping the pending message restarts the wait. With a delay of 200 and scroll
                // events 50 ms apart, only one callback fires, 200 ms after the last event.
                handler.removeMessages(MSG_EXPOSE);
                Message msg = Message.obtain(handler, MSG_EXPOSE);
                handler.sendMessageDelayed(msg, delay);
            } else if (listener != null) {
                listener.onScrollExpose(context);
            }
        }
    }

}
