/*
 * Sits between the task layer and the synthesis engine, holding one SynthesisManager and one
 * CacheInfoManager. init configures both from a TTSInitConfig, and the readiness and lifecycle
 * calls are forwarded to them. realStartSynthesis builds a VoiceDataSynthesisDispatcher for each
 * job. Depending on whether the job plays and on cacheEnabled, it attaches an in-memory buffer,
 * the file cache, a listener callback or a no-cache callback. It then stores the dispatcher on the
 * config and starts synthesis. pushAudioBuffer later reads audio back through that stored
 * dispatcher, and stopSynthesis stops the job and frees its buffer.
 */
package com.meituan.ai.speech.fusetts.data

import android.content.Context
import com.meituan.ai.speech.fusetts.cache.CacheInfoManager
import com.meituan.ai.speech.fusetts.config.TTSEmbedInitConfig
import com.meituan.ai.speech.fusetts.config.TTSInitConfig
import com.meituan.ai.speech.fusetts.log.LocalLogger
import com.meituan.ai.speech.fusetts.synthesis.SynthesisDataManager
import com.meituan.ai.speech.fusetts.synthesis.SynthesisDataManagerNoCache
import com.meituan.ai.speech.fusetts.synthesis.SynthesisManager
import com.meituan.ai.speech.fusetts.synthesis.TTSActualSynConfig
import com.meituan.ai.speech.fusetts.synthesis.VoiceDataSynthesisDispatcher
import com.meituan.ai.speech.fusetts.taskmanager.IPlaySynthesisVoiceCallback
import com.meituan.ai.speech.fusetts.taskmanager.ITaskSynthesisCallback

/**
 * 数据管理类
 */
class DataManager {
    private val tag = "DataManager"

    private val synthesisManager: SynthesisManager = SynthesisManager()
    private val cacheInfoManager: CacheInfoManager = CacheInfoManager()

    /**
     * Public and mutable; stopSynthesis resets it to null.
     */
    var currentConfig: TTSActualSynConfig? = null

    // 取消合成
    fun stopSynthesis(ttsActualSynConfig: TTSActualSynConfig?) {
        LocalLogger.infoWithConfig(tag, "stopSynthesis", ttsActualSynConfig)
        // 取消合成
        synthesisManager.stopSynthesis(ttsActualSynConfig)
        // 回收内存中的缓存数据
        if (ttsActualSynConfig != null && ttsActualSynConfig.dataListener is VoiceDataSynthesisDispatcher) {
            val dispatcher = ttsActualSynConfig.dataListener as VoiceDataSynthesisDispatcher
            if (dispatcher.dataListener != null && dispatcher.dataListener is SynthesisDataManager) {
                val manager = dispatcher.dataListener as SynthesisDataManager
                manager.clearCache()
            }
        }
        // 置空播放任务
        this.currentConfig = null
    }

    /**
     * Answers through canSynthesize, so it reports whether the synthesis manager can synthesize
     * this config, not the state of any player.
     */
    fun isPlayable(ttsActualSynConfig: TTSActualSynConfig?): Boolean {
        return synthesisManager.canSynthesize(ttsActualSynConfig)
    }

    // 本地合成准备情况
    fun isLocallyAvailable(ttsActualSynConfig: TTSActualSynConfig?): Boolean {
        return synthesisManager.checkSynthesizerReady(ttsActualSynConfig)
    }

    // 合成能力是否可用
    fun isSynthesisAvailable(ttsActualSynConfig: TTSActualSynConfig): Boolean {
        return synthesisManager.createSynthesizer(ttsActualSynConfig)
    }

    /**
     * Returns the list of bytes that getSynthesisCacheKey gives for the config.
     */
    fun getCacheData(actualSynConfig: TTSActualSynConfig): ArrayList<Byte> {
        return cacheInfoManager.getSynthesisCacheKey(actualSynConfig)
    }

    /**
     * Computed on every read from the synthesis manager, not stored.
     */
    val isEngineReady: Boolean
        get() = synthesisManager.isInitialized()

    fun release() {
        synthesisManager.release()
    }

    fun setDomain(domain: String) {
        synthesisManager.setDomain(domain)
    }

    fun setBlackList(blackList: List<String>) {
        synthesisManager.setBlackList(blackList)
    }

    /**
     * Sizes the cache from cacheMaxSize, then copies the offline voices, the languages and the
     * dynamic-loader flag into a TTSEmbedInitConfig for the engine.
     */
    fun init(context: Context, ttsInitConfig: TTSInitConfig) {
        // 初始化缓存
        cacheInfoManager.init(context, ttsInitConfig.cacheMaxSize)

        // 初始化合成器
        val ttsEmbedInitConfig = TTSEmbedInitConfig()
        ttsEmbedInitConfig.ttsEmbedInitVoiceName = ttsInitConfig.defaultOfflineVoiceName
        ttsEmbedInitConfig.ttsEmbedLoadVoiceNameList = ttsInitConfig.offlineVoiceNameList
        ttsEmbedInitConfig.isLoadLibraryByDynLoader = ttsInitConfig.shouldUseDyLoader
        ttsEmbedInitConfig.ttsEmbedDefaultLanguage = ttsInitConfig.defaultLanguage
        ttsEmbedInitConfig.ttsEmbedLoadLanguageList = ttsInitConfig.languageList

        synthesisManager.initSynthesisManager(context, ttsEmbedInitConfig)
    }

