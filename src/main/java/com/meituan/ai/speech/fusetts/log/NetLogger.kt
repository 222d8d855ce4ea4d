/*
 * Reports SDK telemetry to monitoring services under one business id. Numeric metrics with string
 * tags go through a new MetricMonitorService for each report, and API-call records go through a
 * BaseMonitorService built once by init. Synthesis reports turn a TTSActualSynConfig into a tag
 * map plus 0/1 or timing values, and they are skipped until TTSManager says init was called. All
 * metric reports pass through reportMetrics, which adds fixed platform and version tags, sends,
 * and logs any failure to LocalLogger instead of throwing.
 */
package com.meituan.ai.speech.fusetts.log

import android.content.Context

import com.dianping.monitor.impl.BaseMonitorService
import com.dianping.monitor.impl.MetricMonitorService
import com.meituan.ai.speech.fusetts.TTSManager
import com.meituan.ai.speech.fusetts.config.EnvironmentInfo
import com.meituan.ai.speech.fusetts.synthesis.TTSActualSynConfig
import com.meituan.ai.speech.fusetts.utils.NetworkUtils
import com.meituan.android.time.SntpClock

import java.util.HashMap

/**
 * @Description: 云端日志统一动态管理器，集中包装日志方法
 */
object NetLogger {
    private const val TAG = "NetLogger"
    /**
     * This business id is passed to both monitor service constructors, so every report goes out
     * under it.
     */
    private const val bizId = 230
    /**
     * This stays null until init runs with isEnabled true. Because reportApiCall uses a safe call,
     * API-call reports made before that are dropped without error.
     */
    private var baseMonitorService: BaseMonitorService? = null
    private var metricMonitorService: MetricMonitorService? = null
    /**
     * This flag is checked at the start of init, reportMetrics and reportApiCall. Turning it on
     * after a skipped init still leaves reportApiCall with no service.
     */
    var isEnabled: Boolean = true

    /**
     * Builds the text that is logged on failure: the exception's toString on the first line, then
     * one line per stack frame. The cause chain is not included.
     */
    fun exceptionToString(e: Exception): String {
        val stringBuilder = StringBuilder()
        stringBuilder.append(e.toString() + "\n") // Exception本身的toString
        val elements = e.stackTrace
        for (i in elements.indices) {
            val element: StackTraceElement = elements[i]
            stringBuilder.append(element.toString())
            stringBuilder.append("\n")
        }
        return stringBuilder.toString()
    }

    /**
     * 构建配置参数
     */
    fun buildConfigTags(ttsActualSynConfig: TTSActualSynConfig): HashMap<String, String> {
        // Produces the same keys and values as the inline tag block in reportSynthResult. Some
        // keys take differently named fields, for example voiceName from host and errorCode from
        // cacheSize.
        val config = HashMap<String, String>()
        config["appKey"] = ttsActualSynConfig.appKey
        config["language"] = ttsActualSynConfig.language
        config["sessionId"] = ttsActualSynConfig.sessionId
        config["network"] = NetworkUtils.getNetworkType(TTSManager.instance.getContext()).toString()
        config["voiceName"] = ttsActualSynConfig.host
        config["mappedVoiceName"] = ttsActualSynConfig.speaker
        config["speech"] = ttsActualSynConfig.speed.toString()
        config["volume"] = ttsActualSynConfig.volume.toString()
        config["isStop"] = ttsActualSynConfig.synthesisEnded.toString()
        config["audioFormat"] = ttsActualSynConfig.audioFormat
        config["sampleRate"] = ttsActualSynConfig.playSampleRate.toString()
        config["mappedSampleRate"] = ttsActualSynConfig.sampleRate.toString()
        config["playerFistPlayBufferSize"] = ttsActualSynConfig.pcmMinPlayCacheTime.toString()
        config["ttsMode"] = ttsActualSynConfig.synthesisMode
        // ttsSynthType is "0" when online and "1" otherwise. enableAudioCache and cacheMatched
        // both mirror isReady, so they are always equal.
        config["ttsSynthType"] = if (ttsActualSynConfig.isOnline) "0" else "1"
        config["enableAudioCache"] = if (ttsActualSynConfig.isReady) "1" else "0"
        config["cacheMatched"] = if (ttsActualSynConfig.isReady) "1" else "0"
        config["synthSwitched"] = if (ttsActualSynConfig.streaming) "1" else "0"
        // synthSwitchErrorCode is "0" while streaming and otherwise the retry count; for example,
        // streaming false with retryCount 2 gives "2".
        if (ttsActualSynConfig.streaming) {
            config["synthSwitchErrorCode"] = "0"
        } else {
            config["synthSwitchErrorCode"] = ttsActualSynConfig.retryCount.toString()
        }
        config["errorCode"] = ttsActualSynConfig.cacheSize.toString()
        return config
    }

