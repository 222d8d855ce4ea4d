/*
 * Defines statistics key names, each built at compile time as the prefix, an underscore and a
 * field name, so rtf becomes "embed_tts_rtf".
 */
package com.meituan.ai.speech.embedtts.statis

class StatConstants {
    companion object {
        const val prefix = "embed_tts"
        const val sdkVersion = "${prefix}_sdk_version"
        /**
         * The key text is "embed_tts_speeker", so anything matching reported keys must use that
         * exact spelling.
         */
        const val speaker = "${prefix}_speeker"
        const val speed = "${prefix}_speed"
        const val volume = "${prefix}_volume"
        const val pitch = "${prefix}_pitch"
        const val text = "${prefix}_text"
        const val audioLength = "${prefix}_audio_length"
        const val succeed = "${prefix}_succeed"
        const val appKey = "${prefix}_app_key"
        const val secretKey = "${prefix}_secret_key"
        const val sdkErrorCode = "${prefix}_sdk_error_code"
        const val sdkErrorMsg = "${prefix}_sdk_error_msg"
        const val engineVersion = "${prefix}_engine_version"
        const val headTime = "${prefix}_head_time"
        const val rtf = "${prefix}_rtf"
        const val engineErrorCode = "${prefix}_engine_error_code"
        const val engineErrorMsg = "${prefix}_engine_error_msg"
    }
}
