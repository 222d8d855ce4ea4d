/*
 * Owns one HTTP service and one embedded engine manager, and for each request picks an online or
 * offline synthesizer backed by them. initSynthesisManager starts the offline engine.
 * createSynthesizer then stores the chosen synthesizer on the request config, and startSynthesis
 * and stopSynthesis act on that stored synthesizer. Readiness checks consult the embedded engine
 * only for a config in mode three; any other config, or none, counts as ready.
 */
package com.meituan.ai.speech.fusetts.synthesis

import android.content.Context

import com.meituan.ai.speech.fusetts.callback.CommonCallback
import com.meituan.ai.speech.fusetts.config.TTSEmbedInitConfig
import com.meituan.ai.speech.fusetts.data.InitCallback
import com.meituan.ai.speech.fusetts.embed.EmbedTtsManager
import com.meituan.ai.speech.fusetts.log.LocalLogger
import com.meituan.ai.speech.fusetts.log.NetLogger
import com.meituan.ai.speech.fusetts.net.tts.HttpTtsService
import com.meituan.ai.speech.fusetts.synthesis.synthesizer.EmbedSynthesizer
import com.meituan.ai.speech.fusetts.synthesis.synthesizer.HttpSynthesizer
import com.meituan.ai.speech.fusetts.synthesis.synthesizer.Synthesizer

class SynthesisManager {
    private val tag = "SynthesisManager"
    private var httpTtsService: HttpTtsService = HttpTtsService()
    private var embedTtsManager: EmbedTtsManager = EmbedTtsManager()
    // 合成初始化状态
    private var initialized = false
    private var domain= ""
    private var blackList: MutableList<String> = ArrayList()
    /**
     * Every offline synthesizer shares the single embedTtsManager instance held here.
     */
    private fun createEmbedSynthesizer(): Synthesizer {
        val synthesizer = EmbedSynthesizer(embedTtsManager)
        return synthesizer
    }

    private fun createHttpSynthesizer(): Synthesizer {
        val httpSynthesizer = HttpSynthesizer()
        httpSynthesizer.setHttpTtsService(httpTtsService)
        // The domain passed is the value current at creation, so a later setDomain reaches only
        // synthesizers created afterwards.
        httpSynthesizer.setDomain(domain)
        httpSynthesizer.setBlackList(blackList)
        return httpSynthesizer
    }

    /**
     * 检测引擎是否初始化成功
     */
    fun checkSynthesizerReady(ttsActualSynConfig: TTSActualSynConfig?): Boolean {
        // A null config, or one not in mode three, passes without consulting the embedded engine.
        return (ttsActualSynConfig == null
                || !ttsActualSynConfig.isSynthesisModeThree
                || embedTtsManager.isEngineInitSuccess())
    }

    /**
     * 创建合成器
     */
    fun createSynthesizer(ttsActualSynConfig: TTSActualSynConfig): Boolean {
        if (!checkSynthesizerReady(ttsActualSynConfig)) {
            LocalLogger.errorWithConfig(tag, "createSynthesizer checkSynthesizerInit = false", ttsActualSynConfig)
            return false
        }
        try {
            LocalLogger.debugWithConfig(tag, "createSynthesizer", ttsActualSynConfig)
            // The synthesizer is stored on the config, where startSynthesis and stopSynthesis
            // later read it; an exception while building it returns false and leaves the previous
            // value in place.
            if (ttsActualSynConfig.isOnline) {
                // 创建在线合成器
                ttsActualSynConfig.synthesizer = createHttpSynthesizer()
            } else {
                // 创建离线合成器
                ttsActualSynConfig.synthesizer = createEmbedSynthesizer()
            }
        } catch (exception: Exception) {
            exception.printStackTrace()
            return false
        }
        return true
    }

    // 初始化SynthesisManager
    fun initSynthesisManager(context: Context, ttsEmbedInitConfig: TTSEmbedInitConfig) {
        LocalLogger.debug(tag, "initSynthesisManager")
        embedTtsManager.initOfflineEngine(context, ttsEmbedInitConfig, object : InitCallback {
            override fun onResult(isSuccess: Boolean) {
                // Set whenever onResult arrives, whether isSuccess is true or false; onError
                // leaves it unchanged.
                initialized = true
                CommonCallback.onInitComplete(isSuccess)
                NetLogger.reportInitResult(context, isSuccess)
            }

            override fun onError(code: Int, message: String) {
                // Engine errors are reported under one fixed code, with the engine's own code and
                // message in the text.
                CommonCallback.onInitFailed(
                    605350,
                    "errorCode:$code message:$message"
                )
                NetLogger.reportInitResult(context, false)
            }

            override fun onComplete() {

            }
        })
    }

    // 是否能够合成
    fun canSynthesize(ttsActualSynConfig: TTSActualSynConfig?): Boolean {
        if (!checkSynthesizerReady(ttsActualSynConfig)) {
            return false
        }
        // A mode-three config needs both checks: the engine has initialized and is able to
        // synthesize. Every other case returns true.
        return ttsActualSynConfig == null
                || !ttsActualSynConfig.isSynthesisModeThree
                || embedTtsManager.isEngineCanSynthesis()
    }

    // 设置黑名单
    fun setBlackList(blackList: List<String>){
        // Cleared and refilled in place rather than replaced, so this field keeps the same list
        // object.
        this.blackList.clear()
        this.blackList.addAll(blackList)
    }

    // 合成数据
    fun startSynthesis(ttsActualSynConfig: TTSActualSynConfig) {
        if (checkSynthesizerReady(ttsActualSynConfig)) {
            LocalLogger.debugWithConfig(tag, "startSynthesis isOnline-" + ttsActualSynConfig.isOnline,ttsActualSynConfig)
            // Nothing happens, and nothing is logged, when the config has no data listener or
            // createSynthesizer has not stored a synthesizer on it.
            if (ttsActualSynConfig.dataListener != null) {
                ttsActualSynConfig.synthesizer?.startSynthesis(ttsActualSynConfig)
            }
        } else {
            LocalLogger.errorWithConfig(tag, "还未初始化", ttsActualSynConfig)
        }
    }

    // 停止合成
    fun stopSynthesis(ttsActualSynConfig: TTSActualSynConfig?) {
        LocalLogger.debugWithConfig(tag, "stopSynthesis", ttsActualSynConfig)
        // Stopping is delegated to the stored synthesizer's updateConfig with the same config; a
        // null config or synthesizer makes this a no-op.
        ttsActualSynConfig?.synthesizer?.updateConfig(ttsActualSynConfig)
    }

    // 合成引入是否初始化
    fun isInitialized(): Boolean {
        // Reflects only whether the offline engine's init callback has delivered a result.
        return initialized
    }

    fun release() {
        embedTtsManager.release()
    }

    fun setDomain(domain: String) {
        this.domain = domain
    }
}
