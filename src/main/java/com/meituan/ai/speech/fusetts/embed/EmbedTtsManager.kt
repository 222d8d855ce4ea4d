/*
 * Brings up an embedded speech-synthesis engine in stages and then runs synthesis on it.
 * initOfflineEngine queues a config and starts loadEmbedSo, which loads the native library and
 * derives a version prefix. That prefix drives loadInitResource, which works through the queued
 * configs and, after the last one, either initializes the engine (initNativeEngine) or switches
 * voice and language on the running engine (loadEmbedResource). Three flags record the stages:
 * library loaded, resources loaded and engine initialized. Synthesis is allowed only when all
 * three are set.
 */
package com.meituan.ai.speech.fusetts.embed

import android.content.Context
import android.text.TextUtils
import com.meituan.ai.speech.fusetts.config.EnvironmentInfo
import com.meituan.ai.speech.fusetts.config.TTSEmbedInitConfig
import com.meituan.ai.speech.fusetts.data.InitCallback
import com.meituan.ai.speech.fusetts.embed.dddresource.DDDResourceManager
import com.meituan.ai.speech.fusetts.embed.dddresource.LoadDDDResourceCallback
import com.meituan.ai.speech.fusetts.embed.dddresource.LoadInitResourceCallback
import com.meituan.ai.speech.fusetts.embed.engine.EmbedTTS
import com.meituan.ai.speech.fusetts.embed.engine.IEmbedEngineListener
import com.meituan.ai.speech.fusetts.log.LocalLogger
import com.meituan.ai.speech.fusetts.synthesis.TTSActualSynConfig
import com.meituan.ai.speech.fusetts.utils.FileUtils
import com.meituan.met.mercury.load.core.DDResource
import java.util.ArrayList
import java.util.Locale
import java.util.concurrent.atomic.AtomicInteger
import kotlin.jvm.JvmStatic

class EmbedTtsManager {


    /**
     * Error codes passed to InitCallback.onError by the library-loading path; they are mutable and
     * exposed as static members to Java callers.
     */
    companion object {
        @JvmStatic
        var RESOURCE_ERROR_CODE = 2//资源加载错误码
        @JvmStatic
        var VERSION_ERROR_CODE = 0//版本号错误码
        @JvmStatic
        var LOAD_FAIL_CODE = 1//load失败,其它错误码


    }






    private val tag = "EmbedTtsManager"
    private val engine: EmbedTTS = EmbedTTS()
    /**
     * Last config given to initOfflineEngine; retryLoadSo reuses it and does nothing while it is
     * null.
     */
    private var initConfig: TTSEmbedInitConfig? = null
    /**
     * FIFO queue of configs still waiting for resource initialization; loadInitResource removes
     * one entry per pass.
     */
    private var pendingConfigs = mutableListOf<TTSEmbedInitConfig>()
    private var context: Context? = null
    /**
     * Language and voice currently applied to the engine; loadEmbedResource compares requests
     * against them to skip reloads.
     */
    private var language = ""
    private var voiceName = ""


    /**
     * Set while a synthesis started by startEngineSynthesis may be running, so stopEngineSynthesis
     * only calls into the engine when there is something to stop.
     */
    private var synthesizing = false


    private var resourceLoadSuccess = false
    private var engineInitSuccess = false
    private var soLoadSuccess = false
    /**
     * Guards against a second library load starting while one is in flight.
     */
    private var soLoading = false
    /**
     * Default attempt cap, replaced by the config's embedSoTryCount in initOfflineEngine.
     */
    private var trySoDownLoadMaxCount = 10
    private var trySoDownLoadCount = 0
    /**
     * Major and minor parts of the native engine version joined by an underscore, for example
     * "2_3" from "2.3.1"; empty until the library reports a valid version.
     */
    private var engineVersion: String = ""

