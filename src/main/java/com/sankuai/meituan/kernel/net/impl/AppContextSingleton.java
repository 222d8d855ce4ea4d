/*
 * Package-level holder for one Application; volatile makes a value set on one thread visible to
 * later reads.
 */
package com.sankuai.meituan.kernel.net.impl;

import android.app.Application;

class AppContextSingleton {

    private static volatile Application application;

    static void setApplication(final Application app) {
        application = app;
    }

    static Application getApplication() {
        return application;
    }
}
