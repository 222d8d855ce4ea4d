/*
 * Provides one shared lifecycle-callback wrapper per process, created lazily with double-checked
 * locking; the volatile field makes the fully built instance visible to other threads.
 */
package com.sankuai.meituan.Lifecycle;

public class ActivityLifecycleCallbacksSingleton extends ActivityLifecycleCallbacksWrapper {

    private static volatile ActivityLifecycleCallbacksSingleton instance;

    public static ActivityLifecycleCallbacksSingleton getInstance() {
        if (instance == null) {
            synchronized (ActivityLifecycleCallbacksSingleton.class) {
                if (instance == null) {
                    instance = new ActivityLifecycleCallbacksSingleton();
                }
            }
        }
        return instance;
    }
}
