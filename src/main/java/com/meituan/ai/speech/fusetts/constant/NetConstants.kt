/*
 * Gathers the network strings the SDK uses to build requests: a base URL, two host roots, endpoint
 * paths, query keys, header names, MIME values and HTTP methods.
 */
package com.meituan.ai.speech.fusetts.constant

import kotlin.jvm.JvmField

/**
 * 网络相关常量集合
 */
internal object NetConstants {
    /**
     * 在线环境
     */
    @JvmField
    var baseUrl = "https://speech.provider.example"

    /**
     * productionHost starts out equal to baseUrl, but baseUrl is a var and can be pointed at
     * testHost or another root at runtime, while both hosts stay fixed.
     */
    const val productionHost = "https://speech.provider.example"
    const val testHost = "http://speechplatform.ai.test.provider.example"

    // API Path
    const val ttsStreamPath = "/tts/v1/stream"
    const val proxyStreamPath = "/tts/v1/proxy/stream"
    const val promptSynthesisPath = "/tts/v1/promptsynthesis"
    const val synthesisPath = "/tts/v1/synthesis"

    // Query parameter
    const val tokenKey = "token"
    const val sessionIdKey = "session_id"
    const val voiceNameKey = "voice_name"
    const val languageKey = "language"
    const val speedKey = "speed"
    const val volumeKey = "volume"
    const val sampleRateKey = "sample_rate"
    const val textKey = "text"
    const val streamCodecKey = "stream_codec"
    const val audioFormatKey = "audio_format"
    const val featureKey = "feature"
    const val uuidKey = "uuid"

    // Header names
    const val deviceIdHeader = "DeviceId"
    const val sessionIdHeader = "SessionId"
    /**
     * Differs from sessionIdHeader only in letter case; HTTP header names are case-insensitive, so
     * the two name the same field.
     */
    const val sessionIdAltHeader = "SessionID"
    const val dateHeader = "Date"
    const val tokenHeader = "Token"
    const val authorizationHeader = "Authorization"
    const val speechSdkVersionHeader = "Speech_SDK_Version"
    const val setHeader = "Set"

    const val contentTypeHeader = "Content-Type"
    const val requestTimeHeader = "Request-Time"

    // MIME types
    const val audioMimePrefix = "audio/"
    const val jsonMediaType = "application/json"

    // Method
    const val postMethod = "POST"
    const val getMethod = "GET"
}
