/*
 * Receives synthesis start, finished audio data, and errors for one synthesis config, so the audio
 * can be saved to the cache.
 */
package com.meituan.ai.speech.fusetts.cache

import com.meituan.ai.speech.fusetts.synthesis.TTSActualSynConfig

interface CacheInfoSaveCallback {
    /**
     * 合成开始
     */
    fun onBegin(actualSynConfig: TTSActualSynConfig)
    /**
     * 数据返回
     */
    fun onDataReady(actualSynConfig: TTSActualSynConfig, data: ByteArray)
    /**
     * 错误回调
     */
    fun onError(actualSynConfig: TTSActualSynConfig, code: Int, message: String)
}
