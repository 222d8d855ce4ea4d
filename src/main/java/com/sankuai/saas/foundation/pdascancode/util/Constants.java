/*
 * Holds shared constants: a scene tag plus delay buffer and timeout values for a single scan.
 */
package com.sankuai.saas.foundation.pdascancode.util;

public class Constants {

    public static final String SCENE = "pdascan";
    public static final long DELAY_BUFFER_4_SINGLE_SCAN = 100;
    public static final long TIMEOUT_MILLIS_4_SINGLE_SCAN = 5000;

}
