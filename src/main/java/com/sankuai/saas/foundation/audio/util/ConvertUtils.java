/*
 * Maps an AudioManager ringer mode to silent or not: anything other than RINGER_MODE_NORMAL,
 * including vibrate, counts as silent.
 */
package com.sankuai.saas.foundation.audio.util;

import android.media.AudioManager;

public final class ConvertUtils {

    private ConvertUtils() {
        throw new IllegalStateException("shouldn't init instance");
    }

    public static boolean isSilent(int mode) {
        return mode != AudioManager.RINGER_MODE_NORMAL;
    }
}
