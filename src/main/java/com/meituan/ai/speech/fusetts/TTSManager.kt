/*
 * Acts as the single process-wide entry point for speech synthesis: a lazily created singleton
 * records the application context in initTTSManager. Afterwards, start, pause, resume, stop and
 * release check state and pass work to a task manager, which shares this class's DataManager. The
 * start path builds a per-request config with a fresh session id and runs a chain of checks in
 * which the first failure wins. A failure is reported through CommonCallback and start returns;
 * otherwise the config goes to the task manager and becomes the DataManager's current config.
 * Pause, resume and stop all act on that stored config, so they only reach a request whose start
 * passed every check.
 */
package com.meituan.ai.speech.fusetts

import android.content.Context
import android.text.TextUtils
import androidx.annotation.Keep
import com.meituan.ai.speech.fusetts.callback.CommonCallback
import com.meituan.ai.speech.fusetts.callback.ModelInfoCallback
import com.meituan.ai.speech.fusetts.callback.ModelLoadCallback
import com.meituan.ai.speech.fusetts.callback.TTSCallback
import com.meituan.ai.speech.fusetts.config.EnvironmentInfo
import com.meituan.ai.speech.fusetts.config.ITTSEnvironment
import com.meituan.ai.speech.fusetts.config.TTSSynthesisConfig
import com.meituan.ai.speech.fusetts.data.DataManager
import com.meituan.ai.speech.fusetts.embed.dddresource.DDDResourceManager
import com.meituan.ai.speech.fusetts.error.TTSError
import com.meituan.ai.speech.fusetts.log.LocalLogger
import com.meituan.ai.speech.fusetts.log.NetLogger
import com.meituan.ai.speech.fusetts.synthesis.TTSActualSynConfig
import com.meituan.ai.speech.fusetts.synthesis.helper.ConfigHelper
import com.meituan.ai.speech.fusetts.synthesis.helper.SynthesisModeHelper
import com.meituan.ai.speech.fusetts.taskmanager.TTSTaskManager
import com.meituan.android.common.horn.Horn
import com.meituan.android.common.horn.HornCallback
import org.json.JSONObject
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.LazyThreadSafetyMode

/**
 * TTS管理类 对外全局接口，所有对TTS的操作必须全部经过这个类
 */
@Keep
class TTSManager private constructor() {

    private val TAG = "TTSManager"

    /**
     * 数据管理
     */
    private val mDataManager = DataManager()

    /**
     * Returns the same DataManager instance the task manager was built with, so state read here
     * matches what the task manager works on.
     */
    fun getDataManager(): DataManager {
        return mDataManager
    }

    /**
     * Stays null until initTTSManager runs; checkInitStatus and hadCallInit both treat null as
     * "not initialised".
     */
    private var mContext: Context? = null

    /**
     * 获取构建实例使用的 Context，该 Context 为 ApplicationContext
     * @return 初始化使用的 Context
     */
    fun getContext(): Context {
        // The non-null assertion makes this throw NullPointerException when called before
        // initTTSManager.
        return mContext!!
    }

    /**
     * 任务管理
     *
     */
    private val mTTSTaskManager = TTSTaskManager(mDataManager)

    /**
     *  当前请求的sessionId 全局存储
     */
    private var mCurrentSessionId = ""

    /**
     *  当前请求的任务模式 全局存储
     */
    private var mCurrentTaskMode = -1

    /**
     * 执行初始化逻辑的线程池
     */
    private val performInitThreadPool: ExecutorService = Executors.newSingleThreadExecutor()

