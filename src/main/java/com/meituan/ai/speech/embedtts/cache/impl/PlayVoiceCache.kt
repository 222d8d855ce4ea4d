/*
 * Buffers synthesized audio for one task so a player can read it while synthesis is still running.
 * prepareTask creates one cache dot per text and starts loading, and the fetch callbacks add bytes
 * to a dot. processDots then moves audio into voiceData, a list of 1 MiB chunks, strictly in text
 * order. notifyCallbackIfReady tells the callback once enough bytes are queued, and the player
 * pulls them through readSegment, which drops chunks it has read and falls back to buffering when
 * short. The state field orders this handshake, and the write lock guards chunk-list changes.
 */
package com.meituan.ai.speech.embedtts.cache.impl

import com.meituan.ai.speech.embedtts.TTSTask
import com.meituan.ai.speech.embedtts.cache.CacheDot
import com.meituan.ai.speech.embedtts.log.SPLog
import java.util.LinkedList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.math.min

/**
 * 用于边合成边播放的语音缓存
 */
class PlayVoiceCache : BaseVoiceCache() {
    private val TAG = "PlayVoiceCache"
    /**
     * Player-facing states: START waits for the first notification, BUFFER waits for a refill,
     * PUT_DATA means the callback was notified, GET_DATA means reads are being served, and CLEAR
     * makes every handler return early.
     */
    private val STATE_IDLE = 1
    private val STATE_START = 2
    private val STATE_BUFFER = 3
    private val STATE_PUT_DATA = 4
    private val STATE_GET_DATA = 5
    private val STATE_FINISH = 6
    private val STATE_CLEAR = 7

    // 缓存点状态
    private val DOT_EMPTY = 10
    /**
     * Per-dot states, held in the dot's index field: EMPTY has no audio yet, ASSIGNED has received
     * bytes, FINISH has its fetch completed, and MOVED has all of its bytes in voiceData.
     */
    private val DOT_ASSIGNED = 11
    private val DOT_FINISH = 12
    private val DOT_MOVED = 13

    private var state = STATE_IDLE  // 状态

    private val cacheDots: MutableList<CacheDot> = LinkedList<CacheDot>()  // 缓存点列表
    /**
     * Chunks of at most chunkSize bytes. The first chunk is the one being read, and the chunk at
     * writeIndex is the one being filled.
     */
    private val voiceData: MutableList<MutableList<Byte>?>?   // 播放的语音缓存
    private var currentTask: TTSTask? = null  // 当前任务
    private val executor: ExecutorService = Executors.newFixedThreadPool(5)  // 任务执行器
    private val chunkSize: Int = 1024 * 1024  // 块大小
    private val lock: ReentrantReadWriteLock = ReentrantReadWriteLock()  // 读写锁

    /**
     * Also decremented by readSegment when it drops the first chunk, so it stays relative to the
     * current head of voiceData.
     */
    private var writeIndex: Int = 0  // 当前写入块索引
    /**
     * Offset of the next unread byte inside voiceData[0]; reset to 0 whenever that chunk is
     * removed.
     */
    private var readPosition: Int = 0  // 读取位置
    private var isGetFullData: Boolean = false // 是否已经拿到了完整的数据

    /**
     * Once true, processDots moves ASSIGNED bytes straight into voiceData without checking the
     * threshold. It is cleared when readSegment starts buffering, on a new task and on destroy.
     */
    private var cacheFull: Boolean = false // （当前segment的）文本是否已经达到了最小缓存

    init {
        voiceData = LinkedList<MutableList<Byte>?>() // 当前合成的音频缓存
    }

    /**
     * 当前合成数据是否处于播放状态
     */
    fun isActive(): Boolean {
        // CLEAR also counts as active here, so this returns true after destroy.
        return state != STATE_IDLE && state != STATE_FINISH
    }

