/*
 * Declares a manager that adds and loads tasks, writes and reads audio by segment ID, and reports
 * through a registered callback. It also says whether the memory pool holds data and can be
 * stopped or destroyed.
 */
package com.meituan.ai.speech.embedtts.cache

import com.meituan.ai.speech.embedtts.TTSTask

/**
 * @Description 缓存管理
 */
interface IVoiceCacheManager {

    /**
     * 读章节
     */
    fun readSegment(segmentId: String, targetBuffer: ByteArray): Int

    fun stop()

    /**
     * 写章节
     */
    fun writeSegment(segmentId: String, data: ByteArray): Int

    /**
     * 增加任务
     */
    fun addTask(task: TTSTask)

    fun loadTask(task: TTSTask)

    /**
     * 设置回调
     */
    fun setCallback(callback: IVoiceCacheManagerCallback)

    /**
     * 销毁
     */
    fun destroy()


    /**
     * 内存缓存池是否有数据
     */
    fun isReady(): Boolean

}
