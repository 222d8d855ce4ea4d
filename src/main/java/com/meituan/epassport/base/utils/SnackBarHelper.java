/*
 * Shows snackbar messages through a lazily created, process-wide singleton that listens to the
 * application's activity lifecycle. A Builder collects the message, duration, icon, gravity and
 * margins; show resolves the text and hands the builder to the singleton. A builder with an anchor
 * view is shown on that view at once and not kept. One without an anchor is stamped with the
 * current time, put at the front of a pending list and shown on the activity's content view. If
 * another activity resumes within expireMillis of that stamp, the message is shown again there;
 * older entries are dropped on any resume or destroy.
 */
package com.meituan.epassport.base.utils;

import android.app.Activity;
import android.app.Application;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.sankuai.meituan.android.ui.widget.SnackbarBuilder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows snackbars. Messages without an anchor view are kept for a short time and shown again
 * on the next resumed activity.
 */
public class SnackBarHelper {

    /**
     * Replay window in milliseconds; an entry stamped at 5000 is shown again on an activity
     * resumed at 5800, but is removed on a resume at 6100 because 1100 exceeds 1000.
     */
    private static final long expireMillis = 1000;

    /**
     * Created once by getInstance; the first caller's activity supplies the Application that the
     * lifecycle callbacks are registered on.
     */
    private static SnackBarHelper instance = null;

    /**
     * Unanchored builders, newest first because enqueue inserts at index 0; an entry leaves only
     * once its timestamp is older than expireMillis.
     */
    private List<Builder> pendingBuilders;

    private Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {
            // Walks from the end so that removing index i does not shift entries not yet visited;
            // the end holds the oldest entries.
            for (int i = pendingBuilders.size() - 1; i >= 0; i--) {
                final Builder builder = pendingBuilders.get(i);
                if (System.currentTimeMillis() - builder.timestamp > expireMillis) {
                    pendingBuilders.remove(i);
                } else if (builder.activityRef == null || builder.activityRef.get() != activity) {
                    showOnActivity(builder, activity);
                }
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            //clear timeout items
            for (int i = pendingBuilders.size() - 1; i >= 0; i--) {
                final Builder builder = pendingBuilders.get(i);
                if (System.currentTimeMillis() - builder.timestamp > expireMillis) {
                    pendingBuilders.remove(i);
                }
            }
        }
    };

    /**
     * Registering on the Application keeps the callbacks alive across activities for as long as
     * the singleton exists.
     */
    private SnackBarHelper(Activity activity) {
        pendingBuilders = new ArrayList<>();
        activity.getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    /**
     * Double-checked lazy creation; the activity argument matters only on the first call.
     */
    private static SnackBarHelper getInstance(Activity activity) {
        if (instance == null) {
            synchronized (SnackBarHelper.class) {
                if (instance == null) {
                    instance = new SnackBarHelper(activity);
                }
            }
        }
        return instance;
    }

    /**
     * Anchored builders are shown once and never queued; unanchored ones get a timestamp, go to
     * the front of the pending list and are shown immediately on the given activity.
     */
    private void enqueue(Builder builder, Activity activity) {
        if (builder.anchorView != null) {
            showSnackbar(builder, builder.anchorView);
        } else {
            builder.timestamp = System.currentTimeMillis();
            pendingBuilders.add(0, builder);
            showOnActivity(builder, activity);
        }
    }

    private static void showSnackbar(Builder builder, View anchorView) {
        // 0 is the long duration, -1 the short one
        final SnackbarBuilder snackbarBuilder = new SnackbarBuilder(anchorView, builder.message,
                builder.longDuration ? 0 : -1);
        if (builder.showImage) {
            ImageView image = new ImageView(anchorView.getContext());
            image.setImageResource(builder.imageRes);
            snackbarBuilder.addIconTop(image);
        }
        // A gravity of 0, the Builder default, selects bottom-center with a fixed bottom margin
        // and ignores any margins set through withMargins; any other value uses the builder's own
        // gravity and margins.
        if (builder.gravity == 0) {
            snackbarBuilder.setSnackbarHeight(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            snackbarBuilder.setMargins(0, 0, 0, 200);
        } else {
            snackbarBuilder.setSnackbarHeight(builder.gravity);
            snackbarBuilder.setMargins(builder.marginLeft, builder.marginTop, builder.marginRight, builder.marginBottom);
        }
        snackbarBuilder.show();
    }

    /**
     * Holds the activity weakly so the pending entry does not keep it alive, then anchors to its
     * android.R.id.content view.
     */
    private static void showOnActivity(Builder builder, Activity activity) {
        builder.activityRef = new WeakReference<>(activity);
        View contentView = activity.findViewById(android.R.id.content);
        showSnackbar(builder, contentView);
    }

    @SuppressWarnings({"WeakerAccess", "unused"})
    public static class Builder {

        private String message;

        private int gravity;

        // -1 means no string resource; show resolves it only when message is empty.
        private int stringRes = -1;

        // Set by enqueue for unanchored builders and compared against expireMillis in the
        // lifecycle callbacks.
        private long timestamp;

        private boolean longDuration = false;

        private boolean showImage = false;

        private int imageRes;

        // Applied only when gravity is nonzero.
        private int marginLeft;
        private int marginRight;
        private int marginTop;
        private int marginBottom;

        // Activity the builder was last shown on; null until showOnActivity runs.
        private WeakReference<Activity> activityRef;

        private View anchorView;

        public Builder() {

        }

        public Builder withImage(int imageRes, boolean showImage) {
            this.imageRes = imageRes;
            this.showImage = showImage;
            return this;
        }

        // Arguments come as left, right, top, bottom; showSnackbar passes them on as left, top,
        // right, bottom.
        public Builder withMargins(int left, int right, int top, int bottom) {
            this.marginLeft = left;
            this.marginRight = right;
            this.marginTop = top;
            this.marginBottom = bottom;
            return this;
        }

        // Falls back to the string resource only when no text was given, and a missing resource is
        // ignored; if the text is still empty, nothing is shown and the singleton is not created.
        public void show(Activity activity) {
            if (TextUtils.isEmpty(message) && stringRes != -1) {
                try {
                    message = activity.getResources().getString(stringRes);
                } catch (Resources.NotFoundException ignore) {

                }
            }
            if (TextUtils.isEmpty(message)) {
                return;
            }

            getInstance(activity).enqueue(this, activity);
        }

        public Builder anchorToActivity(Activity activity) {
            return anchorView(activity.findViewById(android.R.id.content));
        }

        // getView() is null before the fragment's view exists, which leaves the builder
        // unanchored, so it is queued and shown on the activity instead.
        public Builder anchorToFragment(Fragment fragment) {
            return anchorView(fragment.getView());
        }

        public Builder anchorView(View anchorView) {
            this.anchorView = anchorView;
            return this;
        }

        public Builder longDuration() {
            this.longDuration = true;
            return this;
        }

        public Builder gravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder message(String message) {
            this.message = message;
            return this;
        }

        public Builder messageRes(int stringRes) {
            this.stringRes = stringRes;
            return this;
        }

    }

}
