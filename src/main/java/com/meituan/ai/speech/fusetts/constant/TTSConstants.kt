/*
 * Holds the SDK name string and an initialize hook whose body is empty.
 */
package com.meituan.ai.speech.fusetts.constant

import kotlin.jvm.JvmStatic

/**
 * TTS静态库常量
 */
object TTSConstants {
    @JvmStatic
    var sdkName = "ai_speech_sdk_fusetts"

    @JvmStatic
    fun initialize() {
    }
}
