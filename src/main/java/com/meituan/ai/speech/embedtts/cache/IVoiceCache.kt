/*
 * Defines a cache that loads and prepares tasks, copies a segment's audio into a caller buffer,
 * and can be destroyed.
 */
package com.meituan.ai.speech.embedtts.cache

import com.meituan.ai.speech.embedtts.TTSTask

/**
 * @Description 语音缓存
 */
interface IVoiceCache {

    /**
     * 加载合成任务
     */
    fun loadTask(task: TTSTask)

    fun prepareTask(task: TTSTask)

    /**
     * 读章节
     */
    fun readSegment(segmentId: String, targetBuffer: ByteArray): Int

    fun destroy()
}
