/*
 * Stores synthesized audio bytes in a DiskLruCache and reads them back, keyed by an MD5 hex digest
 * of a CacheInfo built from the synthesis config. init must run first to open the cache; until it
 * does, lookups return an empty list and saves report failure. A session start creates one
 * CacheInfoSaveCallback whose onDataReady writes the data to the cache, and the getters hand that
 * callback to the caller. The listener variant also forwards start, success and error to an
 * ITaskSynthesisCallback. Both start methods share one sessionStarted flag, so only the first call
 * in this class's lifetime creates a callback.
 */
package com.meituan.ai.speech.fusetts.cache

import android.content.Context
import com.meituan.ai.speech.fusetts.callback.CommonCallback
import com.meituan.ai.speech.fusetts.config.EnvironmentInfo
import com.meituan.ai.speech.fusetts.log.LocalLogger
import com.meituan.ai.speech.fusetts.synthesis.TTSActualSynConfig
import com.meituan.ai.speech.fusetts.synthesis.helper.VoiceNameHelper
import com.meituan.ai.speech.fusetts.taskmanager.ITaskSynthesisCallback
import com.meituan.ai.speech.fusetts.utils.FileUtils
import com.jakewharton.disklrucache.DiskLruCache
import com.sankuai.common.utils.MD5
import java.io.IOException
import java.io.InputStream

class CacheInfoManager {
    private val logTag = "CacheInfo"

    /**
     * Multiplier that turns the megabyte count given to init into the byte limit DiskLruCache
     * expects.
     */
    private val MB = (1024 * 1024).toLong() //MByte

    /**
     * Set by whichever start method runs first and never cleared here, so later start calls do
     * nothing.
     */
    private var sessionStarted = false

    private var sessionId: String = ""

    /**
     * Built only by startSessionWithListener; stays null if startSessionWithoutListener ran first.
     */
    private var listenerCallback: CacheInfoSaveCallback? = null

    /**
     * Built only by startSessionWithoutListener; stays null if startSessionWithListener ran first.
     */
    private var cacheSaveCallback: CacheInfoSaveCallback? = null

    private var mDiskLruCache: DiskLruCache? = null

    private var mContext: Context? = null

    /**
     * DiskLruCache only accepts short keys made of lowercase letters, digits, underscore and dash,
     * so the readable name, which holds the raw text, is hashed to a 32-character hex string.
     */
    private fun getFileMd5Key(cacheInfo: CacheInfo): String {
        val cacheFileName = cacheInfo.buildCacheFileName()
        LocalLogger.debug(logTag, "getFileMd5Key fileConfigStr=$cacheFileName")
        val cacheKey: String = MD5.md5Hex(cacheFileName.toByteArray())
        return cacheKey
    }

