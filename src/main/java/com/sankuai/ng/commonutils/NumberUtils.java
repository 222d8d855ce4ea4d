package com.sankuai.ng.commonutils;

/**
 * Given a String or boxed parameter and a default value, these functions will attempt to
 * obtain a corresponding primitive (e.g. Double.parseDouble). If after this process
 * the value is NULL or cannot be parsed, the default value is returned.
 */
public final class NumberUtils {


    /**
     * 默认 NULL 安全的 Boolean.booleanValue() 替代
     *
     * @param b   boolean
     * @param dft 为 null 时的默认值
     * @return b 或默认值
     */
    public static boolean booleanValueOrDefault(Boolean b, boolean dft) {
        // Unboxing happens only when the value is non-null, so null never throws.
        return b == null ? dft : b;
    }

    /**
     * 默认 NULL 安全的 Byte.byteValue() 替代
     *
     * @param b byte
     * @return byte
     */
    public static byte byteValueOrDefault(Byte b, byte dft) {
        return b == null ? dft : b;
    }

    /**
     * 默认 NULL 安全的 Character.charValue() 替代
     */
    public static char charValueOrDefault(Character c, char dft) {
        return c == null ? dft : c;
    }

    /**
     * 默认 NULL 安全的 Double.doubleValue() 替代
     */
    public static double doubleValueOrDefault(Double d, double dft) {
        return d == null ? dft : d;
    }

    /**
     * 默认 NULL 安全的 Float.floatValue() 替代
     */
    public static float floatValueOrDefault(Float f, float dft) {
        return f == null ? dft : f;
    }


    /**
     * 默认 NULL 安全的 Integer.intValue() 替代
     */
    public static int intValueOrDefault(Integer i, int dft) {
        return i == null ? dft : i;
    }

    /**
     * 默认 NULL 安全的 Long.longValue() 替代
     */
    public static long longValueOrDefault(Long l, long dft) {
        return l == null ? dft : l;
    }

    /**
     * 默认 NULL 安全的 Double.parseDouble() 替代
     */
    public static double parseDoubleOrDefault(String str, double dft) {
        double anwser;
        anwser = dft;
        // Null, empty, whitespace-only and unparseable text all return dft.
        if (!StringUtils.isEmpty(str)) {
            str = str.trim();
            try {
                // Checked again after trim so that whitespace-only input returns dft without
                // parsing.
                if (!StringUtils.isEmpty(str)) {
                    anwser = Double.parseDouble(str);
                }
            } catch (Exception e) {
            }
        }
        return anwser;
    }

    /**
     * 默认 NULL 安全的 Float.parseFloat() 替代
     */
    public static float parseFloatOrDefault(String str, float dft) {
        float anwser;
        anwser = dft;
        if (!StringUtils.isEmpty(str)) {
            str = str.trim();
            try {
                if (!StringUtils.isEmpty(str)) {
                    anwser = Float.parseFloat(str);
                }
            } catch (Exception e) {
            }
        }
        return anwser;
    }

    /**
     * 默认 NULL 安全的 Integer.parseInt() 替代
     */
    public static int parseIntOrDefault(String str, int dft) {
        int anwser;
        anwser = dft;
        if (!StringUtils.isEmpty(str)) {
            str = str.trim();
            try {
                if (!StringUtils.isEmpty(str)) {
                    // Decimal text such as "1.5" fails parseInt and returns dft.
                    anwser = Integer.parseInt(str);
                }
            } catch (Exception e) {
            }
        }
        return anwser;
    }

    /**
     * 默认 NULL 安全的 Long.parseLong() 替代
     */
    public static long parseLongOrDefault(String str, long dft) {
        long anwser;
        anwser = dft;
        if (!StringUtils.isEmpty(str)) {
            str = str.trim();
            try {
                if (!StringUtils.isEmpty(str)) {
                    anwser = Long.parseLong(str);
                }
            } catch (Exception e) {
            }
        }
        return anwser;
    }

    private NumberUtils() {
    }

}
