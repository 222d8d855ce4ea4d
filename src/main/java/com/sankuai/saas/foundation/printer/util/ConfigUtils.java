/*
 * Reads the bitmap print mode switch from shared storage under a fixed key and turns it into a
 * boolean, falling back to false.
 */
package com.sankuai.saas.foundation.printer.util;

import android.text.TextUtils;

import com.dianping.titans.utils.StorageUtil;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.common.util.log.SaLogger;

public class ConfigUtils {
    private static final String TAG = "ConfigUtils";

    private static final String PRINT_BITMAP_MODE = "print_bitmap_mode_key";

    public static boolean getBitmapMode() {
        String bitmapMode = StorageUtil.getSharedValue(SaContext.getContext(), PRINT_BITMAP_MODE);
        // A missing or empty value skips parsing and yields false; parseBoolean returns true only
        // for "true" in any letter case, so any other text also gives false.
        if (!TextUtils.isEmpty(bitmapMode)) {
            try {
                return Boolean.parseBoolean(bitmapMode);
            } catch (Exception e) {
                SaLogger.errorWithThrowable(TAG, "getBitmapMode json error", e);
            }
        }
        return false;
    }
}
