/*
 * Builds the query map and the header map for an online synthesis call. Both are read straight
 * from one actual synthesis config plus the SDK's environment info, with no network access or
 * state of their own.
 */
package com.meituan.ai.speech.fusetts.utils

import com.meituan.ai.speech.fusetts.config.EnvironmentInfo
import com.meituan.ai.speech.fusetts.constant.NetConstants
import com.meituan.ai.speech.fusetts.synthesis.TTSActualSynConfig

/**
 * Query parameters and headers of an online synthesis request, from the actual synthesis config.
 */
object HttpRequestUtils {

    fun getRequestParams(config: TTSActualSynConfig): Map<String, String> {
        // A LinkedHashMap keeps insertion order, so the parameters iterate in the order they are
        // set below.
        val params = LinkedHashMap<String, String>()
        params[NetConstants.tokenKey] = config.token
        params[NetConstants.sessionIdKey] = config.sessionId
        params[NetConstants.voiceNameKey] = config.speaker
        params[NetConstants.languageKey] = config.language
        params[NetConstants.speedKey] = config.speed.toString()
        params[NetConstants.volumeKey] = config.volume.toString()
        params[NetConstants.sampleRateKey] = config.sampleRate.toString()
        params[NetConstants.audioFormatKey] = config.audioFormat
        params[NetConstants.textKey] = config.text
        // The same uuid also goes out as the device id header.
        params[NetConstants.uuidKey] = EnvironmentInfo.uuid
        // The feature parameter is added only for a non-null, non-empty custom voice; null or ""
        // leaves the key out entirely.
        config.customVoice?.let {
            if (it.isNotEmpty()) {
                params[NetConstants.featureKey] = it
            }
        }
        return params
    }

    /**
     * The request time header carries the send time in milliseconds, from which the response's
     * wait is measured.
     */
    fun getRequestHeaders(isPost: Boolean, path: String, config: TTSActualSynConfig): Map<String, String> {
        val headers = LinkedHashMap<String, String>()
        headers[NetConstants.deviceIdHeader] = EnvironmentInfo.uuid
        headers[NetConstants.sessionIdHeader] = config.sessionId
        headers[NetConstants.tokenHeader] = config.token
        headers[NetConstants.speechSdkVersionHeader] = EnvironmentInfo.sdkVersionName
        // The time is stamped when the map is built, so any delay before the actual send counts
        // toward the measured wait.
        headers[NetConstants.requestTimeHeader] = System.currentTimeMillis().toString()
        return headers
    }
}
