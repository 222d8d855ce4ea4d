/*
 * Builds the streaming synthesis URL by appending "/tts/v1/stream" to NetConstants.baseUrl and
 * copying six named entries from the map as query parameters, in a fixed order; any other map
 * entries are ignored.
 */
package com.meituan.ai.speech.fusetts.net.tts

import android.net.Uri
import com.meituan.ai.speech.fusetts.constant.NetConstants

/**
 * description： URI Utils
 */
object TTSUri {
    fun buildStreamUri(mapParams: Map<String, String>): Uri {
        val builder = Uri.parse(NetConstants.baseUrl + "/tts/v1/stream")
            .buildUpon()
        builder.appendQueryParameter("voice_name", mapParams["voice_name"])
        builder.appendQueryParameter("speed", mapParams["speed"])
        builder.appendQueryParameter("volume", mapParams["volume"])
        builder.appendQueryParameter("sample_rate", mapParams["sample_rate"])
        builder.appendQueryParameter("text", mapParams["text"])
        builder.appendQueryParameter("stream_codec", mapParams["stream_codec"])
        return builder.build()
    }
}