    // 仅合成
    fun startOnlySynthesis(ttsActualSynConfig: TTSActualSynConfig, callback: ITaskSynthesisCallback) {
        LocalLogger.infoWithConfig(tag, "startOnlySynthesis", ttsActualSynConfig)
        realStartSynthesis(false, ttsActualSynConfig, null, callback)
    }

    // 合成并播放
    fun startSynthesisForPlay(ttsActualSynConfig: TTSActualSynConfig, playSynthesisVoiceCallback: IPlaySynthesisVoiceCallback) {
        LocalLogger.infoWithConfig(tag, "startSynthesisForPlay", ttsActualSynConfig)
        realStartSynthesis(true, ttsActualSynConfig, playSynthesisVoiceCallback, null)
    }

    // 开始合成
    private fun realStartSynthesis(
        isSynthesisPlay: Boolean,
        ttsActualSynConfig: TTSActualSynConfig,
        playSynthesisVoiceCallback: IPlaySynthesisVoiceCallback?, callback: ITaskSynthesisCallback?
    ) {
        LocalLogger.infoWithConfig(tag, "realStartSynthesis", ttsActualSynConfig)

        // 分发合成数据
        val dataListener = VoiceDataSynthesisDispatcher()
        // startVoiceCache runs before startSynthesis, so the buffer for this sessionId already
        // exists when the first data arrives.
        if (isSynthesisPlay) { // 合成并播放，会缓存数据
            // 缓存回调
            val synthesisDataManager = SynthesisDataManager()
            // 监听缓存接口，获取缓存服务
            dataListener.dataListener = synthesisDataManager
            // 分发到播放回调
            dataListener.playCallback = playSynthesisVoiceCallback
            // 合成客户端准备缓存数据
            synthesisDataManager.startVoiceCache(ttsActualSynConfig.sessionId)

            // With cacheEnabled, audio is also saved to the file cache;
            // startSessionWithoutListener ties no task callback to that save.
            if (ttsActualSynConfig.cacheEnabled) {
                // 分发到文件缓存
                dataListener.cacheCallback = cacheInfoManager.getCacheSaveCallback()
                // 客户端准备文件缓存
                cacheInfoManager.startSessionWithoutListener(ttsActualSynConfig.sessionId)
            } else {
                dataListener.cacheCallback = null
            }
        } else {
            // 只合成不播放
            if (ttsActualSynConfig.cacheEnabled) {
                // 只合成并缓存数据
                // 分发缓存回调
                cacheInfoManager.startSessionWithListener(ttsActualSynConfig.sessionId, callback)
                // 分发到回调合成结果
                dataListener.cacheCallback = cacheInfoManager.getListenerCallback()
                // Results reach callback through the cache manager's listener, and no memory
                // buffer is set, so pushAudioBuffer returns -4 for this job.
                dataListener.dataListener = null
            } else {
                // 不缓存也不播放的回调
                val synthesisDataManagerNoCache = SynthesisDataManagerNoCache()
                // Without a cache, SynthesisDataManagerNoCache delivers data to callback for this
                // sessionId.
                synthesisDataManagerNoCache.setCallback(ttsActualSynConfig.sessionId, callback)
                // 监听缓存接口，获取缓存服务
                dataListener.dataListener = synthesisDataManagerNoCache
                dataListener.cacheCallback = null
            }
        }

        // Stored on the config before synthesis starts, so stopSynthesis and pushAudioBuffer can
        // later find the dispatcher and its buffer.
        ttsActualSynConfig.dataListener = dataListener

        // 开始合成
        synthesisManager.startSynthesis(ttsActualSynConfig)
    }

    // 用来播放一定长度的音频
    fun pushAudioBuffer(ttsActualSynConfig: TTSActualSynConfig, buffer: ByteArray): Int {
        // Fills buffer from the session's in-memory audio and returns the result of getVoiceData.
        // For example, a synthesis-only job has no SynthesisDataManager, so both checks fail and
        // -4 is returned.
        if (ttsActualSynConfig.dataListener is VoiceDataSynthesisDispatcher) {
            val dispatcher = ttsActualSynConfig.dataListener as VoiceDataSynthesisDispatcher
            if (dispatcher.dataListener is SynthesisDataManager) {
                return (dispatcher.dataListener as SynthesisDataManager).getVoiceData(ttsActualSynConfig.sessionId, buffer)
            }
        }
        return -4
    }
}
