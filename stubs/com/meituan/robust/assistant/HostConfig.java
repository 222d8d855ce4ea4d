// Stand-in for the hot-patch engine's server settings, a backend server: which patch server (test or
// production) to use, kept in shared preferences. There is no patch server here; the test server's
// address lies in the reserved .invalid domain, so it never answers.
package com.meituan.robust.assistant;

import android.content.Context;

public final class HostConfig {
    public static final String PATCH_LIST_TEST_URL = "http://robust-test.invalid/patch/list";

    private static final String PREFS = "robust_host_config";
    private static final String KEY_TEST_ENV = "test_environment";

    private HostConfig() {
    }

    public static void switchTestEnvironment(Context context, boolean test) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_TEST_ENV, test).apply();
    }

    public static boolean isTestEnvironment(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_TEST_ENV, false);
    }
}
