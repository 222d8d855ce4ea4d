/*
 * Fetches text-to-speech resource bundles through a DDLoader: a common bundle per language and one
 * bundle per voice, each named from resourcePrefix, the voice or language, and baseVersion.
 * initResources has to run first, because it creates the loader and sets baseVersion, which every
 * name builder appends. It then loads the initial language and voice pair, telling the caller only
 * once both have arrived, and starts a separate batch load for extra voices and languages.
 * Recorded loads put name-to-version pairs into voiceVersions, which isVoiceNameExist and
 * getVoiceVersion read under the object's lock. Until initLoader runs, ddLoader is null, so every
 * load call here does nothing and no callback fires.
 */
package com.meituan.ai.speech.fusetts.embed.dddresource

import android.text.TextUtils
import com.meituan.ai.speech.fusetts.callback.CommonCallback
import com.meituan.ai.speech.fusetts.callback.ModelInfoCallback
import com.meituan.ai.speech.fusetts.callback.ModelLoadCallback
import com.meituan.ai.speech.fusetts.config.EnvironmentInfo
import com.meituan.ai.speech.fusetts.config.TTSSynthesisConfig
import com.meituan.ai.speech.fusetts.log.LocalLogger
import com.meituan.ai.speech.fusetts.log.NetLogger
import com.meituan.met.mercury.load.core.DDLoadStrategy
import com.meituan.met.mercury.load.core.DDLoader
import com.meituan.met.mercury.load.core.DDLoaderException
import com.meituan.met.mercury.load.core.DDLoaderManager
import com.meituan.met.mercury.load.core.DDResource
import com.meituan.met.mercury.load.core.LoadCallback
import com.meituan.met.mercury.load.core.MultiLoadCallback
import java.util.concurrent.atomic.AtomicInteger

/**
 * @description DDD资源加载类
 */
object DDDResourceManager {
    private val logTag = DDDResourceManager::class.java.simpleName
    private val loaderName = "speech"
    /**
     * Passed to onInitResourceLoadFail by handleLoadSuccess when the loader reports success but
     * the voice bundle is missing.
     */
    const val voiceErrorCode = 1
    /**
     * Used the same way when the common (language) bundle is missing.
     */
    const val languageErrorCode = 0
    /**
     * Every bundle name starts with this; batchLoadResource strips it again to recover the key it
     * records.
     */
    private val resourcePrefix = "speech_tts_"

    private var ddLoader: DDLoader? = null
    /**
     * Maps a voice or language key to the bundle version first recorded for it; entries are never
     * replaced or removed.
     */
    private var voiceVersions = HashMap<String, String>()
    /**
     * Empty until initResources sets it, so a name built earlier ends in a bare underscore, e.g.
     * "speech_tts_xiaomei_".
     */
    private var baseVersion = ""

    /**
     * Locked on the object, like isVoiceNameExist and getVoiceVersion, because loader callbacks
     * write here while callers read.
     */
    @Synchronized
    private fun addVoiceNameVersion(voiceName: String?, version: String?) {
        // A null or empty name or version is dropped without touching the map.
        if (TextUtils.isEmpty(voiceName) || TextUtils.isEmpty(version)) {
            LocalLogger.debug(logTag, "addDDDVoiceNameVersion voiceName=null $voiceVersions")
            return
        }
        // First version wins: a later load of the same name with a newer version leaves the stored
        // one in place.
        if (!voiceVersions.containsKey(voiceName)) {
            voiceVersions[voiceName!!] = version!!
            LocalLogger.debug(logTag, "addDDDVoiceNameVersion voiceName=$voiceName $voiceVersions")
        } else {
            LocalLogger.debug(logTag, "addDDDVoiceNameVersion voiceName=$voiceName already add $voiceVersions")
        }
    }

