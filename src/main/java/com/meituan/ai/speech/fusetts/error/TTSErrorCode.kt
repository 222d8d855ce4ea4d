/*
 * Holds the SDK's integer error codes as constants. Each constant is named after its own value, so
 * a code seen in a log maps straight to its constant.
 */
package com.meituan.ai.speech.fusetts.error

/**
 * 错误码
 */
object TTSErrorCode {
    /**
     * The 6054xx block continues after 605412 at the bottom, so the list is not in numeric order.
     * Keep new values unique, since callers compare plain Int values.
     */
    const val ERROR_605413: Int = 605413
    const val ERROR_605414: Int = 605414
    const val ERROR_605415: Int = 605415
    const val ERROR_605416: Int = 605416
    const val ERROR_605420: Int = 605420
    const val ERROR_605422: Int = 605422
    const val ERROR_605423: Int = 605423
    const val ERROR_605424: Int = 605424
    const val ERROR_605425: Int = 605425


    const val ERROR_605501: Int = 605501
    const val ERROR_605502: Int = 605502

    /**
     * These two codes are in the 100xxx range, outside the 605xxx family that the rest use.
     */
    const val ERROR_100503: Int = 100503
    const val ERROR_100103: Int = 100103

    const val ERROR_605001: Int = 605001
    const val ERROR_605002: Int = 605002
    const val ERROR_605101: Int = 605101
    const val ERROR_605103: Int = 605103
    const val ERROR_605104: Int = 605104
    const val ERROR_605105: Int = 605105
    const val ERROR_605106: Int = 605106
    const val ERROR_605201: Int = 605201
    const val ERROR_605301: Int = 605301
    const val ERROR_605302: Int = 605302
    const val ERROR_605303: Int = 605303
    const val ERROR_605320: Int = 605320
    const val ERROR_605321: Int = 605321
    const val ERROR_605322: Int = 605322
    const val ERROR_605323: Int = 605323
    const val ERROR_605324: Int = 605324
    const val ERROR_605325: Int = 605325
    const val ERROR_605350: Int = 605350
    const val ERROR_605351: Int = 605351
    const val ERROR_605352: Int = 605352
    const val ERROR_605353: Int = 605353
    const val ERROR_605401: Int = 605401
    const val ERROR_605410: Int = 605410
    const val ERROR_605411: Int = 605411
    const val ERROR_605412: Int = 605412
}
