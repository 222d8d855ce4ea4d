/*
 * Spells a number in Chinese numerals: the integer part with place units, then "点" and each kept
 * decimal digit read one by one. toChineseYuan turns fen into yuan and adds "元". toChineseInteger
 * splits the value into 亿, 万 and a last group of four digits. It emits a digit and a unit for each
 * place, then collapses runs of zeros and trims leading and trailing zeros.
 */
package com.sankuai.ng.commonutils;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public final class NumToCNUtils {
    private static final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("#.##");
    private static String[] UNITS = {"", "十", "百", "千", "万", "亿"};
    private static String[] DIGITS = {"零", "一", "二", "三", "四", "五", "六", "七", "八", "九"};

    /**
     * 算法（数字转汉字）
     * eg: 12306 --> 一万二千三百零六
     *
     * @param number 非负整数
     * @return str
     */
    private static String toChineseInteger(double number) {
        String chineseStr = "";
        // 拆分成“亿万元”三部分
        long integer = new BigDecimal(number).setScale(2, BigDecimal.ROUND_HALF_UP).longValue();
        int yi = (int) (integer / 100000000);
        int rest = (int) (integer - (yi * 100000000L));
        int wan = rest / 10000;
        int yuan = rest - wan * 10000;

        // 特殊处理0
        if (integer == 0) {
            return DIGITS[0];
        }

        // 处理“亿”部分
        if (yi != 0) {
            // The 亿 count is spelled recursively, so groups above 亿 reuse the same rules.
            chineseStr = toChineseInteger(yi) + "亿";
        }

        // 处理“万”部分
        if (wan != 0) {
            // Trace for 12306: wan is 1 and yuan is 2306. This loop builds "零零零一", the collapse
            // gives "零一", and then "万" is added. The yuan loop adds "二千三百零六", and the leading zero
            // is cut at the end, giving "一万二千三百零六".
            for (int i = 3; i >= 0; i--) {
                // 每个单元最多有4位数，从千位开始处理
                int digit = wan / (int) Math.pow(10, i);
                if (digit == 0) {
                    // 百位数上为零时不用加单位，但要加数字
                    chineseStr += DIGITS[digit];
                } else {
                    chineseStr += DIGITS[digit] + UNITS[i];
                }
                // 计算剩下的数
                wan = wan - digit * (int) Math.pow(10, i);
            }
            // 去除多余的零
            while (chineseStr.contains("零零")) {
                chineseStr = chineseStr.replaceAll("零零", "零");
            }
            // 去除单元的结尾的零
            if (chineseStr.endsWith("零")) {
                chineseStr = chineseStr.substring(0, chineseStr.length() - 1);
            }
            chineseStr += "万";
        }

        // 处理"元"部分
        if (yuan != 0) {
            for (int i = 3; i >= 0; i--) {
                int digit = yuan / (int) Math.pow(10, i);
                // 百位数上为零时不用加单位，但要加数字
                if (digit == 0) {
                    chineseStr += DIGITS[digit];
                } else {
                    chineseStr += DIGITS[digit] + UNITS[i];
                }
                yuan = yuan - digit * (int) Math.pow(10, i);
            }
            // 去除多余的零
            while (chineseStr.contains("零零")) {
                chineseStr = chineseStr.replaceAll("零零", "零");
            }
            if (chineseStr.endsWith("零")) {
                chineseStr = chineseStr.substring(0, chineseStr.length() - 1);
            }
        }

        if (chineseStr.startsWith("零")) {
            chineseStr = chineseStr.substring(1, chineseStr.length());
        }
        // A leading "一十" is shortened, so 10 comes out as "十" and 100005 as "十万零五".
        if (chineseStr.startsWith("一十")) {// 处理10-20
            chineseStr = chineseStr.substring(1, chineseStr.length());
        }
        return chineseStr;
    }

    /**
     * 算法（数字转汉字）
     * eg: 0.21 --> 二一
     *
     * @param number 浮点数
     * @return str
     */
    private static String toChineseDecimals(double number) {
        // DecimalFormat is cloned on each call because its instances are not synchronized. "#.##"
        // keeps at most two decimals and drops trailing zeros, so 0.50 formats as "0.5" and yields
        // "五".
        String[] parts = ((DecimalFormat) DECIMAL_FORMAT.clone()).format(number).split("\\.");
        if (parts.length == 2) {
            // 若存在小数
            String decimals = parts[1];
            // 处理"角"
            StringBuilder sb = new StringBuilder();
            for (char c : decimals.toCharArray()) {
                sb.append(DIGITS[Character.getNumericValue(c)]);
            }
            return sb.toString();
        } else {
            // 不存在小数
            return "";
        }
    }

    public static String toChineseAmount(double number) {
        String integerStr = toChineseInteger(number);
        String decimalsStr = toChineseDecimals(number);
        if (StringUtils.isEmpty(decimalsStr)) {
            return integerStr;
        } else {
            return integerStr + "点" + decimalsStr;
        }
    }

    /**
     * 分转为中文金额（元）
     *
     * @param fen 单位：分
     * @return str
     */
    public static String toChineseYuan(long fen) {
        // For example, 1250 fen is 12.5, which is spelled "十二点五元".
        return toChineseAmount((double) fen / 100) + "元";
    }

    private NumToCNUtils() {
    }
}
