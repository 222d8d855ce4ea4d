/*
 * Two integer type codes, 1 for primary and 2 for secondary.
 */
package com.meituan.ai.speech.embedtts.constant;

public class TTSConstants {

    public static final int TYPE_PRIMARY = 1;

    public static final int TYPE_SECONDARY = 2;
}
