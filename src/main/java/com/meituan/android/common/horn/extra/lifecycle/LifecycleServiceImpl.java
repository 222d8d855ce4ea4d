package com.meituan.android.common.horn.extra.lifecycle;

import android.app.Activity;
import android.app.Application;

import androidx.annotation.NonNull;

import com.sankuai.meituan.Lifecycle.ActivityLifecycleCallbacksAdapter;

/**
 * Counts the application's started pages: the first one started brings the app to the
 * foreground, the last one stopped sends it to the background.
 */
public class LifecycleServiceImpl implements ILifecycleService {

    @Override
    public void register(@NonNull Application app, @NonNull final ILifecycleListener lifecycle) {
        app.registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacksAdapter() {
            private int started;

            @Override
            public void onActivityStarted(Activity activity) {
                if (started++ == 0) {
                    lifecycle.onForeground();
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                if (started > 0 && --started == 0) {
                    lifecycle.onBackground();
                }
            }
        });
    }
}