    /**
     * 批量下载资源
     */
    private fun batchLoadResource(loadResourceNameList: List<String>) {
        LocalLogger.debug(logTag, "batchLoadDDDResource loadVoiceNameList=$loadResourceNameList")
        // Copying into a HashSet drops duplicate names; LOCAL_FIRST lets bundles already on the
        // device be used.
        ddLoader?.loadBundles(HashSet(loadResourceNameList), DDLoadStrategy.LOCAL_FIRST, object : LoadCallback {
            // Failures here are only logged; initResources gives this batch no callback, so the
            // caller never hears about them.
            override fun onFail(e: Exception) {
                e.printStackTrace()
                LocalLogger.error(logTag, "batchLoadDDDResource---onFail")
                if (e is DDLoaderException) {
                    LocalLogger.error(logTag, "batchLoadDDDResource---onFail, errCode=${e.errCode}, resourceName=${e.resourceName}---${e.message}")
                }
            }

            override fun onSuccess(ddResource: DDResource?) {
                if (ddResource == null) {
                    LocalLogger.error(logTag, "batchLoadDDDResource---onSuccess, ddResource == null")
                } else {
                    LocalLogger.debug(logTag, "batchLoadDDDResource---onSuccess, business=${ddResource.business}, name=${ddResource.name}" +
                            ", version=${ddResource.version}, fileSize=${ddResource.fileSize}" +
                            ", localPath=${ddResource.localPath}, isFromNet=${ddResource.isFromNet}")
                    // With baseVersion "v1", "speech_tts_xiaomei_v1" becomes "xiaomei", but
                    // "speech_tts_common_en_v1" becomes "common_en", so batch-loaded languages are
                    // keyed differently from the raw language name handleLoadSuccess records.
                    val resourceName = ddResource.name.replace(resourcePrefix, "").replace("_$baseVersion", "")
                    addVoiceNameVersion(resourceName, ddResource.version)
                }
            }
        })
    }

    /**
     * 处理onSuccess回调
     */
    private fun handleLoadSuccess(languageDDResource: DDResource?, voiceDDResource: DDResource?, initVoiceName: String, initLanguage: String, loadCallback: LoadInitResourceCallback?) {
        // The language check comes first, so if both bundles are null only languageErrorCode is
        // reported.
        if (languageDDResource == null) {
            LocalLogger.error(logTag, "handleLoadSuccess---language--ddResource == null")
            loadCallback?.onInitResourceLoadFail(languageErrorCode, "commonDDD资源为空")
            return
        }

        if (voiceDDResource == null) {
            LocalLogger.error(logTag, "handleLoadSuccess---voice--ddResource == null")
            loadCallback?.onInitResourceLoadFail(voiceErrorCode, "初始化发音人DDD资源为空")
            return
        }

        LocalLogger.debug(logTag, "handleLoadSuccess $initVoiceName $initLanguage")

        // Keys here are the raw language and voice names given to initResources, not the stripped
        // bundle names.
        addVoiceNameVersion(initLanguage, languageDDResource.version)
        addVoiceNameVersion(initVoiceName, voiceDDResource.version)

        loadCallback?.onInitResourceLoadSuccess(languageDDResource, voiceDDResource)
    }

