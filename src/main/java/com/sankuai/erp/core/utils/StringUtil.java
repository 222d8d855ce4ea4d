/*
 * Groups string helpers: null-safe emptiness and equality checks that the other helpers build on,
 * case-insensitive containment, space padding, last regex match, and tests for digit, decimal and
 * integer shape. The lenient parsers return the caller's default for blank or malformed text, and
 * they check the shape with isInteger or isDecimal before parsing. The GBK helpers format a long
 * and encode it with the printer charset.
 */
package com.sankuai.erp.core.utils;

import com.sankuai.erp.core.bean.PrinterConst;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {
    private static final int ASCII_LIMIT = 128;

    public static boolean containsIgnoreCase(String superStr, String childStr) {
        // Two nulls or two equal strings return true before the emptiness check, so null counts as
        // containing null.
        if (CommonUtils.isEqualNullSafe(superStr, childStr)) {
            return true;
        }
        if (StringUtil.isEmpty(superStr) || StringUtil.isEmpty(childStr)) {
            return false;
        }
        if (childStr.length() > superStr.length()) {
            return false;
        }
        // Lower-casing uses the default locale.
        superStr = superStr.toLowerCase();
        childStr = childStr.toLowerCase();
        return superStr.contains(childStr);
    }

    public static String createSpaces(int spaceCount) {
        final StringBuilder sb = new StringBuilder();
        for (int i = 0; i < spaceCount; i++) {
            sb.append(" ");
        }
        return sb.toString();
    }

    /**
     * Recompiles the regex on each call, keeps the last of all matches, and returns an empty
     * result when nothing matches.
     */
    public static String lastRegexMatch(String regex, String content) {
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(content);
        String ret = "";
        while (m.find()) {
            ret = m.group(0);
        }
        return ret;
    }

    public static boolean isAllDigits(CharSequence cs) {
        if (cs == null || CommonUtils.isEqualNullSafe(cs, "")) {
            return false;
        }
        int sz = cs.length();
        // Steps by code point, so a surrogate pair is tested once. Character.isDigit also accepts
        // non-ASCII digits.
        for (int i = 0; i < sz; i += Character.charCount(Character.codePointAt(cs, i))) {
            if (!Character.isDigit(Character.codePointAt(cs, i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * is decimal, eg. 12.34
     *
     * @param decimal check string
     * @return is decimal
     */
    public static boolean isDecimal(String decimal) {
        if (isEmpty(decimal)) {
            return false;
        }
        // Requires a decimal point unless the value is a bare 0, and allows an optional minus sign
        // only. It accepts "12.34", "12.", "0.50", "-.0" and "0", and rejects "12", "00.5" and
        // ".5". With both anchors, find behaves like matches.
        return Pattern.compile("^-?([1-9]\\d*\\.\\d*|0\\.\\d*[1-9]\\d*|0?\\.0+|0)$").matcher(decimal).find();
    }

    /**
     * is integer, eg. 12345678
     *
     * @param interger check string
     * @return is integer
     */
    public static boolean isInteger(String interger) {
        if (isEmpty(interger)) {
            return false;
        }
        // Allows an optional + or - followed by ASCII digits only, so "+007" passes. Only the
        // shape is checked, not the range.
        return Pattern.compile("^[-\\+]?[\\d]+$").matcher(interger).matches();
    }

    public static boolean toBooleanOrDefault(String str, boolean def) {
        if (isEmpty(str)) {
            return def;
        }
        // Matches "true" or "false" in any case; any other text returns def rather than false.
        if (StringUtil.equalsNullSafe(str.toUpperCase(), "TRUE")) {
            return true;
        }
        if (StringUtil.equalsNullSafe(str.toUpperCase(), "FALSE")) {
            return false;
        }
        return def;
    }

    public static float toFloatOrDefault(String str, float def) {
        if (isEmpty(str)) {
            return def;
        }
        if (isDecimal(str) || isInteger(str)) {
            // Float.parseFloat reads both shapes, including a leading +.
            return Float.parseFloat(str);
        }
        return def;
    }

    public static int toIntOrDefault(String str, int def) {
        if (isEmpty(str)) {
            return def;
        }
        if (isInteger(str)) {
            // Digit strings beyond the int range, such as "3000000000", pass isInteger, and
            // Integer.parseInt then throws NumberFormatException instead of returning def.
            return Integer.parseInt(str);
        }
        if (isDecimal(str)) {
            // Decimals are truncated toward zero: "12.9" gives 12 and "-0.5" gives 0.
            return (int) Double.parseDouble(str);
        }
        return def;
    }

    /**
     * format String to byte[], default encoding: GBK
     */
    public static byte[] formatToGbkBytes(String format, long param) {
        // Formats with the default locale, then encodes with the GBK Charset, so characters GBK
        // cannot map become replacement bytes. formatToGbkString decodes these back, so such
        // characters return as the replacement character.
        return String.format(format, param).getBytes(PrinterConst.GBK);
    }

    public static String formatToGbkString(String format, long param) {
        return new String(formatToGbkBytes(format, param), PrinterConst.GBK);
    }

    public static boolean isNonAscii(char ch) {
        return ch > ASCII_LIMIT;
    }

    public static boolean isEmpty(final String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(final String str) {
        return !isEmpty(str);
    }

    public static boolean equalsNullSafe(final String cs1, final String cs2) {
        return cs1 == null ? cs2 == null : cs1.equals(cs2);
    }
}
