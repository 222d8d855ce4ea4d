/*
 * Receives a task's audio chunks, its completion, or a failure with a code and message.
 */
package com.meituan.ai.speech.embedtts.data

interface IVoiceCacheCallback {

    fun onData(task: DataFetcherTask, data: ByteArray) //合成

    fun onFinish(task: DataFetcherTask) //结束

    fun onFailed(task: DataFetcherTask, code: Int, message: String?)
}