    /**
     * Runs once per manager: after a successful engine.init, later calls report success at once
     * without reading files. The engine returns 0 on success, and any other code is passed to
     * onError unchanged.
     */
    @Synchronized
    private fun initNativeEngine(
        frontendResource: String,
        backendResource: String,
        initCallback: InitCallback?
    ) {

        if (engineInitSuccess) {
            initCallback?.onResult(true)
            return
        }

        LocalLogger.debug(tag, "initNativeEmbedEngine start load file ")

        val frontDate = FileUtils.readFileBytes(frontendResource)
        val backDate = FileUtils.readFileBytes(backendResource)

        // Both resource files must be readable; if either read gives null, the engine is not
        // touched and -100 is reported.
        if (frontDate != null && backDate != null) {
            LocalLogger.debug(tag, "initNativeEmbedEngine load file end start init engine")
            val initResult = engine.init(frontDate, backDate)
            engineInitSuccess = initResult == 0
            if (engineInitSuccess) {
                initCallback?.onResult(true)
            } else {
                initCallback?.onError(initResult,"初始化 engine 失败")
            }
            return
        }

        initCallback?.onError(-100,"初始化 engine 失败：frontend backend 资源不存在")

    }


    private fun loadEmbedSo(callback: InitCallback?, initConfig: TTSEmbedInitConfig) {

        LocalLogger.debug(
            tag,
            "loadEmbedSo isEngineInitializing=$soLoading isEngineInitSoLoadSuccess=$soLoadSuccess engineVersionHead=$engineVersion trySoDownLoadCount=$trySoDownLoadCount trySoDownLoadMaxCount=$trySoDownLoadMaxCount"
        )
        // Counts attempts across calls. A successful version check resets the count to 0, so only
        // consecutive failures use up the cap.
        if(trySoDownLoadCount >= trySoDownLoadMaxCount) {
            callback?.onError(605351,"加载so失败")
            return
        }

        if (soLoading) {
            LocalLogger.debug(tag, "loadEmbedSo is loading return")
            callback?.onError(605201,"正在合成，请稍后重试")
            return
        }

        soLoading = true
        // Wraps the caller's callback so that every failure on this path is also logged; success
        // and completion are forwarded unchanged.
        val initCallback = object : InitCallback {
            override fun onError(code: Int, message: String) {
                callback?.onError(code, message)
                LocalLogger.error(tag, "onInitFailed code=$code $message")
            }

            override fun onResult(isSuccess: Boolean) {
                callback?.onResult(isSuccess)
            }

            override fun onComplete() {
                callback?.onComplete()
            }

        }

        // Skips reloading when an earlier load already succeeded with a valid version and goes
        // straight to resource initialization.
        if (soLoadSuccess && !TextUtils.isEmpty(engineVersion)) {
            soLoading = false
            LocalLogger.debug(tag, "loadEmbedSo load success,start load resource")
            loadInitResource(engineVersion, initCallback)
        } else {
            trySoDownLoadCount += 1
            EmbedSoManager.load(context, initConfig.isLoadLibraryByDynLoader,object : EmbedSoManager.EmbedSoLoadListener{
                override fun onSuccess() {
                    soLoading = false
                    // The library counts as loaded even if the version check below fails, so a
                    // retry goes to the early branch only when engineVersion was also set.
                    soLoadSuccess = true

                    val headVersion = engine.engineVersion
                    if (TextUtils.isEmpty(headVersion)) {
                        LocalLogger.debug(tag, "load so success,but engineVersion 版本号为空")
                        initCallback.onError(
                            VERSION_ERROR_CODE,
                            "engineVersion=$headVersion 版本号为空"
                        )
                        return
                    }


                    val strings = headVersion.split(".")
                    // Requires at least three dot-separated parts. "2.3.1" gives "2_3" and moves
                    // on, while "2.3" is rejected with VERSION_ERROR_CODE and leaves engineVersion
                    // empty.
                    if (strings.size > 2) {
                        LocalLogger.debug(tag, "load so success,engineVersion=$headVersion")
                        trySoDownLoadCount = 0
                        // The full version string is published to EnvironmentInfo, while only the
                        // major_minor prefix is used to select resources.
                        EnvironmentInfo.extraTag = headVersion
                        engineVersion = strings[0] + "_" + strings[1]

                        loadInitResource(engineVersion, initCallback)
                    } else {
                        LocalLogger.debug(
                            tag,
                            "load so success,engineVersion=$headVersion 版本号不符合规则"
                        )
                        initCallback.onError(
                            VERSION_ERROR_CODE,
                            "engineVersion=$headVersion 版本号不符合规则"
                        )
                    }
                }

                override fun onFailure(msg: String?) {
                    LocalLogger.debug(tag, "load so failure, $msg")
                    soLoading = false
                    initCallback.onError(LOAD_FAIL_CODE, msg ?: "")
                }

            })
        }

    }



