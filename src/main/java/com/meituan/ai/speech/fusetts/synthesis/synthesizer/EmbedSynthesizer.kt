/*
 * Runs synthesis requests on the embedded engine held by EmbedTtsManager and relays engine events
 * to each request's dataListener. startSynthesis first checks that the engine is ready. It loads
 * the requested voice and language when they differ from the loaded ones, then hands the request
 * to the engine. The engine calls back through IEmbedEngineListener with start, data chunks,
 * completion or failure. currentConfig holds the request in progress and is cleared on failure,
 * and the chunk index and timing fields are reset at each engine start.
 */
package com.meituan.ai.speech.fusetts.synthesis.synthesizer

import com.meituan.ai.speech.fusetts.TTSManager
import com.meituan.ai.speech.fusetts.config.EnvironmentInfo
import com.meituan.ai.speech.fusetts.constant.TTSConstants
import com.meituan.ai.speech.fusetts.data.InitCallback
import com.meituan.ai.speech.fusetts.embed.EmbedTtsManager
import com.meituan.ai.speech.fusetts.embed.dddresource.LoadDDDResourceCallback
import com.meituan.ai.speech.fusetts.embed.engine.IEmbedEngineListener
import com.meituan.ai.speech.fusetts.log.LocalLogger
import com.meituan.ai.speech.fusetts.synthesis.TTSActualSynConfig
import com.meituan.android.cipstorage.CIPStorageCenter
import com.meituan.met.mercury.load.core.DDResource

internal class EmbedSynthesizer(embedTtsManager: EmbedTtsManager) : IEmbedEngineListener, Synthesizer {

    private var ttsManager: EmbedTtsManager? = embedTtsManager
    private val TAG = "EmbedSynthesizer"
    /**
     * Milliseconds from engine start to the first data chunk, logged when synthesis completes.
     */
    private var synHeadTimeMillis = 0
    /**
     * Passed to onDataReceived. It is reset to -1 at engine start and raised by one per chunk, so
     * the first chunk is 0. The final callback negates it: after chunks 0, 1 and 2, the end
     * callback turns 2 into -2.
     */
    private var chunkIndex = -1
    private var synStartTimeMillis: Long = 0
    private var lastRtf = 0.0
    private var currentConfig: TTSActualSynConfig? = null

    /**
     * Reports the error to the config's listener if there is one, and always clears currentConfig,
     * so later data and failure callbacks are no longer relayed.
     */
    private fun notifyFailure(ttsActualSynConfig: TTSActualSynConfig?, code: Int, message: String) {
        if (ttsActualSynConfig != null) {
            val delegate = ttsActualSynConfig.dataListener
            delegate?.onSynthesisError(ttsActualSynConfig, code, message)
        }
        currentConfig = null
    }

    private fun startSynthesis2(ttsActualSynConfig: TTSActualSynConfig) {
        LocalLogger.debugWithConfig(TAG, "startSynthesis " + ttsActualSynConfig.speaker + " " + ttsActualSynConfig.language, ttsActualSynConfig)
        // A terminated request is dropped without any listener callback.
        if (ttsActualSynConfig.isTerminated) {
            return
        }
        // This is set before the engine starts, so callbacks arriving during startEngineSynthesis
        // already find the request.
        currentConfig = ttsActualSynConfig
        if (!ttsManager!!.startEngineSynthesis(ttsActualSynConfig, this)) {
            notifyFailure(ttsActualSynConfig, 605352, "合成出现中断")
        }
    }

    override fun startSynthesis(ttsActualSynConfig: TTSActualSynConfig) {
        LocalLogger.debugWithConfig(TAG, "startEmbedSynthesis " + ttsActualSynConfig.speaker + ", currentVoiceName=" + ttsManager!!.getVoiceName() + " currentLanguageName=" + ttsManager!!.getLanguage(), ttsActualSynConfig)
        //这里判断一下资源是不是加载好了
        if (!ttsManager!!.isEngineCanSynthesis()) {
            // A reload is triggered, but this request still fails immediately; the code tells
            // whether resources or engine init are missing.
            ttsManager!!.retryLoadSo(object : InitCallback {
                override fun onComplete() {}
                override fun onResult(isSuccess: Boolean) {
                }

                override fun onError(code: Int, message: String) {
                    currentConfig = null
                }
            })
            if (!ttsManager!!.isResourceLoaded()) {
                notifyFailure(ttsActualSynConfig, 605353, "离线资源下载失败") //资源还未加载完成
            } else {
                notifyFailure(ttsActualSynConfig, 605351, "离线 engine 还未初始化成功")
            }
        } else {
            //如果合成还是没有改变，复用
            if (ttsActualSynConfig.speaker == ttsManager!!.getVoiceName() && ttsActualSynConfig.language == ttsManager!!.getLanguage()) {
                startSynthesis2(ttsActualSynConfig)
                return
            }

            //开始合成之前，先检查传过来的音色是否是当前engine加载成功的音色，如果不是，就要加载相应音色，加载成功以后，再进行合成
            ttsManager!!.loadEmbedResource(ttsActualSynConfig.speaker, ttsActualSynConfig.language, object : LoadDDDResourceCallback {
                override fun onLoadSuccess(ddResource: DDResource?) {
                }

                override fun onLoadFail(errorCode: Int, errorMsg: String) {
                    notifyFailure(ttsActualSynConfig, errorCode, errorMsg)
                }

                // Synthesis starts only after all resources have loaded, and only if the request
                // was not terminated in the meantime.
                override fun onAllLoadSuccess(ddResourceList: List<DDResource>) {
                    if (!ttsActualSynConfig.isTerminated) {
                        startSynthesis2(ttsActualSynConfig)
                    }
                }
            })
        }
    }

