package com.meituan.ai.speech.fusetts.data

/**
 * Reports how initialization ended: a success flag, an error code with a message, and completion.
 */
interface InitCallback {
    fun onResult(isSuccess: Boolean)

    fun onError(code: Int, message: String)

    fun onComplete()
}
