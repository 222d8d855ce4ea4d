/*
 * Holds the Application given at startup; getApplication returns null until setApplication runs,
 * and volatile makes the value visible across threads.
 */
package com.meituan.android.singleton;

import android.app.Application;

public class ApplicationSingleton {
    private static volatile Application application;

    public static void setApplication(Application app) {
        application = app;
    }

    public static Application getApplication() {
        return application;
    }
}
