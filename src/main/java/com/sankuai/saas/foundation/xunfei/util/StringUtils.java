/*
 * Encodes a string into bytes using a named charset. If encoding fails, it logs the exception and
 * returns null instead of throwing.
 */
package com.sankuai.saas.foundation.xunfei.util;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sankuai.saas.common.util.log.SaLogger;

public class StringUtils {

    private static final String TAG = "StringUtils";

    @Nullable
    public static byte[] convertByteArray(@NonNull String string, String charset) {
        try {
            return string.getBytes(charset);
        } catch (Exception e) {
            SaLogger.debugWithThrowable(TAG, "convertByteArray exception", e);
        }
        return null;
    }

}
