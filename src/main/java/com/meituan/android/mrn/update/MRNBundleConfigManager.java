/*
 * Keeps the most recently supplied list of bundle configurations in one static field and answers
 * lookups on it by name, by a list of names and by tag. setBundles stores a non-null list and
 * splits each bundle's semicolon-separated tags string into tagList, which the tag lookups depend
 * on. Every public method is synchronized on the class, so the writer and readers take turns,
 * although getBundles hands out the stored list itself rather than a copy.
 */
package com.meituan.android.mrn.update;

import android.text.TextUtils;

import androidx.annotation.WorkerThread;

import com.facebook.common.logging.FLog;
import com.meituan.android.mrn.config.MRNNewPreDownloadHornConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MRNBundleConfigManager {

    /**
     * Null until setBundles is first given a non-null list; while it is null, the lookups return
     * null or an empty list.
     */
    private static List<ResponseBundle> bundles = null;

    private static void parseTags(List<ResponseBundle> bundles) {
        if (bundles == null) {
            return;
        }
        for (ResponseBundle bundle : bundles) {
            // A bundle with an empty tags string keeps whatever tagList it already had, and the
            // tag lookups skip it only if that is null.
            if (!TextUtils.isEmpty(bundle.tags)) {
                bundle.tagList = splitTags(bundle.tags);
            }
        }
    }

    public synchronized static ResponseBundle getBundleByName(String name) {
        // Returns the first bundle whose name matches, in the order of the stored list.
        if (bundles == null || bundles.size() <= 0 || TextUtils.isEmpty(name)) {
            return null;
        }
        for (ResponseBundle bundle : bundles) {
            if (TextUtils.equals(name, bundle.name)) {
                return bundle;
            }
        }
        return null;
    }

    public synchronized static List<ResponseBundle> getBundlesByName(List<String> names) {
        List<ResponseBundle> retBundles = new ArrayList<>();
        if (bundles == null || bundles.size() <= 0 || names == null || names.size() == 0) {
            return retBundles;
        }
        for (ResponseBundle responseBundle : bundles) {
            if (names.contains(responseBundle.name)) {
                retBundles.add(responseBundle);
            }
        }
        return retBundles;
    }

    public synchronized static List<ResponseBundle> getBundlesByTag(String tag) {
        return getBundlesByTags(Collections.singletonList(tag));
    }

    public synchronized static List<ResponseBundle> getBundlesByTags(List<String> tags) {

        List<ResponseBundle> bundleList = new ArrayList<>();

        if (bundles == null || bundles.size() <= 0 || tags == null || tags.size() <= 0) {
            return bundleList;
        }

        // Results are ordered by the first requested tag each bundle matches, and the contains
        // check stops a bundle that matches several tags from being added twice; for tags ["a",
        // "b"], a bundle tagged "b;a" is added during the "a" pass.
        for (String tag : tags) {
            for (ResponseBundle responseBundle : bundles) {
                if (responseBundle.tagList != null && responseBundle.tagList.contains(tag)) {
                    if (!bundleList.contains(responseBundle)) {
                        //小流预下载强制屏蔽逻辑，判断当前下载的bundle是否在灰度功能配置列表里，如果在就不预下载
                        if (MRNNewPreDownloadHornConfig.getInstance().isInWhiteList(responseBundle.name)){
                            FLog.i("MRNBundleConfigManager[getBundleListByTag]", "命中灰度条件: " + responseBundle.name);
                            continue;
                        }
                        bundleList.add(responseBundle);
                    }
                }
            }
        }
        return bundleList;
    }

    private static List<String> splitTags(String tags) {
        List<String> tagList = new ArrayList<>();
        if (TextUtils.isEmpty(tags)) {
            return tagList;
        }
        // Empty pieces are dropped, so "a;;b;" gives ["a", "b"].
        String[] singleTags = tags.split(";");
        for (String aTag : singleTags) {
            if (!TextUtils.isEmpty(aTag)) {
                tagList.add(aTag);
            }
        }
        return tagList;
    }


    @WorkerThread
    public synchronized static void setBundles(List<ResponseBundle> updateBundles) {
        // A null argument keeps the current list but still parses its tags again.
        if (updateBundles != null) {
            bundles = updateBundles;
        }
        parseTags(bundles);
    }

    public synchronized static List<ResponseBundle> getBundles() {
        return bundles;
    }

    /**
     * True once any non-null list has been set, even an empty one.
     */
    public synchronized static boolean hasBundles() {
        return bundles != null;
    }
}