    fun init(context: Context) {
        if (!isEnabled) {
            return
        }

        val info = EnvironmentInfo
        baseMonitorService = object : BaseMonitorService(context, bizId, info.sdkVersionName) {
            // getUnionid reads EnvironmentInfo.uuid on each call rather than capturing it at
            // construction.
            override fun getUnionid(): String {
                return EnvironmentInfo.uuid
            }
        }
        metricMonitorService = MetricMonitorService(bizId, context, info.uuid)
    }

    /**
     * 上报单个指标
     */
    fun reportMetric(context: Context, key: String, keyValue: Float, tags: Map<String, String>?) {
        // Wraps one value in a one-element list so that single metrics share the tagging and error
        // handling in reportMetrics; for example, key "k" with 1f becomes {"k": [1.0]}.
        val keyValueList = HashMap<String, List<Float>>()
        keyValueList[key] = listOf(keyValue)

        reportMetrics(context, keyValueList, tags)
    }

    /**
     * 上报多个指标
     */
    fun reportMetrics(context: Context, keyValueList: Map<String, List<Float>>, tags: Map<String, String>?) {
        if (!isEnabled) {
            return
        }

        try {
            // 每次上报新建指标服务
            val metricMonitorService = MetricMonitorService(bizId, context, EnvironmentInfo.uuid)
            // 指标使用 addValues() 方法添加
            for ((s, value) in keyValueList) {
                metricMonitorService.addValues(s, value)
            }


            // tags 使用 addTags() 方法添加
            if (tags != null) {
                // Caller tags go in first. A caller tag named os, appId, ttsEngineVersion or
                // appVersion is followed by a second addTags() call with the fixed value below.
                for ((s, value) in tags) {
                    metricMonitorService.addTags(s, value)
                }
            }
            // The fixed tags are added on every report, including ones with null caller tags.
            metricMonitorService.addTags("os", "android")
            val info = EnvironmentInfo
            metricMonitorService.addTags("appId", info.appId.toString())
            metricMonitorService.addTags("ttsEngineVersion", info.extraTag)
            metricMonitorService.addTags("appVersion", info.appVersionName)

            // 触发上报
            metricMonitorService.send()
        } catch (exception: Exception) {
            LocalLogger.error(TAG, "Net API Exception:\n" + exceptionToString(exception))
        }
    }

    /**
     * 上报初始化结果
     */
    fun reportInitResult(context: Context, success: Boolean) {
        val key = "unitts-init-succeed"
        // Sends 1 for success and 0 for failure, with no extra tags. Unlike the synthesis reports,
        // this method has no hadCallInit check.
        reportMetric(context, key, (if (success) 1 else 0).toFloat(), null)
    }

    /**
     * 上报模型下载结果
     */
    fun reportModeDownload(success: Boolean, modeName: String, modeVersion: String, errorCode: Int) {
        // 指标
        val key = "unitts-mode-download-is-succeed"

        // The model name, version and error code become tags; for example, code 605001 is tagged
        // errorCode="605001".
        val map = HashMap<String, String>()
        map["modeName"] = modeName
        map["modeVersion"] = modeVersion
        map["errorCode"] = errorCode.toString()

        reportMetric(TTSManager.instance.getContext(), key, (if (success) 1 else 0).toFloat(), map)
    }

    /**
     * 上报在线调用日志
     */
    fun reportApiCall(
        code: Int,
        command: String,
        requestBytes: Int,
        responseBytes: Int,
        responseTime: Int,
        url: String?,
        headerReq: HashMap<String, String>,
        headerResp: HashMap<String, String>,
        samplingRate: Int,
        extend: String?
    ) {
        if (!isEnabled) {
            return
        }

        try {
            // This runs only when init created the service. The timestamp comes from SntpClock,
            // and the command, code, byte counts, response time, extend and samplingRate are
            // forwarded as given.
            baseMonitorService?.pv4(
                SntpClock.currentTimeMillis(), command, 0,
                8, code,
                requestBytes, responseBytes, responseTime,
                null, extend, samplingRate
            )
        } catch (exception: Exception) {
            LocalLogger.error(TAG, "Net API Exception:\n" + exceptionToString(exception))
        } catch (error: Error) {
            LocalLogger.error(TAG, "Net API Exception:\n$error")
        }
    }

