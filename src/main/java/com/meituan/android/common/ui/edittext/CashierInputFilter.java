/*
 * Restricts typing in an amount field to digits, a decimal point and ￥, with one point, at most
 * two decimals, no leading point, only a point after a lone 0, and a value no larger than
 * Integer.MAX_VALUE. Android calls filter for each edit: returning source accepts it, an empty
 * string drops the inserted text, and dest's replaced range keeps the old text.
 */
package com.meituan.android.common.ui.edittext;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class CashierInputFilter implements InputFilter {
    private static final String DECIMAL_POINT = ".";

    private static final String ZERO = "0";

    private static final int DECIMAL_DIGITS = 2;

    private static final int MAX_VALUE = Integer.MAX_VALUE;


    /**
     * The whole source must consist of digits, points and ￥ signs, in any number and order.
     */
    Pattern pattern = Pattern.compile("([0-9]|\\.|￥)*");

    public CashierInputFilter() {
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end,
                               Spanned dest, int dstart, int dend) {

        String sourceText = source.toString();
        String destText = dest.toString();

        //验证删除等按键

        if (TextUtils.isEmpty(sourceText)) {
            // An empty source is a deletion; returning an empty string lets it go ahead unchanged.
            return "";
        }
        Matcher matcher = pattern.matcher(source);
        // 已经存在小数点的情况下
        if (destText.contains(DECIMAL_POINT)) {
            // 只能输入数字和小数点
            if (!matcher.matches()) {
                return "";
            } else {
                // 验证输入的是否为"."，只能输入一个小数点
                if (DECIMAL_POINT.equals(source.toString())) {
                    return "";
                }
                //限制输入不超过两位小数
                int dotIndex = destText.indexOf(DECIMAL_POINT);
                // Counts decimals after the edit as characters after the point, minus the replaced
                // span, plus the inserted span; only edits starting after the point are limited,
                // so the whole part can still grow.
                if (dstart > dotIndex && destText.length() - dotIndex - 1 - (dend - dstart)
                        + (end - start) > DECIMAL_DIGITS) {
                    // Example: dest "12.34" already has two decimals; typing one more digit
                    // anywhere after the dot would give three, so the edit is refused.
                    return dest.subSequence(dstart, dend);
                }
            }
        }
        // 未输入小数点的情况下
        else {
            if (!matcher.matches()) {
                // 只能输入数字和小数点
                return "";
            } else {
                // 第一个字符不能为"."
                if (DECIMAL_POINT.equals(source.toString())
                        && TextUtils.isEmpty(destText)) {
                    return "";
                }
                // 第一个字符为0时，只能输入小数点
                if (!DECIMAL_POINT.equals(source.toString()) && ZERO.equals(destText)) {
                    return "";
                }
            }
        }

        // The source is appended at the end rather than inserted at dstart; the result is used
        // only for the number check below.
        destText += sourceText;

        // Removes the first character whenever the text contains ￥, so "￥12" becomes "12".
        if (destText.contains("￥")) {
            destText = destText.substring(1);
        }

        //限制输入数字不超过10位
        try {
            // Values above 2147483647 are refused, and any text that fails to parse, such as
            // "1.2.3" or a ￥ not at the start, is refused the same way by keeping the replaced
            // range.
            if (Double.parseDouble(destText) > MAX_VALUE) {
                return dest.subSequence(dstart, dend);
            }
        } catch (Exception ex) {
            return dest.subSequence(dstart, dend);
        }

        return source;
    }
}
