package com.sankuai.erp.core.utils;

/**
 * JMFont文字相关工具类
 */
public final class FontUtil {
    /**
     * 判断是否包含指定字符（不区分大小写）
     *
     * @param arg  待判断的字符串（模板中指定的字体字符串）
     * @param flag 标识位
     * @return 是否包含指定字符
     */
    private static boolean containsFlag(String arg, String flag) {
        if (StringUtil.isEmpty(arg)) {
            return false;
        }
        // Only arg is upper-cased, so flag must be passed in upper case. Any occurrence counts;
        // for example, "wb" is both wide and bold.
        return arg.toUpperCase().contains(flag);
    }

    /**
     * 判断字体是否加粗
     *
     * W : 宽
     * H : 高
     * B : 加粗
     *
     * @param jmFontStr 字体字符串
     * @return 是否加粗
     */
    public static boolean isBold(String jmFontStr) {
        return containsFlag(jmFontStr, "B");
    }

    /**
     * 判断字体是否加高
     *
     * W : 宽
     * H : 高
     * B : 加粗
     *
     * @param jmFontStr 字体字符串
     * @return 是否加高
     */
    public static boolean isTall(String jmFontStr) {
        return containsFlag(jmFontStr, "H");
    }

    /**
     * 判断字体是否加宽
     *
     * W : 宽
     * H : 高
     * B : 加粗
     *
     * @param jmFontStr 字体字符串
     * @return 是否加宽
     */
    public static boolean isWide(String jmFontStr) {
        return containsFlag(jmFontStr, "W");
    }
}
