/*
 * Declares integer code-format constants whose values equal the numbers in their names; the class
 * holds no state or logic.
 */
package com.meituan.android.edfu.mbar.util;

public class CodeFormat {

    /**
     * The values overlap as bits (3 equals 1 | 2), so each names a single format and they cannot
     * be combined into a mask.
     */
    public final static int CODE_FORMAT_128 = 128;
    public final static int CODE_FORMAT_10 = 10;
    public final static int CODE_FORMAT_13 = 13;
    public final static int CODE_FORMAT_9 = 9;
    public final static int CODE_FORMAT_39 = 39;
    public final static int CODE_FORMAT_3 = 3;
    public final static int CODE_FORMAT_2 = 2;
    public final static int CODE_FORMAT_1 = 1;
    public final static int CODE_FORMAT_0 = 0;
    public final static int CODE_FORMAT_12 = 12;
    public final static int CODE_FORMAT_8 = 8;
    public final static int CODE_FORMAT_25 = 25;
    public final static int CODE_FORMAT_64 = 64;
    public final static int CODE_FORMAT_93 = 93;
    public final static int CODE_FORMAT_38 = 38;
    public final static int CODE_FORMAT_57 = 57;

}
