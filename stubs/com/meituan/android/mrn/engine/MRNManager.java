// Stand-in for the MRN engine entry: preloading bundles into instances, pre-downloads and caches.
// Downloads go to the bundle update server, which is not part of this build.
package com.meituan.android.mrn.engine;

import android.content.Context;
import android.os.Bundle;

import com.meituan.android.mrn.config.MRNErrorType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class MRNManager {

    private static volatile Context sContext;
    private static final List<String> sRequestedDownloads = Collections.synchronizedList(new ArrayList<String>());

    public static void init(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Context getContext() {
        return sContext;
    }

    /** Creates an instance for the installed bundle ahead of its page. */
    public static void preLoadBundle(Context context, String bundleName, Bundle launchOptions,
            MRNPreRenderUtil.IMRNPreLoadCallback callback) {
        MRNBundle bundle = MRNBundleManager.sharedInstance().getBundle(bundleName);
        if (bundle == null) {
            if (callback != null) {
                callback.onPreLoadError(MRNErrorType.BUNDLE_NOT_FOUND);
            }
            return;
        }
        MRNInstanceManager.getInstance().createInstance(context, bundle);
        if (callback != null) {
            callback.onPreLoadSuccess();
        }
    }

    public static void preLoadBundle(Context context, String bundleName) {
        preLoadBundle(context, bundleName, null, null);
    }

    /** Records the bundles asked for; there is no update server to fetch them from. */
    public static void preDownloadByBundleNames(Context context, String[] bundleNames) {
        if (bundleNames != null) {
            sRequestedDownloads.addAll(Arrays.asList(bundleNames));
        }
    }

    public static void preDownload(Context context, java.util.List<String> bundleNames) {
        if (bundleNames != null) {
            preDownloadByBundleNames(context, bundleNames.toArray(new String[0]));
        }
    }

    public static void preDownloadByTags(Context context, String[] tags) {
        if (tags != null) {
            sRequestedDownloads.addAll(Arrays.asList(tags));
        }
    }

    /** Drops all running instances. */
    public static void clearCache() {
        MRNInstanceManager manager = MRNInstanceManager.getInstance();
        for (MRNInstance instance : manager.getInstances()) {
            manager.destroyInstance(instance);
        }
    }
}
