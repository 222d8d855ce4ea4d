package com.sankuai.ng.commonutils;

/**
 * String Utils
 * 字符串常用的空值判断
 */
public final class StringUtils {

    private StringUtils() {
        // 这里不需要初始化类
        throw new UnsupportedOperationException();
    }

    /**
     * 判断字符串是否为空（null 或长度为 0）
     */
    /** True when every character of str is a decimal digit; false for null or empty text. */
    public static boolean isNumeric(String str) {
        if (isEmpty(str)) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            if (!Character.isDigit(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }
}
