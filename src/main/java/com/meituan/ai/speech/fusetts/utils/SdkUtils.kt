package com.meituan.ai.speech.fusetts.utils

import android.os.Build

/**
 * What the running Android version offers the SDK's players.
 */
object SdkUtils {
    /**
     * MediaPlayer reads a MediaDataSource from API level 23 on.
     */
    fun supportsMediaDataSource(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
    }
}
