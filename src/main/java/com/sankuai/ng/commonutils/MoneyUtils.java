package com.sankuai.ng.commonutils;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * 金钱数值转换工具
 */
public final class MoneyUtils {

    /**
     * 人民币符号
     */
    public static final String CURRENCY_SYMBOL = "￥";
    public static final String NEGATIVE_SIGN = "-";
    public static final String DECIMAL_POINT = ".";

    private MoneyUtils() {
    }


    /**
     * @param fen 金额，单位分
     * @return 格式化
     * 格式化分到元，带￥符号
     */
    public static String formatYuan(long fen) {
        // Trailing zero digits after the point are dropped. Examples: 1200 gives "￥12", 1230 gives
        // "￥12.3", 1205 gives "￥12.05", and -100 gives "-￥1".
        if (fen == 0) {
            return "￥0";
        }
        boolean negative = (fen < 0);
        fen = Math.abs(fen);

        final long yuan = fen / 100;
        final long yi = fen % 100;
        final long jiao = yi / 10;
        // 分
        final long fen1 = fen % 10;

        StringBuilder sb = new StringBuilder(10);
        if (negative) {
            sb.append(NEGATIVE_SIGN);
        }
        if (jiao == 0 && fen1 == 0) {
            return sb
                    .append(CURRENCY_SYMBOL)
                    .append(yuan).toString();
        } else if (fen1 == 0) {
            return sb
                    .append(CURRENCY_SYMBOL)
                    .append(yuan).append(DECIMAL_POINT).append(jiao).toString();
        } else {
            return sb
                    .append(CURRENCY_SYMBOL)
                    .append(yuan).append(DECIMAL_POINT).append(jiao).append(fen1).toString();
        }
    }

    public static long doubleToCents(double yuan) {
        // Going through Double.toString keeps the short decimal form. For example, 0.1 becomes
        // "0.1" rather than the exact binary expansion new BigDecimal(0.1) would give.
        return toCents(Double.toString(yuan));
    }

    public static long floatToCents(float yuan) {
        return toCents(Float.toString(yuan));
    }

    /**
     * toCents - This method takes a String input representing a dollar amount
     * and converts it to an equivalent integer amount in cents, where the last 2 digits
     * represent cents. This is often useful when dealing with API's that require money
     * amounts to be expressed as an integer value in cents.
     * use HALF_UP
     *
     * @param yuan a numeric String amount, with or without a decimal point
     * @return the long amount converted to cents
     */
    public static long toCents(String yuan) {
        long cents;
        try {
            // Rounds half up to whole cents. Example: "12.345" gives 1234.5, which becomes 1235.
            // Exponent forms such as "1.0E10" also parse.
            cents = new BigDecimal(yuan)
                    .multiply(new BigDecimal("100"))
                    .setScale(0, BigDecimal.ROUND_HALF_UP)
                    .longValue();
        } catch (NumberFormatException e) {
            // Only NumberFormatException maps to 0.
            cents = 0;
        }
        return cents;
    }

    /**
     * 返回形如 1.2 的字符串
     *
     * @param fen 金额
     * @return str
     */
    public static String formatDecimal(long fen) {
        // Uses the default locale's decimal separator and drops trailing zeros. Examples: 120
        // gives "1.2", 100 gives "1", 123 gives "1.23".
        NumberFormat numberFormat = NumberFormat.getInstance();
        numberFormat.setMaximumFractionDigits(2);
        numberFormat.setGroupingUsed(false);
        return numberFormat.format((double) fen / 100);
    }

    /**
     * @param fen 金额
     * @return 金额数据，如 -1.2;+1.2;1.2
     */
    public static String formatSignedDecimal(long fen) {
        StringBuilder builder = new StringBuilder(5);

        if (fen == 0) {
            builder.append("");
        } else if (fen > 0) {
            builder.append(NEGATIVE_SIGN);
        } else {
            builder.append("+");
        }

        builder.append(formatDecimal(Math.abs(fen)));

        return builder.toString();
    }

