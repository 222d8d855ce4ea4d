/*
 * Shows a snackbar message over the Activity most recently registered with setCurrentActivity.
 * showMessage posts work to the main thread, and that work looks up the registered Activity when
 * it runs and builds the snackbar there. The Activity is held only through a weak reference, so a
 * message sent after the Activity is cleared or collected is dropped without error.
 */
package com.meituan.msi.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.sankuai.meituan.android.ui.widget.SnackbarBuilder;

import java.lang.ref.WeakReference;

public class ToastUtils {
    public static final int DURATION_INDEFINITE = 0;
    public static final int NO_DURATION = -1;
    public static final int NO_POSITION = -2;

    public static void clearCurrentActivity(Activity activity) {
        CurrentActivityManager.clearActivity(activity);
    }

    /**
     * Callable from any thread: the builder work is posted to the main looper, and the Activity is
     * read when the runnable runs, not when it is posted.
     */
    private static void showSnackbar(final int duration, final int barHeight, final String message) {
        new Handler(Looper.getMainLooper()).post(
                new Runnable() {
                    @Override
                    public void run() {
                        Activity activity = CurrentActivityManager.getActivity();
                        if (activity == null) {
                            return;
                        }
                        // DURATION_INDEFINITE is shown for the longest possible time
                        int nativeDuration = duration == DURATION_INDEFINITE ? Integer.MAX_VALUE : duration;
                        // Any other duration passes through unchanged, so 3000 stays 3000. The
                        // barHeight argument is passed to setAnimationDuration, while the bar
                        // height itself is fixed at 81.
                        SnackbarBuilder builder = SnackbarBuilder.makeForActivity(activity, message, nativeDuration)
                                .setSnackbarHeight(81).setAnimationDuration(barHeight);
                        builder.setMargins(0, 0, 0, DisplayUtil.dpToPxRounded(20));
                        builder.show();
                    }
                }
        );
    }

    public static void setCurrentActivity(Activity activity) {
        CurrentActivityManager.setActivity(activity);
    }

    /**
     * show message
     *
     * @param message message
     * @param duration message display duration
     */
    public static void showMessage(String message, int duration) {
        showSnackbar(duration, 2, message);
    }

    private static class CurrentActivityManager {
        private static WeakReference<Activity> activityRef;

        /**
         * Clears only when the given Activity is the one held, so a late clear from an older
         * Activity does not remove a newer registration.
         */
        public static void clearActivity(Activity activity) {
            if (activityRef == null) {
                return;
            }
            if (activity == activityRef.get()) {
                activityRef = null;
            }
        }

        public static Activity getActivity() {
            if (activityRef == null) {
                return null;
            }
            return activityRef.get();
        }

        public static void setActivity(Activity activity) {
            activityRef = new WeakReference<>(activity);
        }
    }
}
