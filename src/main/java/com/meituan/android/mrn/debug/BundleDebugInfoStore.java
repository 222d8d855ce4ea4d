/*
 * Keeps BundleDebugInfo entries keyed by bundle name and platform. It starts as an in-memory
 * HashMap, and initCache wraps that map in a LocalCacheMap on the CIP storage center under
 * "MRNBundleDebugInfo", with keys kept as-is and values converted to and from JSON by
 * ConversionUtil. Callers read an entry with getInfo, change it and hand it back with putInfo.
 */
package com.meituan.android.mrn.debug;

import android.content.Context;

import com.meituan.android.mrn.common.MRNCIPStorageCenter;
import com.meituan.android.mrn.utils.ConversionUtil;
import com.meituan.android.mrn.utils.collection.IStringConverter;
import com.meituan.android.mrn.utils.collection.LocalCacheMap;

import java.util.HashMap;
import java.util.Map;

public final class BundleDebugInfoStore {

    public static final BundleDebugInfoStore instance = new BundleDebugInfoStore();

    private Map<String, BundleDebugInfo> infos = new HashMap<>();

    private BundleDebugInfoStore() {
    }

    /**
     * With a null context the plain HashMap stays, so entries live only in memory; calling again
     * wraps the current map once more.
     */
    public void initCache(Context context) {
        if (context != null) {
            infos = new LocalCacheMap<String, BundleDebugInfo>(infos,
                    context,
                    MRNCIPStorageCenter.getStorageCenter(context),
                    "MRNBundleDebugInfo",
                    IStringConverter.IDENTITY,
                    new IStringConverter() {
                        @Override
                        public String format(Object str) {
                            return toJson((BundleDebugInfo) str);
                        }

                        @Override
                        public Object parse(String str) {
                            return fromJson(str);
                        }

                        public String toJson(BundleDebugInfo value) {
                            return ConversionUtil.toJson(value);
                        }

                        public BundleDebugInfo fromJson(String value) {
                            return ConversionUtil.fromJson(
                                    value,
                                    BundleDebugInfo.class);
                        }
                    });
        }

    }

    /**
     * For example "home" and "android" give "home_android"; a null part becomes the text "null".
     */
    private String buildKey(String bundleName, String platform) {
        return bundleName + "_" + platform;
    }

    public BundleDebugInfo getInfo(String bundleName, String platform) {
        BundleDebugInfo info = infos.get(buildKey(bundleName, platform));
        // A missing entry yields a fresh object that is not stored, so changes to it are lost
        // unless passed to putInfo.
        return info == null ? new BundleDebugInfo() : info;
    }

    public void putInfo(String bundleName, String platform, BundleDebugInfo info) {
        infos.put(buildKey(bundleName, platform), info);
    }
}
