/*
 * Keeps the chosen update environment (product, test or local server) in persistent storage under
 * one key and derives from it a bundle path prefix and an update server URL. Readers fall back to
 * product when nothing is stored. Writers store the new value first and then tell the updater
 * singleton, so the updater sees the new setting when it reacts.
 */
package com.meituan.android.mrn.engine;

import android.content.Context;
import android.text.TextUtils;

import com.meituan.android.mrn.common.MRNCIPStorageCenter;
import com.meituan.android.mrn.debug.interfaces.MRNDebugManagerFactory;
import com.meituan.android.mrn.update.MRNUpdater;

import java.util.Locale;

public class MRNBundleEnvironment {
    private static final String emptyValue = "";
    private static final String testPathPrefix = "test/";
    public static final String environmentKey = "mrn-mrn_check_update_environment";
    public static final String productEnvironment = "product";
    public static final String testEnvironment = "test";
    public static final String localServerEnvironment = "localServer";


    public static final String testServerUrl = "https://update-api.test.example/";
    public static final String productServerUrl = "https://update.example/";

    public static String getPathPrefix(Context context){
        String environment = MRNCIPStorageCenter.getString2(context, environmentKey, productEnvironment);
        String pathPrefix = emptyValue;
        // Only the test environment gets a prefix. Product, local server and any unknown stored
        // value all yield the empty prefix, so their bundle paths stay unprefixed.
        switch (environment){
            case productEnvironment:
                break;
            case testEnvironment:
                pathPrefix = testPathPrefix;
                break;
        }
        return pathPrefix;
    }

    public static String getServerUrl(Context context) {
        String serverUrl;
        String environment = getEnvironment(context);
        switch (environment) {
            case testEnvironment:
                serverUrl = testServerUrl;
                break;
            case productEnvironment:
                serverUrl = productServerUrl;
                break;
            case localServerEnvironment:
                // The local URL is built from the debug manager's default host and can be null
                // when that host is empty, so callers of this method must handle a null URL.
                serverUrl = buildLocalUrl(MRNDebugManagerFactory.getDebugManager().getDefaultDebugHost());
                break;
            // An unrecognized stored value is treated as product rather than failing.
            default:
                serverUrl = productServerUrl;
        }
        return serverUrl;
    }

    // Returns null when no local server address is configured.
    private static String buildLocalUrl(String localAddress) {
        if (TextUtils.isEmpty(localAddress)) return null;
        return String.format(Locale.US, "http://%s/", localAddress);
    }

    public static void setEnvironment(Context context, String environment) {
        // Empty input is ignored and the updater is not notified. Non-empty values are stored even
        // if they are not in the list of environments.
        if (TextUtils.isEmpty(environment)) {
            return;
        }
        MRNCIPStorageCenter.setString2(context, environmentKey, environment);
        MRNUpdater.getInstance().onEnvironmentChanged();
    }

    public static void useTestEnvironment(Context context) {
        MRNCIPStorageCenter.setString2(context, environmentKey, testEnvironment);
        MRNUpdater.getInstance().onEnvironmentChanged();
    }

    /** An evaluation test run (the auto-test's "env_mrnEvaTest") checks its bundles against the test environment. */
    public static void enableEvaTestEnv(Context context) {
        useTestEnvironment(context);
    }

    public static String[] getEnvironments() {
        // A new array is built on each call, so a caller that changes it does not affect other
        // callers.
        return new String[]{productEnvironment, testEnvironment, localServerEnvironment};
    }

    public static String getEnvironment(Context context){
        return MRNCIPStorageCenter.getString2(context, environmentKey, productEnvironment);
    }

    public static boolean isProductEnvironment(Context context){
        return getEnvironment(context).equals(productEnvironment);
    }
}
