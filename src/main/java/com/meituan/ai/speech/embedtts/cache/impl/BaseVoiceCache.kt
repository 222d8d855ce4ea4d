/*
 * Turns each loaded task into fetch requests on an EmbedVoiceDataFetcher. It forwards the
 * fetcher's data, finish and failure callbacks to abstract hooks keyed by segment ID, and by text
 * ID and index for data and finish. Subclasses choose where work runs through execute and decide
 * what the hooks store. Fetchers stay in a list until destroyFetchers tears them all down
 * together.
 */
package com.meituan.ai.speech.embedtts.cache.impl

import com.meituan.ai.speech.embedtts.TTSTask
import com.meituan.ai.speech.embedtts.cache.IVoiceCache
import com.meituan.ai.speech.embedtts.cache.IVoiceCacheManagerCallback
import com.meituan.ai.speech.embedtts.data.DataFetcherTask
import com.meituan.ai.speech.embedtts.data.IVoiceCacheCallback
import com.meituan.ai.speech.embedtts.data.impl.EmbedVoiceDataFetcher

/**
 * @Description 语音缓存基本信息
 */
abstract class BaseVoiceCache: IVoiceCache {

    /**
     * Assigned by the owner for task-level notifications; no code in this class reads it.
     */
    var callback: IVoiceCacheManagerCallback? = null

    /**
     * One fetcher is added per loadTask call. Entries are removed when destroyFetchers runs.
     */
    private val fetcherList: MutableList<EmbedVoiceDataFetcher> by lazy {
        mutableListOf<EmbedVoiceDataFetcher>()
    }

    /**
     * Destroys every fetcher in the list and then empties it.
     */
    fun destroyFetchers() {
        fetcherList.forEach {
            it.destroy()
        }
        fetcherList.clear()
    }

    override fun loadTask(task: TTSTask) {
        // All setup runs inside execute, so creating the fetcher and adding it to the list happen
        // wherever the subclass dispatches the runnable.
        execute{
            // A single fetcher serves every text segment of the task. Each segment becomes its own
            // DataFetcherTask that shares the task's appKey, segmentId and config.
            val fetcher = EmbedVoiceDataFetcher()
            for (segment in task.texts) {
                val fetcherTask = DataFetcherTask().apply {
                    this.appKey = task.appKey
                    this.segmentId = task.segmentId
                    this.text = segment
                    config = task.config
                    cacheCallback = object: IVoiceCacheCallback {

                        override fun onData(task: DataFetcherTask, data: ByteArray) {
                            onDataReceived(task.segmentId, task.text.textId, task.text.index, data)
                        }

                        override fun onFinish(task: DataFetcherTask) {
                            onFetchFinished(task.segmentId, task.text.textId, task.text.index)
                        }

                        override fun onFailed(task: DataFetcherTask, code: Int, message: String?) {
                            // Failures pass only the segment ID, while data and finish also pass
                            // the text ID and index.
                            onFetchError(task.segmentId, code, message)
                        }

                    }
                }
                fetcher.fetch(fetcherTask)
            }
            fetcherList.add(fetcher)
        }
    }


    abstract fun onDataReceived(segmentId: String, textId: String, index: Int, data: ByteArray)

    abstract fun onFetchFinished(segmentId: String, textId: String, index: Int)

    abstract fun onFetchError(segmentId: String, code: Int, message: String?)

    abstract fun execute(runnable: Runnable)

}
