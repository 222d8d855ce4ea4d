/*
 * Keeps at most one VoiceCache for loading and one PlayVoiceCache for playback, creating each on
 * demand and forwarding reads to it. Reads return -2 whenever the needed cache is absent.
 */
package com.meituan.ai.speech.embedtts.cache.impl

import com.meituan.ai.speech.embedtts.TTSTask
import com.meituan.ai.speech.embedtts.cache.IVoiceCacheManager
import com.meituan.ai.speech.embedtts.cache.IVoiceCacheManagerCallback

class VoiceCacheManager : IVoiceCacheManager {
    override fun readSegment(segmentId: String, buffer: ByteArray): Int {
        return voiceCache?.readSegment(segmentId, buffer) ?: -2
    }

    override fun writeSegment(segmentId: String, buffer: ByteArray): Int {
        // Fills buffer from the play cache's readSegment.
        return playCache?.readSegment(segmentId, buffer) ?: -2
    }

    override fun stop() {
        playCache?.destroy()
        playCache = null
    }

    override fun isReady(): Boolean {
        // Locks the play cache and asks isActive; returns false when there is no play cache.
        return playCache?.run {
            synchronized(this) {
                playCache?.isActive() ?: false
            }
        } ?: false
    }

    override fun addTask(task: TTSTask) {
        // Each call makes a new PlayVoiceCache, replacing the stored reference.
        playCache = PlayVoiceCache()
        playCache!!.callback = callback
        playCache!!.prepareTask(task)
    }

    override fun loadTask(task: TTSTask) {
        // The VoiceCache is created once and reused for later tasks until destroy.
        if (voiceCache == null) {
            voiceCache = VoiceCache()
            voiceCache!!.callback = callback
        }
        voiceCache!!.prepareTask(task)
    }

    override fun destroy() {
        voiceCache?.destroy()
        voiceCache = null
    }

    /**
     * Caches copy the callback when they are created, so calling this afterwards does not reach
     * caches that already exist.
     */
    override fun setCallback(callback: IVoiceCacheManagerCallback) {
        this.callback = callback
    }

    private var voiceCache: VoiceCache? = null
    private var playCache: PlayVoiceCache? = null
    private var callback: IVoiceCacheManagerCallback? = null
}
