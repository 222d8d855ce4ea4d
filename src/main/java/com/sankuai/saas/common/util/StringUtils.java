/*
 * Null-safe String helpers that differ in what counts as empty: trimIfNotEmpty and
 * getOrDefaultIfEmpty treat both null and "" as empty, while nullToEmpty and nullToDefault replace
 * only null.
 */
package com.sankuai.saas.common.util;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class StringUtils {

    /**
     * beforeTrim为空时原值返回,
     * 否则返回beforeTrim的trim的值;
     *
     * @param beforeTrim 待trim的值
     * @return String 处理后的值
     */
    @Nullable
    public static String trimIfNotEmpty(@Nullable String beforeTrim) {
        // Null and "" come back unchanged; "  a " becomes "a" and "   " becomes "".
        if (TextUtils.isEmpty(beforeTrim)) {
            return beforeTrim;
        } else {
            return beforeTrim.trim();
        }
    }

    /**
     * extra为空时返回默认值
     * @param extra 待处理的值
     * @param d     默认值
     * @return String 处理后的值
     */
    @NonNull
    public static String getOrDefaultIfEmpty(@Nullable String extra, @NonNull String d) {
        // Whitespace-only input is not empty here, so " " is returned as is.
        return TextUtils.isEmpty(extra) ? d : extra;
    }

    /**
     * 安全的获得一个String值
     */
    @NonNull
    public static String nullToEmpty(@Nullable String value) {
        return nullToDefault(value, "");
    }

    /**
     * 将null算空，替换为非null值
     */
    @NonNull
    public static String nullToDefault(@Nullable String value, @NonNull String d) {
        // Only null is replaced; "" is kept.
        return value == null ? d : value;
    }
}
