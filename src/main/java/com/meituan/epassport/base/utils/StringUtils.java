package com.meituan.epassport.base.utils;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.meituan.epassport.base.EPassportSdkManager;

import java.util.regex.Pattern;

public class StringUtils {
    public static final Pattern WHITESPACE = Pattern.compile("\\s+");

    /**
     * 格式化手机号
     * xxx xxxx xxxx
     */
    @NonNull
    public static String formatPhoneNumber(String mobile) {
        // Null, empty or whitespace-only input gives "".
        if (anyBlank(mobile)) {
            return "";
        }
        // Whitespace is stripped first, so already formatted input is regrouped. For example, "138
        // 1234 5678" is handled the same as "13812345678".
        mobile = StringUtils.removeWhitespace(mobile);
        if (mobile.length() <= 3) {
            return mobile;
        }
        StringBuilder sb = new StringBuilder();
        //进入此处必然至少输入1位数字
        sb.append(mobile.substring(0, 3));
        sb.append(" ");
        if (mobile.length() <= 7) {
            sb.append(mobile.substring(3));
            return sb.toString();
        }
        sb.append(mobile.substring(3, 7));
        sb.append(" ");
        // For example, "13812345678" becomes "138 1234 5678" and "1381234" becomes "138 1234".
        // Digits past the eleventh form a fourth group: "138123456789" becomes "138 1234 5678 9".
        if (mobile.length() <= 11) {
            sb.append(mobile.substring(7));
            return sb.toString();
        }
        sb.append(mobile.substring(7, 11));
        sb.append(" ");
        sb.append(mobile.substring(11));
        return sb.toString();
    }

    public static String getContextString(Context context, @StringRes int id) {
        if (context == null) {
            // A null context falls back to the SDK's global context.
            context = EPassportSdkManager.getContext();
        }
        return context.getString(id);
    }

    /**
     * Checks if all of the CharSequences are empty ("") or null.
     *
     * @param seq the CharSequences to check, may be null
     * @return {@code true} if all of the CharSequences are empty or null, {@code false} if none are given
     */
    public static boolean allEmpty(@Nullable CharSequence... seq) {
        // With no arguments this returns false, while anyEmpty and anyBlank return true. As a
        // result, noneEmpty() and noneBlank() with no arguments are false.
        if (seq == null || seq.length == 0) {
            return false;
        }
        for (CharSequence e : seq) {
            if (!TextUtils.isEmpty(e)) {
                return false;
            }
        }
        return true;
    }

    public static boolean allNotEmpty(@Nullable CharSequence... seq) {
        if (seq == null || seq.length == 0) {
            return false;
        }
        for (CharSequence e : seq) {
            if (TextUtils.isEmpty(e)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Checks if any of the CharSequences are empty ("") or null.
     *
     * @param img the CharSequences to check, may be null
     * @return {@code true} if any of the CharSequences are empty or null
     */
    public static boolean anyEmpty(@Nullable CharSequence... img) {
        if (img == null || img.length == 0) {
            return true;
        }
        for (CharSequence e : img) {
            if (TextUtils.isEmpty(e)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks if any of the CharSequences are empty ("") or null or whitespace only.
     *
     * @param seq the CharSequences to check, may be null
     * @return {@code true} if any of the CharSequences are empty or null or whitespace only
     */
    public static boolean anyBlank(@Nullable CharSequence... seq) {
        if (seq == null || seq.length == 0) {
            return true;
        }
        for (CharSequence e : seq) {
            if (e == null || TextUtils.isEmpty(trim(e))) {
                return true;
            }
        }
        return false;
    }

    @NonNull
    public static CharSequence trim(@NonNull CharSequence str) {
        int len = str.length();
        int st = 0;
        // Like String.trim, every char at or below ' ' counts as whitespace, including control
        // characters.
        while ((st < len) && (str.charAt(st) <= ' ')) {
            st++;
        }
        while ((st < len) && (str.charAt(len - 1) <= ' ')) {
            len--;
        }
        // The same instance is returned when there is nothing to trim.
        return ((st > 0) || (len < str.length())) ? str.subSequence(st, len) : str;
    }

    @NonNull
    public static String getAppString(@StringRes int resId) {
        return EPassportSdkManager.getContext().getString(resId);
    }

    /**
     * Checks if none of the CharSequences are empty (""), null or whitespace only.
     *
     * @param seq the CharSequences to check, may be null
     * @return {@code true} if none of the CharSequences are empty or null or whitespace only
     */
    public static boolean noneBlank(@Nullable CharSequence... seq) {
        return !anyBlank(seq);
    }

    /**
     * With no arguments this returns false, because anyEmpty returns true in that case.
     */
    public static boolean noneEmpty(@Nullable CharSequence... img) {
        return !anyEmpty(img);
    }

    /**
     * 去掉字母之间的空格
     *
     * @return String
     */
    @NonNull
    public static String removeWhitespace(String origin) {
        if (origin == null) {
            return "";
        }

        // This removes all whitespace, not just leading and trailing whitespace.
        return WHITESPACE.matcher(origin).replaceAll("");
    }
}