    /**
     * Fetchers are stopped before the pool and buffers are released. The CLEAR state makes late
     * callbacks, processDots, flushDot and notifyCallbackIfReady return without touching the
     * emptied lists.
     */
    override fun destroy() {
        destroyFetchers()
        executor.shutdownNow()
        currentTask = null
        cacheDots.clear()
        voiceData!!.clear()
        readPosition = 0
        isGetFullData = false
        state = STATE_CLEAR
        cacheFull = false
    }

    /**
     * 最后一段文本数据是否已全部移动到播放队列
     */
    private fun isLastDotFinished(): Boolean {
        // With no dots, index is -1 and the result is false.
        val index = cacheDots.size - 1
        return index >= 0 && !cacheDots.isEmpty() && cacheDots.get(index).index == DOT_MOVED
    }

    override fun prepareTask(task: TTSTask) {
        SPLog.d(TAG, "translateToVoices--添加新的合成任务task=" + task)
        // A finished task is released first. A task is taken only when none is held and the cache
        // is idle or finished; any other call is dropped. CLEAR is never left here, so a destroyed
        // cache takes no new task.
        if (state == STATE_FINISH) {
            currentTask = null
            cacheDots.clear()
            voiceData!!.clear()
            writeIndex = 0
            readPosition = 0
            cacheFull = false
        }
        if (currentTask == null && (state == STATE_IDLE || state == STATE_FINISH)) {
            currentTask = task
            val size = task.texts.size

            // One dot per text, in task order. A dot's list position is the index that
            // onDataReceived and onFetchFinished later receive.
            for (i in 0..<size) {
                val dot = CacheDot()
                dot.segmentId = task.segmentId
                dot.textId = task.texts[i].textId
                dot.offset = task.texts[i].index
                dot.text = task.texts[i]
                dot.index = DOT_EMPTY
                cacheDots.add(dot)
            }

            state = STATE_START
            isGetFullData = false
            // Loading starts only after the dots exist, so the first fetch callback finds its dot.
            loadTask(task)
        }
    }

    /**
     * 缓存点收到合成的音频数据
     */
    override fun onDataReceived(segmentId: String, textId: String, index: Int, data: ByteArray) {
        SPLog.d(
            TAG, """[appendCache]获取数据
            segmentId:${segmentId}
            textId:${textId}
            index:${index}
            data_size:${data.size}
            """.trimIndent()
        )
        // Callbacks for a segment other than the current task's are ignored, which covers late
        // data for a replaced task.
        if (currentTask?.segmentId != segmentId) {
            return
        }

        if (state == STATE_CLEAR) {
            return
        }

        // The cacheDots monitor serializes this handler, onFetchFinished and the buffering branch
        // of readSegment, so dot states, cacheFull and state change one call at a time.
        synchronized(cacheDots) {
            if (index < 0 || index >= cacheDots.size) {
                return
            }

            try {
                val dot = cacheDots.get(index)
                dot.audioBytes.addAll(data.toList())
                dot.index = DOT_ASSIGNED
                processDots(index)
                notifyCallbackIfReady(index)
            } catch (e: Exception) {
                val sb = StringBuilder()
                sb.append(e.toString() + "\n")
                for (error: StackTraceElement in e.getStackTrace()) {
                    sb.append(error.toString() + "\n")
                }
                SPLog.e(TAG, "appendCache ex=" + sb.toString())
            }
        }
    }

    override fun onFetchFinished(segmentId: String, textId: String, index: Int) {
        SPLog.d(
            TAG, """[completeCache]获取数据完成
            segmentId:${segmentId}
            textId:${textId}
            index:${index}
            """.trimIndent()
        )
        if (currentTask?.segmentId != segmentId) {
            return
        }

        if (state == STATE_CLEAR) {
            return
        }

        synchronized(cacheDots) {
            if (index < 0 || index >= cacheDots.size) {
                return
            }

            try {
                val dot = cacheDots.get(index)
                // Only the status changes here. Bytes still held by the dot are moved by flushDot
                // once every earlier dot is MOVED.
                dot.index = DOT_FINISH
                processDots(index)
                notifyCallbackIfReady(index)
            } catch (e: Exception) {
                val sb = StringBuilder()
                sb.append(e.toString() + "\n")
                for (error: StackTraceElement in e.getStackTrace()) {
                    sb.append(error.toString() + "\n")
                }
                SPLog.e(TAG, "completeCache ex=" + sb.toString())
            }
        }
    }

