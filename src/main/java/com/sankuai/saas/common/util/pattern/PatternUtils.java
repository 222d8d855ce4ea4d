/*
 * Compiles a regular expression with the given java.util.regex flags. It returns null for null or
 * empty text, and also, after a warning log, for a pattern that fails to compile, such as "(" with
 * an unclosed group, or for invalid flag bits.
 */
package com.sankuai.saas.common.util.pattern;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.sankuai.saas.common.util.log.SaLogger;

import java.util.regex.Pattern;

/**
 * api for compile {@link Pattern}
 */
public class PatternUtils {
    @Nullable
    public static Pattern compilePattern(@Nullable final String patternText, final int flag) {
        if (TextUtils.isEmpty(patternText)) {
            return null;
        }
        Pattern result = null;
        try {
            result = Pattern.compile(patternText, flag);
        } catch (Exception e) {
            SaLogger.warnWithThrowable("PatternUtils", "compilePattern exception", e);
        }
        return result;
    }
}
