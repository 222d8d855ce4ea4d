// Stand-in for the privacy-compliance SDK's entry point: holds the context and config the app hands over at start-up and starts the privacy engine (PermissionGuardManager) with them.
package com.meituan.android.privacy.impl;

import android.app.Application;
import android.content.Context;

import com.meituan.android.privacy.impl.permission.PermissionGuardManager;
import com.meituan.android.privacy.interfaces.PrivacyConfig;

/**
 * Entry of the privacy layer: the app hands over its context and config once, at start-up. Until
 * then {@link #getContext()} is null, and the privacy hooks fall back to their safe values.
 */
public final class PrivacyProxy {

    private static volatile Context sContext;
    private static volatile PrivacyConfig sConfig;

    private PrivacyProxy() {
    }

    public static void init(Context context, PrivacyConfig config) {
        if (context != null) {
            sContext = context.getApplicationContext() == null ? context : context.getApplicationContext();
        }
        sConfig = config;
        if (sContext instanceof Application) {
            PermissionGuardManager.init((Application) sContext, config);
        }
    }

    public static Context getContext() {
        return sContext;
    }

    public static PrivacyConfig getConfig() {
        return sConfig;
    }
}