    /**
     * The error is forwarded with the current task; the cache state is left as it is.
     */
    override fun onFetchError(segmentId: String, code: Int, message: String?) {
        val task = currentTask
        if (task != null) {
            if (callback != null) {
                callback!!.onError(task, code, message)
            }
        }
    }

    /**
     * 通知播放器当前状态
     */
    private fun notifyCallbackIfReady(index: Int) {
        if (state == STATE_CLEAR) {
            return
        }

        var getSize = 0

        try {
            getSize = getAvailableSize() // 当前可以获取到的数据量
        } catch (e: Exception) {
        }

        // A task without a threshold gives -1, so any queued amount passes the size check.
        val minCacheSize = currentTask?.bufferThreshold ?: -1 // 至少缓存的数据量

        SPLog.d(
            TAG, """检查是否要通知播放器获取数据
            cache_status=${if (state == STATE_BUFFER) "BUFFERING" else if (state == STATE_START) "START" else ""}
            is_last_index=${index == cacheDots.size - 1}
            is_get_full_data=${isGetFullData}
            is_more_than_min_cache=${getSize >= minCacheSize}
            """.trimIndent()
        )

        // 第一次只有已经合成完成才会去通知，or（正在通知状态 && 数据量大于缓存块大小）
        if ((state != STATE_BUFFER && state != STATE_START)
            || (!isGetFullData && (currentTask == null || getSize < minCacheSize))
        ) {
            return
        }

        val isFirst = state == STATE_START
        state = STATE_PUT_DATA
        val task = currentTask
        if (task != null && callback != null) {
            callback!!.onVoiceStateChanged(task, isFirst)
        }
    }

    /**
     * 将缓存点中的数据移动到播放队列中
     */
    private fun flushDot(index: Int) {
        if (state == STATE_CLEAR) {
            return
        }

        if (cacheDots.isEmpty()) {
            return
        }

        // The caller passes a dot whose predecessor is already MOVED (or index 0), so the
        // remaining bytes are appended right after the previous text's audio.
        var dot = cacheDots.get(index)
        val bytes = dot.audioBytes
        writeVoiceData(bytes)
        bytes.clear()
        dot.index = DOT_MOVED
    }

    /**
     * 获取已缓存的数据大小
     */
    private fun getAvailableSize(): Int {
        if (voiceData!!.size == 0) {
            return 0
        }

        // Chunks strictly between the first and the writeIndex chunk are full. Example: writeIndex
        // 3, 100 bytes read from a full chunk 0, and 500 bytes in chunk 3 give 2*1048576 +
        // (1048576-100) + 500.
        val fullChunksSize =
            (if (writeIndex > 1) (writeIndex - 1) * chunkSize else 0) // 已写入的完整缓存数据
        val currentChunkSize = voiceData[0]!!.size - readPosition // 当前缓存数据可读取的数据量
        // Taken only when there are several chunks; with a single chunk, its bytes are already
        // counted in currentChunkSize.
        val lastChunkSize = if (voiceData.size > 1) voiceData[voiceData.size - 1]!!.size else 0 // 最后一块中的缓存量

        return fullChunksSize + currentChunkSize + lastChunkSize
    }