    /**
     * Stops the engine only when the given config's session matches the current one; two null
     * session ids also count as a match.
     */
    override fun updateConfig(ttsActualSynConfig: TTSActualSynConfig?) {
        LocalLogger.debugWithConfig(TAG, "stopEmbedSynthesis", ttsActualSynConfig)
        if (currentConfig?.sessionId == ttsActualSynConfig?.sessionId) {
            ttsManager!!.stopEngineSynthesis(ttsActualSynConfig)
        }
    }

    /**
     * Logs total duration, last RTF and first-chunk latency, then ends the request through its
     * listener.
     */
    override fun engineSynthesisComplete(ttsActualSynConfig: TTSActualSynConfig, success: Boolean) {
        val duration = (System.currentTimeMillis() - synStartTimeMillis).toInt()
        LocalLogger.debugWithConfig(TAG, "离线合成完成--engineSynthesisComplete success=" + success + "--synDuration="+duration+", synRtf="+lastRtf+", synHeadTime="+synHeadTimeMillis, ttsActualSynConfig)
        val delegate = ttsActualSynConfig.dataListener
        delegate?.onSynthesisEnd(ttsActualSynConfig, true)
    }

    override fun engineSynthesisFailed(ttsActualSynConfig: TTSActualSynConfig?, code: Int, message: String) {
        LocalLogger.debugWithConfig(TAG, "engineSynthesisFailed code=$code, message=$message", ttsActualSynConfig)
        // Failures are reported against currentConfig, not the argument; code 100503 is ignored,
        // and nothing is reported once currentConfig has been cleared.
        if (currentConfig != null && code != 100503) {
            notifyFailure(currentConfig, code, message)
        }
    }

    override fun engineSynthesisReceiveData(time: Int, data: ByteArray?, rtf: Double, isEnd: Boolean) {
        if (isEnd) {
            lastRtf = rtf
            chunkIndex *= -1
        } else {
            chunkIndex++
        }
        // In debug builds with this stored flag set, chunks from index 2 on and the end chunk are
        // dropped, and a -10000 failure is raised once at index 2, which also clears
        // currentConfig.
        if (EnvironmentInfo.isDebugEnabled && CIPStorageCenter.instance(TTSManager.instance.getContext(), TTSConstants.sdkName).getBoolean("test_offline_synthesis_error", false)) {
            //离线合成异常测试
            if (chunkIndex >= 2 || isEnd) {
                if (chunkIndex == 2 && currentConfig != null) {
                    engineSynthesisFailed(currentConfig, -10000, "手动测试异常")
                }
                return
            }
        }
        // Reading currentConfig once keeps the null check and the listener call on the same
        // request.
        val config = currentConfig
        if (config != null) {
            if (chunkIndex == 0) {
                synHeadTimeMillis = (System.currentTimeMillis() - synStartTimeMillis).toInt()
            }
            val delegate = config.dataListener
            delegate?.onDataReceived(config, data, chunkIndex)
        }
    }

    override fun engineSynthesisStart(ttsActualSynConfig: TTSActualSynConfig) {
        LocalLogger.debugWithConfig(TAG, "engineSynthesisStart", ttsActualSynConfig)
        // Resetting to -1 here makes the first chunk of each run arrive with index 0.
        chunkIndex = -1
        synStartTimeMillis = System.currentTimeMillis()
        val delegate = ttsActualSynConfig.dataListener
        delegate?.onSynthesisStart(ttsActualSynConfig)
    }

    /**
     * Reports whether the engine can synthesize, not whether a request is currently active.
     */
    override fun isRunning(): Boolean = ttsManager?.isEngineCanSynthesis()!!

    override fun release() {
        ttsManager?.release()
    }


}
