/*
 * Holds two small sets of integer option codes, one for play mode and one for play data mode.
 */
package com.meituan.ai.speech.fusetts.constant

object SettingsConstants {
    internal object UsePlayMode {
        /**
         * These are plain vals rather than const, so they are read as properties.
         */
        val allwaysUseDataCache = 1
        val allwaysUseWavMode = 2
        val switchByDefaultMode = 3
    }

    internal object PlayDataMode {
        val playDataMode = 1
        val listenMode = 2
    }
}
