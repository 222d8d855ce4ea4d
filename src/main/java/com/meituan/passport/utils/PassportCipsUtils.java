package com.meituan.passport.utils;

import android.content.Context;
import android.support.annotation.RestrictTo;

import com.meituan.android.cipstorage.CIPStorageCenter;
import com.meituan.android.cipstorage.CIPStorageConfig;
import com.meituan.android.cipstorage.CIPStorageSPAdapter;

/**
 * 将旧的 sharedPrefs 中的数据迁移到 cipStorage 中, 会在 cipStorage 中写入标记 {@link PassportCipsUtils#IMPORT_FLAG_PREFIX}
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class PassportCipsUtils {
    private static final String IMPORT_FLAG_PREFIX = "passportNeedImportFromSP_";

    /**
     * 旧的 sharedPrefs 数据迁移到 cipStorage
     *
     * @param context Context
     * @param businessId businessId
     * @param sharedPreferencesName sharedPrefs name
     */
    public static void importFromSharedPrefs(
            Context context,
            String businessId,
            String sharedPreferencesName) {
        // Every failure is swallowed here, so callers get no sign that the import did not happen.
        try {
            CIPStorageCenter cipStorageCenter = CIPStorageCenter.instance(context, businessId);
            // The flag is keyed per sharedPrefs name, so each file is imported at most once into
            // this businessId storage.
            String importFlag = IMPORT_FLAG_PREFIX + sharedPreferencesName;

            // Check if it has been imported before
            if (!cipStorageCenter.getBoolean(importFlag, false)) {
                // The flag is written only after the import returns. If the import throws, the
                // flag stays false and the next call tries again.
                CIPStorageSPAdapter.migrateFromSharedPreferences(
                    cipStorageCenter, CIPStorageConfig.IMPORT_CONFIG,sharedPreferencesName);

                // Mark imported in cips
                cipStorageCenter.setBoolean(importFlag, true);
            }
        } catch (Throwable ignored) {
        }
    }
}