    /**
     * 将缓存队列中的数据合并到播放队列中
     */
    private fun processDots(index: Int) {
        if (state == STATE_CLEAR) {
            return
        }

        if (currentTask == null) {
            return
        }

        // 将已合成的文本数据移动到播放队列中
        val dotSize = cacheDots.size
        // Dots are visited in text order, and the walk stops at the first dot whose audio cannot
        // be queued yet. Later texts therefore never enter voiceData ahead of earlier ones.
        for (dotIndex in 0..<dotSize) {
            if (!cacheDots.isEmpty() && cacheDots.get(dotIndex).index == DOT_MOVED) {// 已移动到播放队列的文本，跳过
                continue
            } else if (!cacheDots.isEmpty() && cacheDots.get(dotIndex).index == DOT_FINISH) {  // 已合成完毕的文本
                // A finished dot is flushed only if it is the first dot or its predecessor is
                // MOVED. Because the status is read again on each pass, one call can flush several
                // consecutive finished dots.
                if (dotIndex == 0 || (dotIndex > 0 && !cacheDots.isEmpty() && cacheDots.get(dotIndex - 1).index == DOT_MOVED)) {  // 第一个文本直接写入
                    flushDot(dotIndex)
                }
            } else if (!cacheDots.isEmpty() && cacheDots.get(dotIndex).index == DOT_ASSIGNED) {  // 已合成，待移动的文本

                // Bytes moved from an ASSIGNED dot leave it ASSIGNED with an emptied buffer. Its
                // later bytes arrive through new data or through flushDot when it finishes.
                val dot = cacheDots.get(dotIndex)
                if (cacheFull) {  // 此文本在播放队列中已经达到缓存大小，直接加入播放队列
                    writeVoiceData(dot.audioBytes)
                    dot.audioBytes.clear()
                    break
                } else {

                    // 合并前需要校验数据量是否满足最小缓存
                    var getSize = 0

                    try {
                        getSize = getAvailableSize() // 当前可以获取到的数据量
                    } catch (e: Exception) {
                    }

                    val minCacheSize = currentTask?.bufferThreshold ?: -1 // 至少缓存的数据量

                    // 当前文本可以达到最小缓存大小，合并文本到播放队列后跳出循环，下次再进行判断
                    if (dot.audioBytes.size + getSize >= minCacheSize) {
                        cacheFull = true
                        writeVoiceData(dot.audioBytes)
                        dot.audioBytes.clear()
                        break
                    }

                    // 校验未达到缓存大小，跳出循环，继续合成当前文本
                    break
                }
            } else if (!cacheDots.isEmpty() && cacheDots.get(dotIndex).index == DOT_EMPTY)  // 当前文本正在合成，不读取也不继续读取下一段文本
            {
                break
            }
        }

        // isGetFullData turns true once the last dot is moved.
        if (isLastDotFinished()) {
            isGetFullData = true
        }
    }

    /**
     * 追加存储数据（播放队列）
     */
    private fun writeVoiceData(data: MutableList<Byte>) {
        // The write lock keeps this append from interleaving with readSegment's chunk removal and
        // writeIndex decrement.
        val wLock = lock.writeLock()
        wLock.lock()
        val tmpData = voiceData ?: run {
            wLock.unlock()
            return
        }
        try {
            // 需要增加一块缓存
            if (writeIndex == tmpData.size) {
                tmpData.add(ArrayList(chunkSize + 10)) // 给10字节预留空间
            }

            var currentChunk: MutableList<Byte> = tmpData[writeIndex]!!
            if (currentChunk.size < chunkSize) {
                for (byte: Byte in data) { // 一个一个加，如果超过了块大小，就换下一个块
                    currentChunk.add(byte)
                    // A full chunk is closed and a new one appended at once, so the chunk at
                    // writeIndex is never full. Example: 1048000 bytes plus 1000 incoming fill it
                    // with 576, then 424 go into the new chunk.
                    if (currentChunk.size == chunkSize) {
                        writeIndex++
                        currentChunk = ArrayList<Byte>(chunkSize + 10)
                        tmpData.add(currentChunk)
                    }
                }
            }

        } catch (e: Exception) {
            val sb = StringBuilder()
            sb.append(e.toString() + "\n")
            for (error: StackTraceElement in e.getStackTrace()) {
                sb.append(error.toString() + "\n")
            }
            SPLog.e(TAG, "writeVoiceCache ex=" + sb.toString())
        }
        wLock.unlock()
    }