    companion object {
        /**
         * 获取单例的实例对象
         * @return Instance
         */
        val instance: TTSManager by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            // The constructor is private, so this synchronized lazy block is the only way to
            // create an instance, and concurrent first calls still get one object.
            TTSManager()
        }
    }

    /**
     * 配置检查的方法，进行在线，离线，或者在线紧张都必须调用
     * @param localConfig TTSActualSynConfig? 当前合成配置
     * @param from String 方法调用的来源，在日志上区分
     * @return TTSError? 错误信息
     */
    private fun checkInitStatus(localConfig: TTSActualSynConfig?, from: String): TTSError? {
        // 在线和离线均需要检测context
        if (mContext == null) {
            // The context is checked first, so any call made before initialisation reports this
            // error rather than the availability error below.
            return TTSError(605001, "$from TTS未调用初始化")
        }
        // 检查当前配置对应的初始化状态
        if (!mDataManager.isLocallyAvailable(localConfig)) {
            // Availability is judged per config; pause, resume and stop pass null here when no
            // start has succeeded yet.
            return TTSError(605002, "$from TTS未初始化成功")
        }
        return null
    }

    /**
     * 播放参数检查
     * @param config TTSConfig 合成配置
     * @return TTSError? 错误信息
     */
    private fun checkPlayParam(config: TTSActualSynConfig): TTSError? {
        // Only 8000, 16000, 24000, 32000 or 48000 pass; for example 44100 fails with 605106.
        if (!checkSampleRate(config.playSampleRate)) {
            return TTSError(605106, "采样率不正确")
        }
        // 语音格式检查
        if (!checkOutputAudioFormat(config.audioFormat)) {
            return TTSError(605106, "语音格式不正确")
        }
        // Both bounds are inclusive: 0 and 100 pass, 101 fails. All four play checks share code
        // 605106, so only the message tells them apart.
        if (config.volume !in 0..100) {
            return TTSError(605106, "音量不正确，取值范围应在0-100")
        }
        if (config.speed !in 0..100) {
            return TTSError(605106, "语速不正确，取值范围应在0-100")
        }
        return null
    }


    /**
     * 校验开始请求中的鉴权情况
     * @param ttsActualSynConfig TTSActualSynConfig
     * @return TTSError?
     */
    private fun checkStartAuthParams(ttsActualSynConfig: TTSActualSynConfig): TTSError? {
        // TextUtils.isEmpty treats null as empty, so a missing appKey or token fails the same way
        // as an empty one.
        if (TextUtils.isEmpty(ttsActualSynConfig.appKey) || TextUtils.isEmpty(ttsActualSynConfig.token)) {
            return TTSError(605101, "鉴权参数为空")
        }
        return null
    }

    /**
     * 重复调用onTtsStart为错误类型返回
     *
     * @param ttsActualSynConfig TTSActualSynConfig
     * @return TTSError? 错误信息
     */
    private fun checkStartRepeatCall(ttsActualSynConfig: TTSActualSynConfig): TTSError? {
        // An error is returned whenever canReCall() returns true.
        if (mTTSTaskManager.canReCall())
            return TTSError(605201, "重复调用开始TTS")
        return null
    }

    /**
     * 合成配置进行检查
     *
     * 具体内容：
     * 1. 合成文本是否为空
     * 2. 合成文本长度>600字节
     * 3. 发音人是否错误
     *
     * @param text String 合成文本
     * @param ttsSynthesisConfig TTSSynthesisConfig 合成配置
     * @param ttsActualSynConfig TTSActualSynConfig 实际合成配置
     * @return TTSError? 类型错误
     */
    private fun checkTtsConfig(
        text: String,
        ttsSynthesisConfig: TTSSynthesisConfig,
        ttsActualSynConfig: TTSActualSynConfig
    ): TTSError? {
        if (!ttsSynthesisConfig.isInit) {
            return TTSError(605101, "参数未初始化")
        }
        // The raw text is checked here, before ConfigHelper checks the text held in the actual
        // config.
        if (TextUtils.isEmpty(text)) {
            return TTSError(605103, "合成文本为空")
        }
        //检查配置
        val error = checkTtsSynthesisConfig(ttsActualSynConfig)
        // The config is only adjusted after every check passes, so a rejected config is never
        // changed.
        if (error == null) {
            updateAudioFormatAndSampleRate(ttsActualSynConfig)
            updateSaveSynthesisCache(ttsActualSynConfig)

        }
        return error
    }

    /**
     * 更新音频格式与采样率，目前不做处理
     *
     * @param ttsActualSynConfig
     */
    private fun updateAudioFormatAndSampleRate(
        ttsActualSynConfig: TTSActualSynConfig
    ) {
    }

    /**
     * 检查发音人和文本的结果
     *
     * @param ttsActualSynConfig TTSConfig
     */
    private fun checkTtsSynthesisConfig(ttsActualSynConfig: TTSActualSynConfig): TTSError? {
        // Text is checked first, and the speaker is only checked when the text result is 0. For
        // example, a text result of -2 skips the speaker check and gives 605104. Any other
        // non-zero value goes to the empty else branch and counts as valid.
        val voiceCheckResult = ConfigHelper.checkSynText(ttsActualSynConfig.text)
        val voiceNameResult =
            if (voiceCheckResult != 0) voiceCheckResult else ConfigHelper.checkVoiceName(
                ttsActualSynConfig.speaker
            )
        when (voiceNameResult) {
            -1 -> return TTSError(605103, "合成文本为空")
            -2 -> return TTSError(605104, "合成文本过长，不得超过600字节")
            -13 -> return TTSError(605105, "发音人不能为空")
            -14 -> return TTSError(605105, "发音人不合法，请使用正确的发音人")
            else -> {
            }
        }
        return null
    }

    private fun hornInit(context: Context) {
        // Debug mode for the "AiSpeechSdkConfig" key is only turned on when the environment
        // reports a debug build.
        if (EnvironmentInfo.isDebug) {
            Horn.debug(context, "AiSpeechSdkConfig", true)
        }
        Horn.register("AiSpeechSdkConfig", object : HornCallback {
            override fun onChanged(resultStatus: Boolean, result: String?) {
                // Each pushed config value is logged; a value that is not valid JSON is caught
                // silently.
                LocalLogger.info(TAG, "hornInit: result=$result")
                try {
                    JSONObject(result)
                } catch (e: java.lang.Exception) {

                }
            }

        })
    }

    private fun updateSaveSynthesisCache(ttsActualSynConfig: TTSActualSynConfig) {
        // With mp3 output and bufferCount 0, caching is turned off; pcm output, or a non-zero
        // bufferCount, leaves cacheEnabled as it was.
        if (ttsActualSynConfig.bufferCount == 0 && ttsActualSynConfig.audioFormat != "pcm") {
            ttsActualSynConfig.cacheEnabled = false
        }
    }

    private fun checkOutputAudioFormat(audioFormat: String?): Boolean {
        // The comparison is exact and case-sensitive, so "PCM" or "wav" fails the play check.
        return audioFormat == "pcm" || audioFormat == "mp3"
    }

    private fun checkSampleRate(sampleRate: Int): Boolean {
        return sampleRate == 8000 || sampleRate == 16000 || sampleRate == 24000 || sampleRate == 32000 || sampleRate == 48000
    }

    /**
     * 此方法必须被调用，才能够进行初始化，在相关页面被初始化的时候调用
     * @param context Context 建议传 ApplicationContext，避免内存泄漏
     * @param initCallback TTSCallback? 回调
     */
    @Synchronized
    fun initTTSManager(context: Context, ttsEnvironment: ITTSEnvironment, initCallback: TTSCallback?) {
        LocalLogger.info(TAG, "initTTSManager~~~~")
        // The application context is stored instead of the argument, so the singleton never keeps
        // an Activity alive. It must be set before DataManager.init, which reads mContext!!.
        mContext = context.applicationContext
        // The callback is registered before onInitStart, so that start event reaches the caller's
        // callback.
        CommonCallback.setInitCallback(initCallback)
        CommonCallback.onInitStart()
        EnvironmentInfo.init(context.applicationContext, ttsEnvironment)
        hornInit(context)
        // 初始化数据管理
        mDataManager.init(mContext!!, ttsEnvironment.ttsInitConfig())
        // 非主线程中初始化线上日志
        performInitThreadPool.execute {
            NetLogger.init(mContext!!)
        }
    }

    /**
     * 暂停播放，注意，只能暂停播放
     */
    @Synchronized
    fun pause() {
        // Acts on the config stored by the last successful start. If there is none, the init check
        // gets null and no pause callback is sent.
        val synConfig = mDataManager.currentConfig
        LocalLogger.infoWithConfig(TAG, "pausePlay", synConfig)
        val checkError = checkInitStatus(synConfig, "tts pause")
        if (checkError == null) {
            mTTSTaskManager.pausePlay(synConfig)
            synConfig?.let { CommonCallback.onTtsPause(it) }
        } else {
            CommonCallback.onTtsFailed(synConfig, checkError.errorCode, checkError.errorMessage)
        }
    }

    /**
     * 释放资源
     */
    fun release() {
        // The callback is cleared before stop, then the data manager is released through the task
        // manager. Only the inner stop call holds this object's lock.
        CommonCallback.setCallback(null)
        stop()
        mTTSTaskManager.releaseDataManager()
    }

    /**
     * 恢复播放
     */
    @Synchronized
    fun resume() {
        val synConfig = mDataManager.currentConfig
        LocalLogger.infoWithConfig(TAG, "resumePlay", synConfig)
        val checkError = checkInitStatus(synConfig, "tts resume")
        if (checkError == null) {
            // 从暂停状态回到播放状态后，需要进行恢复回调
            synConfig?.let { CommonCallback.onTtsResume(it) }
            mTTSTaskManager.resumePlay(synConfig)
        } else {
            CommonCallback.onTtsFailed(synConfig, checkError.errorCode, checkError.errorMessage)
        }
    }

    /**
     * 开始TTS 离线和在线均需进行校验
     *
     * 具体内容如下
     * 1. 合成配置检测
     * 2. 播放参数检查
     * 3. TTS各类状态监测
     * 4. 鉴权检查
     *
     * @param text String
     * @param ttsSynthesisConfig TTSSynthesisConfig
     * @param ttsCallback TTSCallback
     */
    @Synchronized
    fun start(text: String, ttsSynthesisConfig: TTSSynthesisConfig, ttsCallback: TTSCallback?) {
        LocalLogger.info(TAG, "startTTS")
        // 第一时间全局存储回调
        CommonCallback.setCallback(ttsCallback)
        mCurrentTaskMode = ttsSynthesisConfig.taskType
        // A new session id is built on every call from the task type, even for calls that later
        // fail validation.
        mCurrentSessionId = EnvironmentInfo.buildSessionId(mCurrentTaskMode)
        // 创建合成实际使用的配置
        val ttsActualSynConfig = SynthesisModeHelper.createTTSActualSynConfig(
            mCurrentSessionId,
            text,
            ttsSynthesisConfig
        )
        // The start event is sent before any check runs, so a rejected request produces a start
        // event followed by a failure event.
        CommonCallback.onTtsStart(ttsActualSynConfig)
        // Each later check only runs if the earlier ones passed. The order is init status, repeat
        // call, auth, text and speaker, then play parameters.
        var checkError: TTSError? = checkInitStatus(ttsActualSynConfig, "tts start")

        //校验播报时不能重复调用startTTS
        if (checkError == null) {
            checkError = checkStartRepeatCall(ttsActualSynConfig)
        }
        //鉴权问题属于离线在线必须校验的问题，不再区分，返回请求错误
        if (checkError == null) {
            checkError = checkStartAuthParams(ttsActualSynConfig)
        }

        //检查配置合法性
        if (checkError == null) {
            checkError = checkTtsConfig(text, ttsSynthesisConfig, ttsActualSynConfig)
        }

        //检查播放配置的合法性
        if (checkError == null) {
            checkError = checkPlayParam(ttsActualSynConfig)
        }

        // 检测是否调用了初始化
        if (!hadCallInit()) {
            checkError = TTSError(
                605001,
                "TTS未初始化，context is null"
            )
        }

        // On failure the stored current config is not replaced, so pause, resume and stop still
        // target the previous request.
        if (checkError != null) {
            // 回调失败事件
            CommonCallback.onTtsFailed(
                ttsActualSynConfig,
                checkError.errorCode,
                checkError.errorMessage
            )
            return
        }
        // 将请求交给TaskManager去处理
        mTTSTaskManager.startTTS(ttsActualSynConfig)
        // 更新 DataManager 中的 currentConfig（配置对象用一个使用一个）
        mDataManager.currentConfig = ttsActualSynConfig

    }

    /**
     * 终止TTS
     */
    @Synchronized
    fun stop() {
        val synConfig = mDataManager.currentConfig
        LocalLogger.infoWithConfig(TAG, "stopTTS", synConfig)
        if (synConfig != null) {
            // The config is marked ended and the stop event is sent before any check, so both
            // happen even if the init check then fails.
            synConfig.synthesisEnded = true
            CommonCallback.onTtsStopEvent(synConfig)
            synConfig.run {
                // An interrupted config returns here, skipping the task manager's stop and the
                // onTtsStop callback.
                if (isInterrupted) {
                    return
                }
            }
        }
        // With no stored config this receives null, and the outcome depends on
        // DataManager.isLocallyAvailable(null).
        val checkError = checkInitStatus(synConfig, "tts stop")

        if (checkError == null) {
            // 进入TaskManager，调用stop方法
            mTTSTaskManager.stopTTS(synConfig)
            synConfig?.let { CommonCallback.onTtsStop(it) }
        } else {
            // 回调错误事件
            CommonCallback.onTtsFailed(synConfig, checkError.errorCode, checkError.errorMessage)
        }
    }


    /**
     * 根据发音人，获取本地模型信息
     */
    fun getLocalModelInfo(voiceName: String, infoCallback: ModelInfoCallback) {
        // Delegates the lookup; the result arrives only through infoCallback.
        DDDResourceManager.getLocalModelInfo(voiceName, infoCallback)
    }

    /**
     * 获取远程模型信息
     */
    fun getRemoteModelInfo(voiceName: String, infoCallback: ModelInfoCallback) {
        // Delegates to DDDResourceManager, which reports the remote model info through
        // infoCallback.
        DDDResourceManager.getRemoteModelInfo(voiceName, infoCallback)
    }

    /**
     * 是否已经调用了 initTTSManager
     * @return true 已经调用了 initTTSManager，并传入了 context，否外为 false
     */
    fun hadCallInit(): Boolean {
        // Only reports that a context was stored. Engine readiness is reported separately by
        // isTTSInitComplete through DataManager.isEngineReady.
        return mContext != null
    }
    /**
     * 是否初始化成功
     * @return true 初始化完成，否外为 false
     */
    fun isTTSInitComplete(): Boolean = getDataManager().isEngineReady

    /**
     * 加载远程模型
     */
    fun loadRemoteModel(voiceName: String, infoCallback: ModelLoadCallback) {
        // Loading goes through getNetModelInfo, and progress is reported through the
        // ModelLoadCallback.
        DDDResourceManager.getNetModelInfo(voiceName, infoCallback)
    }
}
