package com.meituan.ai.speech.fusetts.net.data

/**
 * The JSON body the speech server answers a failed request with.
 */
class BaseResult {
    var code: Int = -1
    var msg: String? = null
}