    /**
     * Works through pendingConfigs one entry at a time and calls itself again until the queue is
     * empty. Only the last config's success sets resourceLoadSuccess and leads to engine setup, so
     * earlier queued configs only trigger resource downloads.
     */
    @Synchronized
    private fun loadInitResource(engineVersionHead: String, initCallback: InitCallback?) {

        LocalLogger.debug(
            tag,
            "loadInitResource isEngineInitResourceLoadSuccess = " + resourceLoadSuccess + " engineVersionHead=" + engineVersionHead
        )

        // An empty queue is an error. This happens, for example, when retryLoadSo runs after all
        // configs have been used.
        if (pendingConfigs.size == 0) {
            initCallback?.onError(-1,"没有新的可重试的资源")
            return
        }

        val remove = pendingConfigs.removeAt(0)

        //加载离线资源
        if (!TextUtils.isEmpty(engineVersionHead)) {
            DDDResourceManager.initResources(
                engineVersionHead,
                remove.ttsEmbedInitVoiceName,
                remove.ttsEmbedLoadVoiceNameList,
                remove.ttsEmbedDefaultLanguage,
                remove.ttsEmbedLoadLanguageList,
                object : LoadInitResourceCallback {
                    override fun onInitResourceLoadSuccess(
                        commonInitResource: DDResource,
                        voiceInitResource: DDResource
                    ) {
                        // The queue being empty here means this was the last queued config, so its
                        // voice and language become the ones the engine uses.
                        if (pendingConfigs.size == 0) {
                            resourceLoadSuccess = true
                            //资源加载成功，引擎初始化成功
                            if (engineInitSuccess) {
                                LocalLogger.debug(tag, "onInitResourceLoadSuccess EngineInitSuccess ")
                                loadEmbedResource(
                                    remove.ttsEmbedInitVoiceName,
                                    remove.ttsEmbedDefaultLanguage,
                                    null
                                )

                                initCallback?.onResult(true)

                            } else {
                                // Recorded before init so that loadEmbedResource later treats
                                // these as already loaded.
                                voiceName = remove.ttsEmbedInitVoiceName
                                language = remove.ttsEmbedDefaultLanguage
                                LocalLogger.debug(
                                    tag,
                                    "onInitResourceLoadSuccess  need EngineInit $voiceName $language $commonInitResource $voiceInitResource"
                                )
                                //首次加载，需要初始化引擎
                                initNativeEngine(
                                    commonInitResource.localPath,
                                    voiceInitResource.localPath,
                                    initCallback)

                            }
                        } else {
                            // Success for a config that is not the last one only moves on to the
                            // next queued config, using the same callback.
                            loadInitResource(engineVersionHead, initCallback)
                        }
                    }

                    override fun onInitResourceLoadFail(errorCode: Int, errorMsg: String) {
                        initCallback?.onError(errorCode,errorMsg)
                        // The remaining configs are still processed, but with a null callback, so
                        // the caller hears only this first error.
                        loadInitResource(engineVersionHead, null)
                    }
                })
        } else {
            initCallback?.onError(
                -1,
                "参数错误"
            )
            loadInitResource(engineVersionHead, null)
        }
    }



    /**
     * onComplete fires right away, before any loading, and later results arrive through onResult
     * or onError. Each call adds a config to the queue, so calls made while an earlier load is
     * running are handled in order.
     */
    fun initOfflineEngine(context: Context, initConfig: TTSEmbedInitConfig, callback: InitCallback) {

        this.initConfig = initConfig
        this.context = context
        trySoDownLoadMaxCount = initConfig.embedSoTryCount
        LocalLogger.debug(
            tag,
            "离线engine开始初始化 initVoiceName=" + initConfig.ttsEmbedInitVoiceName
        )

        callback.onComplete()
        //资源Loader初始化
        DDDResourceManager.initLoader()


        pendingConfigs?.run {
            add(initConfig)
        }

        //加载离线Engine so
        loadEmbedSo(callback,initConfig)

    }


