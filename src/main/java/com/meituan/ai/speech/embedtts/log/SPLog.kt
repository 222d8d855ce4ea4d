/*
 * Gates Android logging by one shared mutable level: debug output needs level 3, errors need any
 * level above 0, and warnings need level 2 or higher.
 */
package com.meituan.ai.speech.embedtts.log

import android.util.Log
import androidx.annotation.Keep

/**
 * Android log class.
 */
@Keep
object SPLog {
    const val LOG_BASE = ""
    const val LEVEL_NONE = 0
    const val LEVEL_ERROR = 1
    const val LEVEL_WARN = 2
    const val LEVEL_DEBUG = 3
    var currentLevel = LEVEL_NONE
    fun d(tag: String, content: String) {
        if (currentLevel == LEVEL_DEBUG) {
            Log.d("[$tag]", content)
        }
    }

    fun e(tag: String, content: String) {
        if (currentLevel > LEVEL_NONE) {
            Log.e("[$tag]", content)
        }
    }

    fun setLogLevel(level: Int) {
        // Any value outside 0 to 3 falls back to 0, which turns off all output.
        currentLevel = if (level > LEVEL_DEBUG || level < LEVEL_NONE) {
            LEVEL_NONE
        } else {
            level
        }
    }

    fun w(tag: String, content: String) {
        if (currentLevel > LEVEL_ERROR) {
            Log.w("[$tag]", content)
        }
    }
}
