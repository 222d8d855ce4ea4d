package com.meituan.ai.speech.embedtts.cache

import com.meituan.ai.speech.embedtts.TTSTask

/**
 * @Description 缓存管理回调
 */
interface IVoiceCacheManagerCallback {

    /**
     * 失败
     */
    fun onError(task: TTSTask, code: Int, message: String?)


    /**
     * 缓存开始或者结束
     */
    fun onVoiceStateChanged(task: TTSTask, isStart: Boolean)

}
