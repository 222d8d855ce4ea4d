package com.sankuai.common.utils;

import java.text.DecimalFormat;

public class StringUtils {

    private StringUtils() {
    }

    /**
     * At most two decimal places, without trailing zeros: 19.99 gives "19.99", 20.0 gives "20".
     */
    public static String formatFloat(float value) {
        return new DecimalFormat("0.##").format(value);
    }
}