    /**
     * Returns an empty list on a cache miss, before init, or when the cache failed to open. If
     * reading throws, it returns whatever bytes were collected before the exception.
     */
    private fun loadCacheVoice(cacheKey: String): ArrayList<Byte> {
        val array: ArrayList<Byte> = ArrayList<Byte>()
        var inputStream: InputStream? = null
        try {
            // Snapshot is null when the key is absent; index 0 matches the single value per entry
            // set in init.
            val snapshot = mDiskLruCache?.get(cacheKey)
            if (snapshot != null) {
                inputStream = snapshot.getInputStream(0)
            }
            if (inputStream != null) {
                val bytes = ByteArray(1024)
                // only the bytes actually read in this pass are kept
                var count = inputStream.read(bytes)
                while (count != -1) {
                    // read may fill less than the whole buffer, so only count bytes are appended.
                    array.addAll(bytes.take(count))
                    count = inputStream.read(bytes)
                }
            }
            return array
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            try {
                inputStream?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        return array
    }

    /**
     * Derives the key exactly as getSynthesisCacheKey does, so data saved here is found later for
     * the same config and versions.
     */
    private fun saveCacheInfo(config: TTSActualSynConfig, pcmData: ByteArray): Int {
        val voiceResourceVersion = VoiceNameHelper.getVoiceVersion(config.speaker)
        val cacheInfo = CacheInfo(config, voiceResourceVersion, EnvironmentInfo.sdkVersionName)
        val cacheKey = getFileMd5Key(cacheInfo)
        LocalLogger.debug(
            logTag,
            "saveCacheInfo diskLruCacheSize=" + mDiskLruCache?.size() + " cacheKey=" + cacheKey + ", cacheInfo=" + cacheInfo
        )
        val result = saveCacheInfo(cacheKey, pcmData, config)
        LocalLogger.debug(logTag, "saveCacheInfo end diskLruCacheSize=" + mDiskLruCache?.size())
        return result
    }

    /**
     * Reports start, then saved or failed, through CommonCallback, and returns 0 on success or the
     * failure code.
     */
    private fun saveCacheInfo(cacheKey: String, pcmData: ByteArray, config: TTSActualSynConfig): Int {
        CommonCallback.onCacheStart(config, cacheKey)
        // 605502: saving the cache failed, 0: success
        var errorCode = 605502
        // edit returns null when the cache was never opened, and DiskLruCache also returns null
        // while another edit of the same key is open.
        val editor = mDiskLruCache?.edit(cacheKey)
        if (editor == null) {
            LocalLogger.error(logTag, "saveCacheInfo DiskLruCache为空")
            CommonCallback.onCacheFailed(config, errorCode, "DiskLruCache为空", cacheKey)
            return errorCode
        }
        try {
            editor.newOutputStream(0).use {
                it.write(pcmData)
                it.flush()
            }
            // The entry becomes visible to get only after commit.
            editor.commit()
            CommonCallback.onCacheSaved(config, cacheKey)
            errorCode = 0
        } catch (e: Exception) {
            e.printStackTrace()
            // Abort releases the edit lock so the key can be written again; errors from abort
            // itself are ignored.
            runCatching { editor.abort() }
            LocalLogger.error(logTag, "saveCacheInfo 保存合成文件错误, ex=" + e.message)
            CommonCallback.onCacheFailed(config, 605502, "保存合成文件错误, ex=" + e.message, cacheKey)
            return errorCode
        }
        return errorCode
    }

    /**
     * Returns the cached audio bytes for the config, or an empty list on a miss.
     */
    fun getSynthesisCacheKey(actualSynConfig: TTSActualSynConfig): ArrayList<Byte> {
        val voiceResourceVersion: String = VoiceNameHelper.getVoiceVersion(actualSynConfig.speaker)
        val cacheInfo = CacheInfo(actualSynConfig, voiceResourceVersion, EnvironmentInfo.sdkVersionName)
        val cacheKey: String = getFileMd5Key(cacheInfo)
        LocalLogger.debug(logTag, "getSynthesisCacheKey cacheKey=$cacheKey, cacheInfo=$cacheInfo")
        return loadCacheVoice(cacheKey)
    }

    /**
     * Opening happens once; later calls only replace the stored context. An open failure is logged
     * and leaves the cache null.
     */
    fun init (context: Context, cacheMaxSize: Int) {
        mContext = context
        LocalLogger.debug(logTag, "init mDiskLruCache=" + mDiskLruCache + ", maxDiskCacheSize=" + MB * cacheMaxSize)
        if (mDiskLruCache == null) {
            try {
                val cachePath = FileUtils.getDiskCacheDir(context)
                LocalLogger.debug(logTag, "init cachePath=$cachePath")
                // Passing the SDK version code as the app version makes DiskLruCache discard
                // existing entries when that code changes; one value per entry.
                mDiskLruCache = DiskLruCache.open(cachePath, EnvironmentInfo.sdkVersionCode,  1, MB * cacheMaxSize)
            } catch (e: Throwable) {
                e.printStackTrace()
                LocalLogger.info(logTag, "init failed, error = ${e.localizedMessage}")
            }
        }
    }

    /**
     * Only onDataReady acts: it saves the data and discards the result code.
     */
    fun startSessionWithoutListener(sessionId: String) {
        if (sessionStarted) {
            //Ignore
        } else {
            sessionStarted = true
            this.sessionId = sessionId
            cacheSaveCallback = object : CacheInfoSaveCallback {
                override fun onBegin(actualSynConfig: TTSActualSynConfig) {
                    //Ignore
                }

                override fun onDataReady(actualSynConfig: TTSActualSynConfig, data: ByteArray) {
                    saveCacheInfo(actualSynConfig, data)
                }

                override fun onError(actualSynConfig: TTSActualSynConfig, code: Int, message: String) {

                }
            }

        }
    }

    /**
     * synSessionCallback may be null, in which case saving still happens but nothing is notified.
     */
    fun startSessionWithListener(sessionId: String, synSessionCallback: ITaskSynthesisCallback?) {
        if (sessionStarted) {
            //Ignore
        } else {
            sessionStarted = true
            this.sessionId = sessionId
            listenerCallback = object : CacheInfoSaveCallback {
                override fun onBegin(actualSynConfig: TTSActualSynConfig) {
                    synSessionCallback?.onSynthesisStart(actualSynConfig)
                }

                // A failed save is reported as a synthesis error with the save error code instead
                // of as success.
                override fun onDataReady(actualSynConfig: TTSActualSynConfig, data: ByteArray) {
                    val errorCode = saveCacheInfo(actualSynConfig, data)
                    if (errorCode == 0) {
                        synSessionCallback?.onSynthesisEnd(actualSynConfig, true)
                    } else {
                        synSessionCallback?.onSynthesisError(actualSynConfig, errorCode, "保存合成文件错误")
                    }
                }

                override fun onError(actualSynConfig: TTSActualSynConfig, code: Int, message: String) {
                    synSessionCallback?.onSynthesisError(actualSynConfig, code, message)
                }
            }
        }
    }

    fun getListenerCallback(): CacheInfoSaveCallback? {
        return listenerCallback
    }

    fun getCacheSaveCallback(): CacheInfoSaveCallback? {
        return cacheSaveCallback
    }
}