    /**
     * 加载init资源
     */
    private fun loadInitResource(initVoiceName: String, defaultLanguage: String, strategy: DDLoadStrategy, memoryProcessCallback: LoadInitResourceCallback?) {
        LocalLogger.debug(logTag, "loadDDDInitResource start initVoiceName=$initVoiceName $defaultLanguage $strategy")

        val commonResourceName = getCommonResourceName(defaultLanguage)
        val voiceResourceName = getVoiceResourceName(initVoiceName)
        // The counter and map live across all callback invocations of this one load and are
        // guarded by the map's monitor.
        val loadSuccessCount = AtomicInteger()
        val ddResourceMap = HashMap<String, DDResource>()

        ddLoader?.loadBundles(hashSetOf(commonResourceName, voiceResourceName), strategy, object : LoadCallback {
            // Each failure whose resourceName matches one of the pair produces its own
            // onInitResourceLoadFail, so the caller can receive two failures for one init.
            override fun onFail(e: Exception?) {
                e?.printStackTrace()
                if (e is DDLoaderException) {
                    LocalLogger.error(logTag, "loadDDDInitResource onFail ${e.resourceName} $e")
                    NetLogger.reportModeDownload(false, e.resourceName, "", e.errCode)

                    if (e.resourceName == commonResourceName) {
                        memoryProcessCallback?.onInitResourceLoadFail(100103, "common资源下载失败")
                    }
                    if (e.resourceName == voiceResourceName) {
                        memoryProcessCallback?.onInitResourceLoadFail(100103, "初始化发音人资源下载失败")
                    }
                } else {
                    LocalLogger.error(logTag, "loadDDDInitResource onFail $e")
                    memoryProcessCallback?.onInitResourceLoadFail(100103, "资源下载失败")
                }
            }

            override fun onSuccess(ddResource: DDResource?) {
                var bothLoaded = false
                synchronized(ddResourceMap) {
                    // Only successes for the two requested names are stored and counted; anything
                    // else leaves the count unchanged.
                    if (ddResource != null && (ddResource.name == commonResourceName || ddResource.name == voiceResourceName)) {
                        ddResourceMap[ddResource.name] = ddResource
                        // incrementAndGet makes exactly the second counted success see 2, so
                        // handleLoadSuccess is called once, after the lock is released.
                        bothLoaded = loadSuccessCount.incrementAndGet() == 2
                    }
                }

                LocalLogger.debug(logTag, "loadDDDInitResource onSuccess=$ddResource $loadSuccessCount")

                if (bothLoaded) {
                    handleLoadSuccess(ddResourceMap[commonResourceName], ddResourceMap[voiceResourceName], initVoiceName, defaultLanguage, memoryProcessCallback)
                }

                // Only bundles fetched from the network are reported as downloads; local hits are
                // not.
                if (ddResource != null && ddResource.isFromNet) {
                    NetLogger.reportModeDownload(true, ddResource.name, ddResource.version, 0)
                }

                // A null result is treated as a failure and reported with -999, while the caller
                // gets 100103.
                if (ddResource == null) {
                    LocalLogger.error(logTag, "loadDDDInitResource onFail 资源为空")
                    NetLogger.reportModeDownload(false, "", "", -999)
                    memoryProcessCallback?.onInitResourceLoadFail(100103, "资源为空")
                }
            }
        })
    }

    /**
     * 初始化资源
     */
    fun initResources(engineVersionHead: String, initVoiceName: String, loadVoiceNameList: List<String>?, defaultLanguage: String, loadLanguageNameList: List<String>?, loadCallback: LoadInitResourceCallback?) {
        // Order matters: the loader must exist and baseVersion must be set before any resource
        // name is built below.
        initLoader()
        baseVersion = engineVersionHead
        LocalLogger.debug(logTag, "loadDDResource ddBaseResourceVersion=$baseVersion, initVoiceName=$initVoiceName, " +
                "loadVoiceNameList=$loadVoiceNameList, ddLoader=${if (ddLoader!!.isTestEnv) "测试环境" else "线上环境"}")

        // The batch load below starts right away without waiting for the init pair to finish.
        loadInitResource(initVoiceName, defaultLanguage, DDLoadStrategy.LOCAL_FIRST, loadCallback)

        val loadResourceNameList = ArrayList<String>()
        // Null or empty lists are skipped; voice names go in before language names, and no batch
        // load starts if both add nothing.
        if (loadVoiceNameList?.isNotEmpty() == true) {
            loadVoiceNameList.forEach {
                loadResourceNameList.add(getVoiceResourceName(it))
            }
        }
        if (loadLanguageNameList?.isNotEmpty() == true) {
            loadLanguageNameList.forEach {
                loadResourceNameList.add(getCommonResourceName(it))
            }
        }
        if (loadResourceNameList.isNotEmpty()) {
            batchLoadResource(loadResourceNameList)
        }
    }

    /**
     * 获取common相关的发音人资源名称
     */
    fun getCommonResourceName(languageName: String): String {
        // Example with baseVersion "v1": an empty or default language gives
        // "speech_tts_common_v1", while "EN" gives "speech_tts_common_en_v1".
        return if (TextUtils.isEmpty(languageName) || TTSSynthesisConfig.defaultLanguage == languageName) {
            resourcePrefix + "common_" + baseVersion
        } else {
            resourcePrefix + "common_" + languageName.toLowerCase() + "_" + baseVersion
        }
    }