    /**
     * 上报合成状态
     * @param isStart true: 开始合成；false: 合成结束
     */
    fun reportSynthStartEnd(isStart: Boolean, ttsActualSynConfig: TTSActualSynConfig) {
        val ttsManager = TTSManager.instance
        if (!ttsManager.hadCallInit()) {
            // 未初始化不允许执行业务逻辑
            return
        }

        val keyValueList = HashMap<String, List<Float>>()
        // Sends 1 for start or 0 for end, and exactly one of unitts-started or unitts-ended with
        // 1. A start report therefore sends {start-end: 1, started: 1}.
        keyValueList["unitts-start-end"] = listOf((if (isStart) 1 else 0).toFloat())

        if (isStart) {
            keyValueList["unitts-started"] = listOf(1f)
        } else {
            keyValueList["unitts-ended"] = listOf(1f)
        }

        reportMetrics(ttsManager.getContext(), keyValueList, buildConfigTags(ttsActualSynConfig))
    }

    /**
     * 上报合成结果
     * @param success true: 成功；false: 失败
     */
    fun reportSynthResult(success: Boolean, ttsActualSynConfig: TTSActualSynConfig) {
        val ttsManager = TTSManager.instance
        if (!ttsManager.hadCallInit()) {
            // 未初始化不允许执行业务逻辑
            return
        }

        // These tags are built field by field to the same rules as buildConfigTags. Changing the
        // keys in one place needs the same change in the other to keep both reports aligned.
        val tags = HashMap<String, String>()
        tags["appKey"] = ttsActualSynConfig.appKey
        tags["language"] = ttsActualSynConfig.language
        tags["sessionId"] = ttsActualSynConfig.sessionId
        tags["network"] = NetworkUtils.getNetworkType(ttsManager.getContext()).toString()
        tags["voiceName"] = ttsActualSynConfig.host
        tags["mappedVoiceName"] = ttsActualSynConfig.speaker
        tags["speech"] = ttsActualSynConfig.speed.toString()
        tags["volume"] = ttsActualSynConfig.volume.toString()
        tags["isStop"] = ttsActualSynConfig.synthesisEnded.toString()
        tags["audioFormat"] = ttsActualSynConfig.audioFormat
        tags["sampleRate"] = ttsActualSynConfig.playSampleRate.toString()
        tags["mappedSampleRate"] = ttsActualSynConfig.sampleRate.toString()
        tags["playerFistPlayBufferSize"] = ttsActualSynConfig.pcmMinPlayCacheTime.toString()
        tags["ttsMode"] = ttsActualSynConfig.synthesisMode
        tags["ttsSynthType"] = if (ttsActualSynConfig.isOnline) "0" else "1"
        tags["enableAudioCache"] = if (ttsActualSynConfig.isReady) "1" else "0"
        tags["cacheMatched"] = if (ttsActualSynConfig.isReady) "1" else "0"
        tags["synthSwitched"] = if (ttsActualSynConfig.streaming) "1" else "0"
        if (ttsActualSynConfig.streaming) {
            tags["synthSwitchErrorCode"] = "0"
        } else {
            tags["synthSwitchErrorCode"] = ttsActualSynConfig.retryCount.toString()
        }
        tags["errorCode"] = ttsActualSynConfig.cacheSize.toString()

        val keyValueList = HashMap<String, List<Float>>()
        keyValueList["unitts-is-succeed"] = listOf((if (success) 1 else 0).toFloat())
        // The delays are plain timestamp differences. With startTime 1000 and firstPackageTime
        // 1350, unitts-synth-delay is 350; with playStartTime 1600, unitts-play-delay is 600.
        keyValueList["unitts-synth-delay"] = listOf((ttsActualSynConfig.firstPackageTime - ttsActualSynConfig.startTime).toFloat())
        keyValueList["unitts-play-delay"] = listOf((ttsActualSynConfig.playStartTime - ttsActualSynConfig.startTime).toFloat())
        // unitts-is-blocked comes from cancelled, unitts-synth-switched from streaming, and
        // unitts-matched-cache from isReady, each sent as 1 or 0.
        keyValueList["unitts-is-blocked"] = listOf((if (ttsActualSynConfig.cancelled) 1 else 0).toFloat())
        keyValueList["unitts-synth-switched"] = listOf((if (ttsActualSynConfig.streaming) 1 else 0).toFloat())
        keyValueList["unitts-matched-cache"] = listOf((if (ttsActualSynConfig.isReady) 1 else 0).toFloat())

        reportMetrics(ttsManager.getContext(), keyValueList, tags)
    }
}
