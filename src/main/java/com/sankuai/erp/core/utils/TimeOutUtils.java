/*
 * Returns 8000 plus 24 for each emoticon, with negatives taken as zero; 10 emoticons give 8240.
 */
package com.sankuai.erp.core.utils;

public class TimeOutUtils {
    /**
     * 基础超时
     */
    private static final int BASE_TIMEOUT = 8000;

    public static int getTimeout(int emoticonSize) {
        return BASE_TIMEOUT + 2 * 12 * Math.max(emoticonSize, 0);
    }
}
