// Stand-in for the privacy-compliance SDK's entry point: holds the app's privacy config once initialised.
package com.meituan.android.privacy.impl;

import android.app.Application;

import com.meituan.android.privacy.interfaces.PrivacyConfig;

public final class PrivacyProxy {

    private static volatile Application sApplication;

    private static volatile PrivacyConfig sConfig;

    private PrivacyProxy() {
    }

    public static void init(Application application, PrivacyConfig config) {
        sApplication = application;
        sConfig = config;
    }

    public static PrivacyConfig getConfig() {
        return sConfig;
    }

    public static Application getApplication() {
        return sApplication;
    }
}