    /**
     * formatNullableYuan - This method takes a Long input representing an amount in fen
     * and converts it to string representing a yuan amount.
     *
     * @param yuan null as 0, long to string
     * @return the formatted amount
     */
    public static String formatNullableYuan(Long yuan) {
        // A null amount formats the same as 0.
        return yuan == null ? "￥0" : formatYuan(yuan);
    }

    /**
     * formatSignedYuan - This method takes a long input representing an amount in fen
     * and converts it to string representing a yuan amount with sign.
     *
     * @param yuan long to string
     * @return the formatted amount with sign
     */
    public static String formatSignedYuan(long yuan) {
        StringBuilder builder = new StringBuilder();
        if (yuan == 0) {
            builder.append("");
        } else if (yuan > 0) {
            builder.append(NEGATIVE_SIGN);
        } else {
            builder.append("+");
        }
        builder.append(MoneyUtils.formatNullableYuan(Math.abs(yuan)));
        return builder.toString();
    }

    /**
     * 使用中国区域的格式化返回货币。
     *
     * @param fen 金额
     * @return str
     */
    public static String formatCurrency(long fen) {
        return NumberFormat.getCurrencyInstance(Locale.CHINA).format((double) fen / 100);
    }

    /**
     * formatCurrencyNoSymbol - This method provides a locale-sensitive means of
     * formatting an amount as a currency for Locale.CHINA, without the currency
     * symbol.
     *
     * @param fen number value
     * @return the amount as a currency String without symbol
     */
    public static String formatCurrencyNoSymbol(long fen) {
        String currency = formatCurrency(fen);
        // The symbol is looked up again from the Locale.CHINA currency, not taken from
        // CURRENCY_SYMBOL, so only that formatter's own symbol is stripped.
        String currencySymbol = NumberFormat.getCurrencyInstance(Locale.CHINA).getCurrency().getSymbol(Locale.CHINA);
        return currency.replace(currencySymbol, "");
    }

    /**
     * isValidAmount - This method is validate the input amount format.
     *
     * @param amount defined the amount in input area.
     * @return false: invalid, true: valid
     */
    public static boolean isValidAmount(String amount) {
        // Null or empty counts as valid, so a cleared field passes.
        if (amount == null || "".equals(amount)) {
            return true;
        } else {
            // 限制最多输入两位小数
            return amount.matches("(^[1-9]\\d*[.]?[0-9]{0,2})|(^0[.][0-9]{0,2})|(\\d)|(^[1-9]\\d+)");
        }
    }

    /**
     * multiplyToCents - 单位相乘，四舍五入
     *
     * @param price    单价  单位：分
     * @param quantity 数量
     * @return 单位：分
     */
    public static long multiplyToCents(BigDecimal price, long quantity) {
        if (price == null || quantity == 0) {
            return 0;
        }
        // Example: price 12.5 fen × 3 = 37.5, which rounds to 38.
        return price.multiply(new BigDecimal(quantity))
                .setScale(0, BigDecimal.ROUND_HALF_UP).longValue();
    }

    /**
     * 单位相乘，四舍五入
     *
     * @param price    单位：分
     * @param quantity 数量
     * @return 单位：分
     */
    public static long multiplyToCentsHalfUp(BigDecimal price, long quantity) {
        if (price == null || quantity == 0) {
            return 0;
        }
        return price.multiply(new BigDecimal(quantity))
                .setScale(0, BigDecimal.ROUND_HALF_UP).longValue();
    }

    /**
     * parseYuanToFen:元转分
     *
     * @param amount 金额，单位 元。
     * @return 金额，单位 分
     */
    public static long parseYuanToFen(String amount) {
        if (StringUtils.isEmpty(amount)) {
            return 0L;
        }
        // Example: "￥12.5" gives 1250.
        return toCents(amount.contains(CURRENCY_SYMBOL) ? amount.replace(CURRENCY_SYMBOL, "") : amount);
    }
}
