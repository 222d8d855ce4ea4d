/*
 * Contract for fetching audio for a task, plus a destroy hook.
 */
package com.meituan.ai.speech.embedtts.data

interface IVoiceDataFetcher {

    fun fetch(task: DataFetcherTask)

    fun destroy()
}
