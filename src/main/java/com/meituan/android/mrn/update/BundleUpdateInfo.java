/*
 * Holds the update id recorded for one bundle version, and Store keeps these records in a
 * LocalCacheMap tied to the storage centre of the given context. Store turns each record into JSON
 * and back through ConversionUtil. Its storage name is the business name followed by
 * "MRNBundleUpdateInfo". putInfo, getInfo and removeInfo all build the same name_version key, so a
 * record is found only with the exact name and version it was stored under.
 */
package com.meituan.android.mrn.update;

import android.content.Context;

import com.meituan.android.mrn.common.MRNCIPStorageCenter;
import com.meituan.android.mrn.utils.ConversionUtil;
import com.meituan.android.mrn.utils.collection.IStringConverter;
import com.meituan.android.mrn.utils.collection.LocalCacheMap;

import java.util.Map;

class BundleUpdateInfo {

    private String updateId;

    public String getUpdateId() {
        return updateId;
    }

    public void setUpdateId(String updateId) {
        this.updateId = updateId;
    }

    static class Store {


        public Store(Context context) {
            this(context, "");
        }

        private Map<String, BundleUpdateInfo> cache;

        /**
         * Never returns null: a missing key yields a new, empty BundleUpdateInfo that is not put
         * into the cache, so its updateId stays null until the caller stores it.
         */
        public BundleUpdateInfo getInfo(String bundleName, String version) {
            String key = buildKey(bundleName, version);
            BundleUpdateInfo updateInfo = cache.get(key);
            if (updateInfo == null) {
                updateInfo = new BundleUpdateInfo();
            }
            return updateInfo;
        }

        public Store(Context context, String bizName) {
            // A null business name is treated as empty, which makes the storage name plain
            // "MRNBundleUpdateInfo".
            bizName = bizName == null ? "" : bizName;
            cache = new LocalCacheMap<>(cache, context, MRNCIPStorageCenter.getStorageCenter(context), bizName + "MRNBundleUpdateInfo",
                IStringConverter.IDENTITY, new IStringConverter<BundleUpdateInfo>() {
                @Override
                public BundleUpdateInfo parse(String param) {
                    return ConversionUtil.fromJson(param, BundleUpdateInfo.class);
                }

                @Override
                public String format(BundleUpdateInfo value) {
                    return ConversionUtil.toJson(value);
                }
            });
        }

        /**
         * Joins the two with an underscore, for example "home" and "1.2.0" give the key
         * "home_1.2.0".
         */
        private static String buildKey(String name, String version) {
            return name + "_" + version;
        }

        public BundleUpdateInfo removeInfo(String bundleName, String version) {
            String key = buildKey(bundleName, version);
            return cache.remove(key);
        }

        public void putInfo(String bundleName,
                            String version,
                            BundleUpdateInfo bundleUpdateInfo) {
            String key = buildKey(bundleName, version);
            cache.put(key, bundleUpdateInfo);
        }
    }
}
