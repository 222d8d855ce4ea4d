/*
 * Validates synthesis input before it is used and returns 0 on success or a negative error code:
 * text must not be blank and may be at most 600 characters, and a voice name must not be empty.
 */
package com.meituan.ai.speech.fusetts.synthesis.helper

import android.text.TextUtils
import com.meituan.ai.speech.fusetts.log.LocalLogger

internal object ConfigHelper {
    const val ERROR_EMPTY_TEXT = -1 //待合成文本为空
    const val MAX_SYN_TEXT_LENGTH = 600
    const val ERROR_TEXT_TOO_LONG = -2
    const val ERROR_EMPTY_VOICE_NAME = -13 //音色名为空
    const val ERROR_UNKNOWN_VOICE = -14

    fun checkSynText(synText: String): Int {
        // Whitespace-only text such as "   " trims to empty and is rejected like empty text.
        if (TextUtils.isEmpty(synText) || TextUtils.isEmpty(synText.trim())) {
            return ERROR_EMPTY_TEXT
        }
        // This is String.length, a character count, so 600 Chinese characters pass and 601 return
        // ERROR_TEXT_TOO_LONG.
        val textByteLength: Int = synText.length
        LocalLogger.debug(
            "ConfigHelper",
            "checkSynText.length=${synText.length}， textByteLength=$textByteLength"
        )
        if (textByteLength > MAX_SYN_TEXT_LENGTH) {
            return ERROR_TEXT_TOO_LONG
        }
        return 0
    }

    fun checkVoiceName(voiceName: String): Int {
        return if (TextUtils.isEmpty(voiceName)) {
            ERROR_EMPTY_VOICE_NAME
        } else {
            0
        }
    }
}
