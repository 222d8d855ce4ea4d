/*
 * Buffers synthesized audio per segment: prepareTask makes one slot per text and starts fetching,
 * fetch callbacks add bytes to slots and merge them in text order into one output list, and
 * readSegment drains that list for a reader. Slot status values are 10 for no data yet, 11 for
 * receiving, 12 for fetched but not merged, and 13 for merged. A segment's state is 2 after
 * prepare, 4 once enough data is buffered, 5 while reading, 3 when the reader has caught up, and 6
 * at the end. Work on a segment runs under a lock on its VoiceCacheDot, and a pool of five threads
 * runs submitted work.
 */
package com.meituan.ai.speech.embedtts.cache.impl

import com.meituan.ai.speech.embedtts.TTSTask
import com.meituan.ai.speech.embedtts.cache.CacheDot
import java.util.LinkedList
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.min

class VoiceCache : BaseVoiceCache() {

    /**
     * Per-segment record: outputData holds merged bytes in text order and readPosition counts how
     * many the reader has taken. Once flushing is set, new bytes of the slot being received go
     * straight to outputData until readSegment clears it.
     */
    class VoiceCacheDot {
        lateinit var task: TTSTask
        var flushing: Boolean = false
        var complete = false
        val segments: LinkedList<CacheDot> = LinkedList()
        /**
         * Starts at 1; prepareTask sets it to 2 before the record is put in dots.
         */
        var state = 1
        val outputData: ArrayList<Byte> = ArrayList()
        var readPosition = AtomicInteger(0)
    }

    /**
     * 如果满足条件 修改状态为缓冲完成并通知回调
     */
    private fun finishSegment(segmentId: String, index: Int) {
        if (!dots.containsKey(segmentId)) {
            return
        }
        dots[segmentId]!!.run {
            // While waiting (state 2 or 3), nothing changes unless the segment is complete or
            // unread bytes reach bufferThreshold. For example, a threshold of 3200 with 5000 bytes
            // merged and 4000 read leaves 1000 unread, so the segment keeps waiting.
            if ((state == 3 || state == 2) &&
                (
                    complete ||
                        (
                            (outputData.size - readPosition.get()) >=
                                task.bufferThreshold
                            )
                    ).not()
            ) {
                return
            }
            // startBuffer tells the callback whether this is the first readiness after prepare
            // (state 2) rather than readiness after the reader ran dry (state 3).
            val startBuffer = state == 2
            val prevState = state
            if (prevState == 3 || prevState == 2) {
                state = 4
                callback?.onVoiceStateChanged(task, startBuffer)
            }
        }
    }

    /**
     * Appends the slot's bytes to outputData and marks the slot merged (13). Its only caller holds
     * the record's lock and has checked that the previous slot is merged, which keeps text order.
     */
    private fun moveSegmentData(segmentId: String, index: Int) {
        if (!dots.containsKey(segmentId)) {
            return
        }
        dots[segmentId]!!.apply {
            val output = this
            segments[index].run {
                output.outputData.addAll(audioBytes)
                audioBytes.clear()
                this.index = 13
            }
        }
    }

    /**
     * Walks the slots from the first. Merged slots are skipped, a fetched slot is merged once its
     * predecessor is, and the first slot still receiving or still empty ends the walk, so later
     * slots cannot overtake it.
     */
    private fun flushReadySegments(segmentId: String, index: Int) {
        if (!dots.containsKey(segmentId)) {
            return
        }
        dots[segmentId]?.run {
            synchronized(this) {
                for (i in 0 until segments.size) {
                    when (segments[i].index) {
                        // 已经完成
                        13 -> continue
                        // 已经完成但还没合并
                        12 -> {
                            val solved = i == 0 || (i > 0 && segments[i - 1].index == 13)
                            if (solved) {
                                moveSegmentData(segmentId, i)
                            }
                        }
                        // 该数据块有新数据帧到来
                        11 -> {
                            // While flushing, this slot's pending bytes move to outputData at
                            // once, even below the threshold.
                            if (flushing) {
                                run {
                                    outputData.addAll(segments[i].audioBytes)
                                    segments[i].audioBytes.clear()
                                }
                                break
                            }
                            // Otherwise the bytes stay in the slot until unread plus pending bytes
                            // reach bufferThreshold. For example, 1000 unread plus 2500 pending
                            // against 3200 moves the 2500 and turns flushing on.
                            if ((outputData.size - readPosition.get()) + segments[i].audioBytes.size >=
                                (
                                    task.bufferThreshold
                                )
                            ) {
                                run {
                                    flushing = true
                                    outputData.addAll(segments[i].audioBytes)
                                    segments[i].audioBytes.clear()
                                }
                                break
                            } else {
                                break
                            }
                        }
                        // 还没数据
                        10 -> break
                        else -> continue
                    }
                }
                // complete is set once the last segment has been merged.
                if (segments[segments.size - 1].index == 13) {
                    complete = true
                }
            }
        }
    }