    /**
     * 数据被播放器获取
     */
    override fun readSegment(segmentId: String, data: ByteArray): Int {

        // 其他任务的调用返回，停止返回数据
        val task = currentTask
        // Return codes: a positive value is the number of bytes copied into data. -1 means wait
        // for a notification, -2 means all audio was delivered, and the other negatives report a
        // missing task, another segment, no data or an internal failure.
        if (task == null) {
            SPLog.e(TAG, "当前任务为空，停止返回数据")
            return -4
        }
        if (task.segmentId != segmentId) {
            SPLog.e(TAG, "当前任务错误，停止返回数据")
            return -3
        }

        // 当前没有数据
        try {
            if (voiceData!!.isEmpty() || voiceData[0]!!.isEmpty()) {
                SPLog.e(TAG, "当前数据为空")
                return -5
            }
        } catch (e: Exception) {
            val sb = StringBuilder()
            sb.append(e.toString() + "\n")
            for (error: StackTraceElement in e.getStackTrace()) {
                sb.append(error.toString() + "\n")
            }
            SPLog.e(TAG, "当前数据为空：" + sb.toString())
            return -6
        }

        var getSize = 0
        try {  // 保险起见，捕获异常
            getSize = getAvailableSize() // 当前可以获取到的数据量
        } catch (e: Exception) {
        }

        try {
            val isDotFinished = isLastDotFinished()
            // 有数据可读取
            if ((isDotFinished && getSize > 0) || (!isDotFinished && getSize >= data.size)) {
                if (state == STATE_PUT_DATA) {  // 状态刚从通知缓存中转过来
                    state = STATE_GET_DATA
                }

                // Data that is present in START or BUFFER is still refused with -1 until
                // notifyCallbackIfReady has moved the state to PUT_DATA.
                if (state == STATE_GET_DATA) {
                    val readSize = min(getSize, data.size)
                    var currentChunk: MutableList<Byte>
                    currentChunk = voiceData!![0]!!
                    for (index in 0..<readSize) {
                        if (readPosition < currentChunk.size) {
                            data[index] = currentChunk[readPosition]
                            readPosition++
                        } else {
                            // The exhausted first chunk is dropped and writeIndex shifts down to
                            // match, so getAvailableSize and writeVoiceData keep pointing at the
                            // same chunk.
                            lock.writeLock().lock()
                            voiceData.removeAt(0) // 移除第一块
                            writeIndex--
                            readPosition = 0
                            if (voiceData.size > 0 && voiceData[0]!!.size > 0) {
                                currentChunk = voiceData[0]!!
                                data[index] = currentChunk.get(readPosition)
                                readPosition++
                            }
                            lock.writeLock().unlock()
                            if (voiceData.size == 0) {
                                break
                            }
                        }
                    }
                    SPLog.d(TAG, "输出语音数据，size=" + readSize)
                    return readSize
                }
                return -1
            } else if (!isDotFinished && getSize < data.size) {  // 当前缓存数据不足，进入缓存状态
                SPLog.d(TAG, "语音缓冲中数据获取完")
                synchronized(cacheDots) {
                    state = STATE_BUFFER
                    cacheFull = false
                    notifyCallbackIfReady(cacheDots.size - 1)
                }
                return -1
            } else if (isDotFinished && getSize == 0) {  // 当前缓存数据已获取完毕
                SPLog.d(TAG, "全部数据获取完成")
                state = STATE_FINISH
                return -2
            }
            // Reached only when the last dot is MOVED and the computed size is negative, because
            // every other combination matches a branch above.
            SPLog.e(TAG, "位置计算错误")
            state = STATE_FINISH
            return -7
        } catch (e: Exception) {
            val sb = StringBuilder()
            sb.append(e.toString() + "\n")
            for (error: StackTraceElement in e.getStackTrace()) {
                sb.append(error.toString() + "\n")
            }
            SPLog.e(TAG, sb.toString())
            state = STATE_FINISH
            return -8
        }
    }

    /**
     * Work runs on the fixed pool of five threads, which destroy shuts down.
     */
    override fun execute(runnable: Runnable) {
        executor.submit(runnable)
    }
}
