/*
 * Holds the synthesis settings that identify one cached audio result and turns them into a single
 * key string. The constructor copies text, speaker, speed, volume, format and sample rate from the
 * config, and the two version strings from its arguments, so a different speaker resource or SDK
 * version gives a different key for the same text.
 */
package com.meituan.ai.speech.fusetts.cache

import com.meituan.ai.speech.fusetts.synthesis.TTSActualSynConfig

class CacheInfo(config: TTSActualSynConfig, voiceResourceVersion: String, sdkVersion: String) {
    var text: String = ""
    var voiceName: String = ""
    var speed = 0
    var volume = 0
    var audioFormat: String = ""
    var sampleRate = 0
    var sdkVersion: String = ""
    var voiceResourceVersion: String = ""

    override fun toString(): String {
        return "CacheInfo [text=$text, voiceName=$voiceName, speed=$speed, volume=$volume, audioFormat=$audioFormat, sampleRate=$sampleRate, sdkVersion=$sdkVersion, voiceResourceVersion=$voiceResourceVersion]"
    }

    init {
        text = config.text
        voiceName = config.speaker
        speed = config.speed
        volume = config.volume
        audioFormat = config.audioFormat
        sampleRate = config.sampleRate
        this.voiceResourceVersion = voiceResourceVersion
        this.sdkVersion = sdkVersion
    }

    /**
     * Joins every field with underscores after a fixed prefix; for example text "hi", voice "v",
     * speed 50, volume 50, format "pcm", rate 16000 and versions "r1" and "s1" give
     * "android_tts_cache_hi_v_50_50_pcm_16000_r1_s1".
     */
    fun buildCacheFileName(): String {
        val stringBuffer = StringBuilder()
        stringBuffer.append("android_tts_cache_").append(text).append("_").append(voiceName).append("_").append(speed)
            .append("_").append(volume).append("_").append(audioFormat).append("_").append(sampleRate).append("_")
            .append(voiceResourceVersion).append("_").append(sdkVersion)
        return stringBuffer.toString()
    }
}