    /**
     * 获取远端发音人信息
     */
    fun getRemoteModelInfo(voiceName: String, infoCallback: ModelInfoCallback) {
        val resourceName = getVoiceResourceName(voiceName)

        ddLoader?.fetchRemoteResources(setOf(resourceName), null, object : MultiLoadCallback {
            override fun onFail(e: Exception?) {
                e?.printStackTrace()
                // Every failure path here uses the code 605353 with the same message.
                infoCallback.onLoadFail(605353, "$voiceName 资源为空")
            }

            override fun onSuccess(ddResources: MutableList<DDResource>?) {
                // An exception thrown in this block, including one from the callback's
                // onLoadSuccess, is turned into the same onLoadFail.
                try {
                    if (ddResources == null || ddResources.size == 0) {
                        infoCallback.onLoadFail(605353, "$voiceName 资源为空")
                    } else {
                        val resource = ddResources[0]
                        infoCallback.onLoadSuccess(resource.version)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    infoCallback.onLoadFail(605353, "$voiceName 资源为空")
                }
            }
        })
    }

    /**
     * 初始化Loader
     */
    fun initLoader() {
        // Runs only once; the test-environment flag is copied from EnvironmentInfo.isDebug at that
        // moment and not updated if it changes later.
        if (ddLoader == null) {
            ddLoader = DDLoaderManager.getLoader(loaderName)
            ddLoader!!.isTestEnv = EnvironmentInfo.isDebug
        }
    }

    /**
     * 发音人是否已经存在
     */
    @Synchronized
    fun isVoiceNameExist(voiceName: String): Boolean {
        // True only after a version for this exact key has been recorded; a bundle present on disk
        // but never recorded counts as absent.
        LocalLogger.debug(logTag, "isVoiceNameExit voiceName=$voiceName $voiceVersions")
        return voiceVersions.containsKey(voiceName)
    }

    /**
     * 从本地加载资源
     */
    fun loadLocalResource(voiceName: String?, language: String?, loadDDDCallback: LoadDDDResourceCallback?) {
        // At least one of the two names is required; with both null the callback fails at once
        // with 605353.
        if (voiceName == null && language == null) {
            loadDDDCallback?.onLoadFail(605353, "参数为空")
            return
        }

        // A LinkedHashSet keeps the voice bundle ahead of the language bundle and removes
        // duplicates.
        val resourceNames = LinkedHashSet<String>()
        if (voiceName != null) {
            resourceNames.add(getVoiceResourceName(voiceName))
        }
        if (language != null) {
            resourceNames.add(getCommonResourceName(language))
        }

        LocalLogger.debug(logTag, "loadDDDLocalResource $voiceName $language")

        // LOCAL_ONLY never goes to the network, and nothing loaded here is recorded in
        // voiceVersions.
        ddLoader?.loadBundles(resourceNames, DDLoadStrategy.LOCAL_ONLY, object : LoadCallback {
            override fun onFail(e: Exception) {
                e.printStackTrace()
                val message: String
                if (e is DDLoaderException) {
                    LocalLogger.error(logTag, "ddLoader---onFail, errCode=${e.errCode}, resourceName=${e.resourceName}---${e.message}")
                    message = "资源加载失败--resourceName=${e.resourceName}, code=${e.errCode}, message=${e.message}"
                } else {
                    LocalLogger.error(logTag, "loadDDDLocalResource---onFail")
                    message = "资源加载失败"
                }
                // Whatever the exception type, the caller gets 605353; only the message carries
                // the loader's own code.
                loadDDDCallback?.onLoadFail(605353, message)
            }

            override fun onSuccess(ddResource: DDResource?) {
                if (ddResource == null) {
                    LocalLogger.debug(logTag, "loadDDDLocalResource---onSuccess, ddResource == null")
                    loadDDDCallback?.onLoadFail(605353, "发音人DD资源为空")
                } else {
                    LocalLogger.debug(logTag, "loadDDDLocalResource---onSuccess, ddResource=$ddResource")
                    loadDDDCallback?.onLoadSuccess(ddResource)
                }
            }
        })
    }

    /**
     * 获取发音人信息对应的版本
     */
    @Synchronized
    fun getVoiceVersion(voiceName: String): String? {
        // Returns null for a name never recorded, including names only fetched through
        // getLocalModelInfo.
        return voiceVersions[voiceName]
    }

    /**
     * 获取本地发音人信息
     */
    fun getLocalModelInfo(voiceName: String, infoCallback: ModelInfoCallback) {
        // Checks the device only and does not record the version, so isVoiceNameExist stays
        // unchanged.
        loadResource(voiceName, DDLoadStrategy.LOCAL_ONLY, false, infoCallback)
    }

    /**
     * 获取发音人资源名称
     */
    fun getVoiceResourceName(voiceName: String): String {
        // Example: "xiaomei" with baseVersion "v1" gives "speech_tts_xiaomei_v1"; unlike
        // languages, voice names are not lowercased.
        return resourcePrefix + voiceName + "_" + baseVersion
    }

    /**
     * 获取网络发音人信息
     */
    fun getNetModelInfo(voiceName: String, infoCallback: ModelLoadCallback) {
        // Downloads from the network, records the version, and sends the CommonCallback download
        // notifications; the ModelLoadCallback is used as a ModelInfoCallback.
        loadResource(voiceName, DDLoadStrategy.NET_ONLY, true, infoCallback)
    }

    /**
     * 加载resource
     */
    private fun loadResource(voiceName: String, strategy: DDLoadStrategy, recordVersion: Boolean, infoCallback: ModelInfoCallback) {
        val resourceName = getVoiceResourceName(voiceName)

        if (strategy == DDLoadStrategy.NET_ONLY) {
            // The download-start notice goes out before the load, so each NET_ONLY outcome below
            // is paired with a failed or succeeded notice.
            CommonCallback.onModelDownloadStart(resourceName)
        }
        ddLoader?.load(resourceName, strategy, null, object : LoadCallback {
            override fun onFail(e: Exception) {
                e.printStackTrace()
                LocalLogger.error(logTag, "getLocalModelInfo---onFail")
                val message: String
                val resultCode: Int

                // A loader exception passes on its own errCode as the result code; any other
                // exception maps to 605353.
                if (e is DDLoaderException) {
                    LocalLogger.error(logTag, "ddLoader---onFail, error=$e")
                    message = "资源加载失败--resourceName=${e.resourceName}, code=${e.errCode}, message=${e.message}"
                    resultCode = e.errCode
                } else {
                    message = "资源加载失败"
                    resultCode = 605353
                }

                if (strategy == DDLoadStrategy.NET_ONLY) {
                    CommonCallback.onModelDownloadFailed(resourceName, "", resultCode, message)

                    NetLogger.reportModeDownload(false, resourceName, "", resultCode)
                }

                infoCallback.onLoadFail(resultCode, message)
            }

            override fun onSuccess(ddResource: DDResource?) {
                if (ddResource == null) {
                    // A null resource counts as a failure: listeners and the caller get 605353,
                    // while NetLogger gets -999.
                    if (strategy == DDLoadStrategy.NET_ONLY) {
                        CommonCallback.onModelDownloadFailed(resourceName, "", 605353,
                                "$resourceName 资源为空")

                        NetLogger.reportModeDownload(false, resourceName, "", -999)
                    }

                    infoCallback.onLoadFail(605353, "$resourceName 资源为空")
                } else {
                    LocalLogger.debug(logTag, "getLocalModelInfo, ddResource=$ddResource")

                    // Only the network path asks for this, so a version is recorded only after a
                    // successful download.
                    if (recordVersion) {
                        addVoiceNameVersion(voiceName, ddResource.version)
                    }

                    if (strategy == DDLoadStrategy.NET_ONLY) {
                        CommonCallback.onModelDownloadSucceed(resourceName, ddResource.version)

                        NetLogger.reportModeDownload(true, ddResource.name, ddResource.version, 0)
                    }

                    infoCallback.onLoadSuccess(ddResource.version)
                }
            }
        })
    }
}
