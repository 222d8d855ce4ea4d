package com.meituan.android.aurora;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Base application of the start-up framework. It keeps the process-wide instance, calls
 * {@link #whenOnCreate()} from {@link #onCreate()}, and reports every new activity (its class and
 * the intent it was started with) to {@link #newActivityChecker(String, Intent)}.
 *
 * @param <T> the concrete application type
 */
public abstract class AuroraApplication<T extends AuroraApplication<T>> extends Application {

    private static volatile Application sInstance;

    /**
     * The running application, or null before it is attached.
     */
    public static Application getInstance() {
        return sInstance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        sInstance = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        registerActivityLifecycleCallbacks(new NewActivityWatcher());
        whenOnCreate();
    }

    /**
     * The application's own start-up work, run at the end of {@link #onCreate()}.
     */
    public abstract void whenOnCreate();

    /**
     * Called for each activity that is created.
     *
     * @param className the activity class name
     * @param origin    the intent the activity was started with
     */
    protected void newActivityChecker(String className, Intent origin) {
    }

    private final class NewActivityWatcher extends ActivitySwitchMonitor {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            super.onActivityCreated(activity, savedInstanceState);
            Intent intent = activity.getIntent();
            newActivityChecker(activity.getClass().getName(), intent == null ? new Intent() : intent);
        }
    }
}