    /**
     * Each missing stage is logged separately so a refusal can be traced; the result is true only
     * when all three stages have succeeded.
     */
    fun isEngineCanSynthesis(): Boolean {

        if(!soLoadSuccess) {
            LocalLogger.error(tag, "isEngineCanSynthesis isEngineInitSoLoadSuccess = false")
        }

        if(!resourceLoadSuccess) {
            LocalLogger.error(tag, "isEngineCanSynthesis isEngineInitResourceLoadSuccess = false")
        }
        if(!engineInitSuccess) {
            LocalLogger.error(tag, "isEngineCanSynthesis isEngineInit = false")
        }

        return soLoadSuccess && engineInitSuccess && resourceLoadSuccess
    }

    /**
     * Returns true even while the library is not loaded, as long as attempts remain below the cap;
     * false only after the cap is reached without success.
     */
    fun isEngineInitSuccess(): Boolean {
        if (!soLoadSuccess) {
            LocalLogger.error(
                tag,
                "isEngineInitSuccess so 未加载成功 trySoDownLoadCount=$trySoDownLoadCount trySoDownLoadMaxCount=$trySoDownLoadMaxCount"
            )
            if (trySoDownLoadCount < trySoDownLoadMaxCount) {
                return true
            }
        }
        return soLoadSuccess
    }

    //离线合成，加载发音人，语言资源
    fun loadEmbedResource(
        voiceName: String?,
        language: String?,
        callback: LoadDDDResourceCallback?
    ) {
        val load = ArrayList<DDResource>()
        var loadVoiceResourceName: String? = null
        var loadLanguageResourceName: String? = null
        val counter = AtomicInteger()
        if (voiceName != null && this.voiceName != voiceName) {
            loadVoiceResourceName = voiceName
            counter.incrementAndGet()
        }
        if (language != null) {
            if (DDDResourceManager.getCommonResourceName(this.language) != DDDResourceManager.getCommonResourceName(language)) {
                loadLanguageResourceName = language
                counter.incrementAndGet()
            }
        }

        // A request that changes nothing is reported through onLoadFail with 605353, not as
        // success.
        if (loadLanguageResourceName == null && loadVoiceResourceName == null) {
            callback?.onLoadFail(605353,"参数错误")
            LocalLogger.debug(tag, "loadEmbedResource voice and language not change")
            return
        } else {
            LocalLogger.debug(tag, "loadEmbedResource voice and language changed")
        }

        DDDResourceManager.loadLocalResource(
            loadVoiceResourceName,
            loadLanguageResourceName,
            object : LoadDDDResourceCallback {

                override fun onLoadSuccess(ddResource: DDResource?) {
                    if (ddResource != null) {
                        val path = ddResource.localPath
                        val fileBytes = FileUtils.readFileBytes(path)
                        LocalLogger.debug(tag, "loadEmbedResource onLoadSuccess $ddResource")
                        val resultCode: Int
                        if (fileBytes != null) {
                            // Each arriving resource is matched by its lowercased name, checking
                            // voice first and then language. The matching engine setter must
                            // return 0 before the stored name is updated. A resource matching
                            // neither counts as success without touching the engine.
                            resultCode = if (loadVoiceResourceName != null && (ddResource.name.lowercase(
                                    Locale.getDefault()
                                ).contains(
                                    DDDResourceManager.getVoiceResourceName(
                                        loadVoiceResourceName
                                    )
                                ))
                            ) {

                                val engineVoiceName = setEngineVoiceName(fileBytes)
                                if (engineVoiceName == 0) {
                                    this@EmbedTtsManager.voiceName = loadVoiceResourceName
                                }
                                engineVoiceName
                            } else if (loadLanguageResourceName != null && ddResource.name.lowercase(
                                    Locale.getDefault()
                                ).contains(
                                    DDDResourceManager.getCommonResourceName(
                                        loadLanguageResourceName
                                    )
                                )
                            ) {
                                val engineVoiceName = setEngineLanguage(fileBytes)
                                if (engineVoiceName == 0) {
                                    this@EmbedTtsManager.language = loadLanguageResourceName
                                }
                                engineVoiceName
                            } else {
                                0
                            }
                            if (resultCode == 0) {
                                load.add(ddResource)
                                callback?.onLoadSuccess(ddResource)

                                // onAllLoadSuccess fires only when every expected resource
                                // succeeded; any failure stops the counter from reaching 0.
                                if (counter.decrementAndGet() == 0) {
                                    callback?.onAllLoadSuccess(load)
                                }
                            } else {
                                callback?.onLoadFail(
                                    resultCode,
                                    "加载资源失败：$ddResource"
                                )
                            }
                        } else {
                            callback?.onLoadFail(
                                605353,
                                "加载资源失败：$ddResource"
                            )
                        }
                    } else {
                        callback?.onLoadFail(
                            605353,
                            "加载资源失败：$ddResource"
                        )
                    }
                }

                // Ignored, because completion is tracked by this method's own counter.
                override fun onAllLoadSuccess(ddResourceList: MutableList<DDResource>) {}

                override fun onLoadFail(errorCode: Int, errorMsg: String) {
                    callback?.onLoadFail(errorCode, errorMsg)
                }
            })
    }