    /**
     * Records keyed by segmentId. A record leaves when readSegment finishes it or destroy clears
     * the map, and callbacks for an absent id return early.
     */
    private val dots = ConcurrentHashMap<String, VoiceCacheDot>()

    @Suppress("DuplicatedCode")
    override fun readSegment(segmentId: String, buffer: ByteArray): Int {
        if (!dots.containsKey(segmentId)) {
            return -2
        }
        dots[segmentId]?.run {
            synchronized(this) {
            if (task.segmentId != segmentId) {
                return -3
            }
            // Unread byte count; a negative value means readPosition passed the end and raises an
            // exception.
            val index = outputData.size - readPosition.get()
            when {
                index <= 0 -> {
                    if (index == 0) {
                        return if (complete) {
                            state = 6
                            dots.remove(segmentId)
                            -2
                        } else {
                            // Clearing flushing makes the next bytes wait for bufferThreshold
                            // again before finishSegment reports readiness.
                            state = 3
                            flushing = false
                            -1
                        }
                    } else {
                        throw RuntimeException("位置计算错误")
                    }
                }
                else -> {
                    // The first read after readiness moves state 4 to 5. In state 2 or 3, unread
                    // bytes are held back and -2 is returned until finishSegment sets state 4.
                    if (state == 4) {
                        state = 5
                    }
                    return if (state == 5) {
                        // For example, 1000 merged, 600 read and a 256-byte buffer copy bytes 600
                        // to 855 and move readPosition to 856.
                        val readLen = min(index, buffer.size)
                        val start = readPosition.get()
                        for (j in 0 until readLen) {
                            buffer[j] = outputData[j + start]
                        }
                        readPosition.set(readPosition.get() + readLen)
                        readLen
                    } else {
                        -2
                    }
                }
            }
            }
        }
        // Reached if the record was removed between the containsKey check and the lookup.
        return -2
    }

    /**
     * The record goes into dots before loadTask so that data callbacks, which skip unknown ids,
     * find it. An existing record with the same segmentId is replaced.
     */
    override fun prepareTask(task: TTSTask) {
        val dot = VoiceCacheDot()
        dot.task = task
        val size = task.texts.size
        for (i in 0 until size) {
            val d = CacheDot()
            d.segmentId = task.segmentId
            d.textId = task.texts[i].textId
            d.offset = task.texts[i].index
            d.text = task.texts[i]
            d.index = 10
            dot.segments.add(d)
        }
        dot.state = 2
        dots[task.segmentId] = dot

        // fetch data
        loadTask(task)
    }

    /**
     * shutdown stops the pool from accepting new work, and clearing dots makes later callbacks do
     * nothing and reads return -2.
     */
    override fun destroy() {
        executor.shutdown()
        dots.clear()
        destroyFetchers()
    }

    /**
     * Appends bytes to the slot at index and marks it receiving; an out-of-range index is dropped.
     * It then merges before checking readiness, so finishSegment sees the updated outputData; the
     * nested locks on the same record are reentrant.
     */
    override fun onDataReceived(segmentId: String, textId: String, index: Int, data: ByteArray) {
        if (!dots.containsKey(segmentId)) {
            return
        }
        dots[segmentId]?.run {
            synchronized(this) {
                if (index < segments.size) {
                    segments[index].run {
                        audioBytes.addAll(data.asList())
                        this.index = 11
                    }
                } else {
                    return
                }
                flushReadySegments(segmentId, index)
                finishSegment(segmentId, index)
            }
        }
    }

    /**
     * Marks the slot fetched (12) so the walk can merge it once earlier slots are merged. Merging
     * the last slot sets complete, which lets finishSegment report readiness even below the
     * threshold.
     */
    override fun onFetchFinished(segmentId: String, textId: String, index: Int) {
        if (!dots.containsKey(segmentId)) {
            return
        }
        dots[segmentId]?.run {
            synchronized(this) {
                if (index < segments.size) {
                    segments[index].run {
                        this.index = 12
                    }
                } else {
                    return
                }
                flushReadySegments(segmentId, index)
                finishSegment(segmentId, index)
            }
        }
    }

    override fun onFetchError(segmentId: String, code: Int, message: String?) {
        if (!dots.containsKey(segmentId)) {
            return
        }
        // Passes the error to the callback without changing any segment state.
        dots[segmentId]?.run {
            callback?.onError(task, code, message)
        }
    }

    override fun execute(runnable: Runnable) {
        executor.submit(runnable)
    }

    /**
     * Runs the work given to execute on five threads.
     */
    private val executor = Executors.newFixedThreadPool(5)
}
