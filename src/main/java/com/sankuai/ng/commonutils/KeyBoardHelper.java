/*
 * Edits and checks numeric text typed on a keypad, one character at a time. Empty text is read as
 * "0", and appendInput and deleteLastChar never return empty text. The limit checks parse the text
 * through the safe parsers, which turn unparseable text into 0.
 */
package com.sankuai.ng.commonutils;

/**
 * 键盘输入辅助工具类
 *
 */
public final class KeyBoardHelper {
    private KeyBoardHelper() {
    }

    /**
     * 删除最后一个字符并返回剩余字符,至少保留一个字符
     *
     * @param curText 当前值
     * @return 返回剩余内容
     */
    public static String deleteLastChar(String curText) {
        // 输入前内容为空或者只有1个字符时以0代替
        curText = StringUtils.isEmpty(curText) ? "0" : curText;
        // 删除后字符串至少保留为1个字符
        return curText.length() > 1 ? curText.substring(0, curText.length() - 1) : "0";
    }

    /**
     * 判断一个数是否是一个值的整数倍
     *
     * @param curText 当前输入
     * @param base    值
     * @return 是整数倍返回true,否则false
     */
    public static boolean isMultiple(String curText, double base, double dividend) {
        // The text is read as an int, so decimal text such as "1.5" becomes 0. For "25" with base
        // 5 and dividend 10, (25 - 5) % 10 = 0, so the result is true.
        int value = KeyBoardHelper.parseIntSafe(curText);
        double remainder = (value - base) % dividend;
        return Double.compare(remainder, 0) == 0;
    }

    /**
     * 添加输入值，如果原本输入为0的话替换而不是累加
     *
     * @param curText 当前输入值
     * @param input   新输入的值
     * @return 拼接后的结果
     */
    public static String appendInput(String curText, String input) {
        // 前内容为空时以0代替
        curText = StringUtils.isEmpty(curText) ? "0" : curText;

        // 原本是空时直接替换
        if ("0".equals(curText)) {
            // A leading decimal point keeps the zero: "0" plus "." gives "0.", while "0" plus "5"
            // gives "5".
            if (".".equals(input)) {
                return curText + input;
            }
            return input;
        }

        // 已经包含小数点的情况下不再接收小数点
        if (curText.contains(".") && ".".equals(input)) {
            // A second point is dropped, so "1.2" plus "." stays "1.2".
            return curText;
        }

        // 否则正常拼接
        return curText + input;
    }

    /**
     * 判断当前输入值是否符合最大输入限制
     *
     * @param curText    当前数据源的值
     * @param limitValue 限制的最大值
     * @return 符合返回true,否则返回false
     */
    public static boolean isLessOrEqual(String curText, double limitValue) {
        // 输入空时以0代替
        curText = StringUtils.isEmpty(curText) ? "0" : curText;

        double money = KeyBoardHelper.parseDoubleSafe(curText);

        return money <= limitValue;
    }

    /**
     * 判断当前输入值是否符合最大输入限制
     *
     * @param curText    当前数据源的值
     * @param limitValue 限制的最大值,新的值符合返回true,否则返回false
     */
    public static boolean isAppendedLessOrEqual(String curText, String appendText, double limitValue) {
        // 输入空时以0代替
        curText = StringUtils.isEmpty(curText) ? "0" : curText;

        // The check is made on the text as it would be after appending, so "12" plus "3" is
        // compared as 123.
        curText = curText + appendText;

        double money = KeyBoardHelper.parseDoubleSafe(curText);

        return money <= limitValue;
    }

    /**
     * 判断当前输入值是否大于等于最小输入限制
     *
     * @param curText    当前数据源的值
     * @param limitValue 限制的最小值,新的值符合返回true,否则返回false
     */
    public static boolean isGreaterOrEqual(String curText, double limitValue) {
        // 输入空时以0代替
        curText = StringUtils.isEmpty(curText) ? "0" : curText;

        double money = KeyBoardHelper.parseDoubleSafe(curText);

        return money >= limitValue;
    }

    /**
     * Text without a point always passes. Otherwise the index of the point plus decimalPlace must
     * reach the last index of the appended text. For "1.2" plus "3" with 2 places, 1 + 2 >= 3 is
     * true; for "1.23" plus "4", 3 >= 4 is false.
     */
    public static boolean isWithinDecimalPlaces(String curText, String input, int decimalPlace) {
        // 输入前内容为空时以0代替
        curText = StringUtils.isEmpty(curText) ? "0" : curText;
        // 已经包含小数点的情况下比较小数点位数
        return !curText.contains(".") || curText.indexOf(".") + decimalPlace >= (curText + input).length() - 1;
    }

    public static double parseDoubleSafe(String value) {
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Returns 0 for text that is not a plain int, such as "12.5", values beyond int range and
     * null, since Integer.parseInt reports all of these with NumberFormatException.
     */
    public static int parseIntSafe(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

}