    /**
     * The listener is removed first so the caller gets no further callbacks; stopping with null
     * passes no config to the engine.
     */
    fun release() {

        engine.setEmbedEngineListener(null)
        stopEngineSynthesis(null)

    }

    fun startEngineSynthesis(
        synParam: TTSActualSynConfig,
        listener: IEmbedEngineListener
    ): Boolean {


        LocalLogger.debugWithConfig(
            tag,
            "startEngineSynthesis  ${synParam.speaker} ${synParam.language}",
            synParam
        )

        // Returns false without touching the engine if any stage is incomplete.
        if (!isEngineCanSynthesis()) {
            return false
        }

        // Set before the engine calls so a stop request arriving during setup reaches the engine;
        // it is cleared again if any of them throws.
        synthesizing = true

        return try {
            engine.setEmbedEngineListener(listener)
            // Speed and volume are passed as doubles.
            engine.setEngineParams(synParam.speed.toDouble(), synParam.volume.toDouble(), 0.0)
            engine.startSynthesisVoice(synParam)
            true
        } catch (e: Exception) {
            e.printStackTrace()
            synthesizing = false
            false
        }
    }

    fun stopEngineSynthesis(synParam: TTSActualSynConfig?) {
        // The flag is cleared even when the engine is not called, so a later stop does nothing
        // until a new synthesis starts.
        if (isEngineInitSuccess() && engineInitSuccess && synthesizing) {
            engine.setEmbedEngineListener(null)
            engine.stopEngineSynthesis(synParam)
        }
        synthesizing = false
    }

    fun isResourceLoaded(): Boolean {
        return resourceLoadSuccess
    }


    /**
     * Restarts library loading with the stored config but does not queue it again, so resource
     * initialization after the retry needs a config that is still pending.
     */
    fun retryLoadSo(callback: InitCallback?) {
        initConfig?.let {
            loadEmbedSo(callback,it)
        }
    }

    /**
     * Change only the recorded names and not the engine, which changes what loadEmbedResource
     * treats as already loaded.
     */
    fun setLanguage(language: String) {
        this.language = language
    }
    fun setVoiceName(name: String) {
        voiceName = name
    }
    /**
     * Pass the resource bytes to the engine and return its result code; 0 means success, as
     * loadEmbedResource expects.
     */
    fun setEngineLanguage(buffer: ByteArray): Int {
        return engine.setEngineLanguage(buffer)
    }
    fun setEngineVoiceName(buffer: ByteArray): Int {
        return engine.setEngineVoiceName(buffer)
    }
    fun getLanguage(): String {
        return language
    }
    fun getVoiceName(): String {
        return voiceName
    }

}
