/*
 * Checks the format of a voice name and looks up a voice's resource version through
 * DDDResourceManager.
 */
package com.meituan.ai.speech.fusetts.synthesis.helper

import com.meituan.ai.speech.fusetts.embed.dddresource.DDDResourceManager
import java.util.regex.Pattern

object VoiceNameHelper{
    private var VOICE_NAME_PATTERN = "^[_a-z0-9]+$"

    fun isValidVoiceName(voiceName: String): Boolean {
        // Only lowercase letters, digits and underscores are accepted, with at least one
        // character: "voice_01" matches, while "Voice" and "" do not.
        val pattern = Pattern.compile(VOICE_NAME_PATTERN)
        return pattern.matcher(voiceName).matches()

    }

    fun getVoiceVersion(voiceName: String): String {
        var voiceVersion = "noVersion"
        // An unknown voice yields "noVersion", but a known voice with a null version yields an
        // empty string.
        if (DDDResourceManager.isVoiceNameExist(voiceName)) {
            voiceVersion = DDDResourceManager.getVoiceVersion(voiceName) ?: ""
        }
        return voiceVersion
    }
}
