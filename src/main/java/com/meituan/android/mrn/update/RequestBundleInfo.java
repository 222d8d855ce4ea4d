/*
 * Builds the entries sent for a local bundle. Each entry carries the update id recorded in
 * BundleUpdateInfo.Store, and a top-level bundle also gets a meta list built the same way from its
 * dependencies. Dependencies are looked up as installed bundles through MRNBundleManager, and
 * their entries carry no meta of their own, so the structure is at most two levels deep.
 */
package com.meituan.android.mrn.update;

import android.text.TextUtils;

import androidx.annotation.Keep;

import com.meituan.android.mrn.engine.MRNBundle;
import com.meituan.android.mrn.engine.MRNBundleManager;

import java.util.ArrayList;
import java.util.List;

@Keep
public class RequestBundleInfo {
    public final String id;
    public final List<RequestBundleInfo> meta;

    public RequestBundleInfo(String id, List<RequestBundleInfo> meta) {
        this.id = id;
        this.meta = meta;
    }

    public static RequestBundleInfo fromMRNBundle(MRNBundle localBundle, BundleUpdateInfo.Store bundleUpdateInfoStore) {
        if (localBundle == null) {
            return null;
        }
        List<RequestBundleInfo> list = null;
        // meta stays null when there are no dependencies, and becomes an empty list when
        // dependencies exist but none of them yields an entry with an update id.
        if (localBundle.dependencies != null && localBundle.dependencies.size() > 0) {
            list = new ArrayList<>();
            for (MRNBundle.MRNBundleDependency localBundleDependency : localBundle.dependencies) {
                RequestBundleInfo bundleInfo = fromMRNBundleDependency(localBundleDependency, bundleUpdateInfoStore);
                if (bundleInfo != null) {
                    list.add(bundleInfo);
                }
            }
        }
        // The bundle's own update id decides the result: with a null store or no recorded id it
        // returns null, discarding any dependency entries already collected.
        if (bundleUpdateInfoStore != null) {
            BundleUpdateInfo updateInfo = bundleUpdateInfoStore.getInfo(localBundle.name, localBundle.version);
            if (!TextUtils.isEmpty(updateInfo.getUpdateId())) {
                return new RequestBundleInfo(updateInfo.getUpdateId(), list);
            }
        }
        return null;
    }

    public static RequestBundleInfo fromMRNBundleDependency(MRNBundle.MRNBundleDependency localBundleDependency, BundleUpdateInfo.Store bundleUpdateInfoStore) {
        if (localBundleDependency == null) {
            return null;
        }
        // A dependency that is not installed locally at the named version gives null and is left
        // out of the parent's meta.
        MRNBundle localBundle = MRNBundleManager.sharedInstance().getBundle(localBundleDependency.name, localBundleDependency.version);
        if (localBundle == null) {
            return null;
        }
        if (bundleUpdateInfoStore != null) {
            BundleUpdateInfo updateInfo = bundleUpdateInfoStore.getInfo(localBundle.name, localBundle.version);
            if (!TextUtils.isEmpty(updateInfo.getUpdateId())) {
                return new RequestBundleInfo(updateInfo.getUpdateId(), null);
            }
        }
        return null;
    }
}
