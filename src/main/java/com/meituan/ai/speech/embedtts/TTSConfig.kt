/*
 * Holds the synthesis settings. voiceName, speed and volume are checked in their setters and throw
 * RuntimeException on bad input. sampleRate, bits, cacheTime and isStream accept any value, and
 * textFormat and outputAudioFormat are fixed.
 */
package com.meituan.ai.speech.embedtts

import androidx.annotation.Keep
import com.meituan.ai.speech.embedtts.constant.TTSSettings
import java.util.Arrays

/**
 * @Description 合成配置
 */
@Keep
class TTSConfig() {

    var voiceName: String = "xiaoqi"
        set(value) {
            // The check is delegated to TTSSettings. A rejected name leaves the previous value in
            // place, and the exception message lists every allowed name.
            if (!TTSSettings.checkVoiceNameValid(value)) {
                throw RuntimeException("只支持限定的发音人:" + Arrays.toString(TTSSettings.supportVoiceNameList()))
            }
            field = value
        }

    var speed: Int = 50
        set(value) {
            // Both bounds are inclusive, so 0 and 100 are accepted and 101 throws.
            if (value < 0 || value > 100) {
                throw RuntimeException("语速取值范围在0-100")
            }
            field = value
        }

    var volume: Int = 50
        set(value) {
            if (value < 0 || value > 100) {
                throw RuntimeException("音量取值范围在0-100")
            }
            field = value
        }

    var sampleRate: Int = 16000

    var bits: Int = 16

    val textFormat: String = "text"

    val outputAudioFormat: String = "pcm"

    var cacheTime: Int = 500

    var isStream: Boolean = true

    /**
     * cacheTime and isStream are left out of this summary.
     */
    override fun toString(): String {
        return """
            -----------配置信息-------------------
            发音人=$voiceName
            语速=$speed
            音量=$volume
            采样率=$sampleRate
            位宽=$bits
            合成数据格式=$textFormat
            合成语音格式=$outputAudioFormat
            -----------END-------------------
        """.trimIndent()
    }

}
