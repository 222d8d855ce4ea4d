// The IM SDK's lifecycle service: holds the application context, and tells a listener when the activity it was bound to is destroyed.
package com.sankuai.xm.base.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.sankuai.meituan.Lifecycle.ActivityLifecycleCallbacksAdapter;

import java.lang.ref.WeakReference;

public class LifecycleService {
    private static final LifecycleService INSTANCE = new LifecycleService();

    private Context context;
    private WeakReference<Activity> topActivity = new WeakReference<>(null);

    public static LifecycleService getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
        if (this.context instanceof Application) {
            ((Application) this.context).registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacksAdapter() {
                @Override
                public void onActivityResumed(Activity activity) {
                    topActivity = new WeakReference<>(activity);
                }
            });
        }
    }

    /**
     * The activity that was resumed last; null before any was, or once it is gone.
     */
    public Activity getTopActivity() {
        return topActivity.get();
    }

    /**
     * The application context given to init; null before.
     */
    public Context getContext() {
        return context;
    }

    public static void registerListener(final Context context, final LifecycleListener<?> listener) {
        if (!(context instanceof Activity) || listener == null) {
            return;
        }
        final Activity activity = (Activity) context;
        final Application application = activity.getApplication();
        if (application == null) {
            return;
        }
        application.registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacksAdapter() {
            @Override
            public void onActivityDestroyed(Activity destroyed) {
                if (destroyed == activity) {
                    application.unregisterActivityLifecycleCallbacks(this);
                    listener.onDestroy(destroyed);
                }
            }
        });
    }
}
