/*
 * Buffers the PCM bytes of one synthesis session and hands them out in reads the size of the
 * caller's buffer. Synthesis events append packets and toggle a finished flag. startVoiceCache
 * sets the session id that getVoiceData requires and resets the read offset. While data is still
 * arriving, getVoiceData hands out only full buffers; once synthesis ends or fails, it also
 * returns the short tail and then signals completion.
 */
package com.meituan.ai.speech.fusetts.synthesis

import com.meituan.ai.speech.fusetts.log.LocalLogger

import java.util.Collections
import kotlin.math.min

class SynthesisDataManager : IDataSynthesisListener {
    private var mSynthesisFinished = false
    private val tag = "SynthesisVoiceDataCache"
    /**
     * Grows for the whole session; reading never removes bytes, it only advances offset.
     */
    private var voiceDataList = Collections.synchronizedList(ArrayList<Byte>())
    private var mCurrentSessionId = ""
    private var offset = 0
    @Synchronized
    override fun onSynthesisStart(ttsActualSynConfig: TTSActualSynConfig) {
        mSynthesisFinished = true
        voiceDataList.clear()
    }

    @Synchronized
    override fun onDataReceived(ttsActualSynConfig: TTSActualSynConfig, data: ByteArray?, pkgIndex: Int) {
        // Any packet marks the stream unfinished again, so only full buffers are served until
        // onSynthesisEnd or onSynthesisError.
        mSynthesisFinished = false
        data?.let { voiceDataList.addAll(it.toList()) }
    }

    @Synchronized
    fun getVoiceData(sessionId: String, buffer: ByteArray): Int {
        if (sessionId != mCurrentSessionId) {
            LocalLogger.error(tag, "getVoiceData ${hashCode()} -3 sessionId=$sessionId mCurrentSessionId=$mCurrentSessionId")
            return -3
        }
        if (voiceDataList.isEmpty()) {
            LocalLogger.error(tag, "getVoiceData ${hashCode()} -4 sessionId=$sessionId mCurrentSessionId=$mCurrentSessionId")
            return -4
        }
        var length = 0
        try {
            val voiceDataSize = voiceDataList.size
            val playDataLength = buffer.size
            val remain = voiceDataSize - offset // 剩余的 字节数
            if (!mSynthesisFinished) {
                if (remain >= playDataLength) {
                    for (i in 0 until playDataLength) {
                        buffer[i] = voiceDataList[offset + i]
                    }
                    offset += playDataLength
                    length = playDataLength
                } else {
                    length = -1 // 下次再来
                }
            } else {
                if (remain > 0) {
                    val needReadLen = min(remain, playDataLength)
                    for (i in 0 until needReadLen) {
                        buffer[i] = voiceDataList[offset + i]
                    }
                    offset += needReadLen
                    length = needReadLen
                } else if (remain == 0) {
                    length = -2 // 播放完毕
                } else {
                    length = 0
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            length = -5 // 查询错误
        }
        return length
    }

    /**
     * 开始缓存指定会话的音频数据
     */
    @Synchronized
    fun startVoiceCache(sessionId: String) {
        LocalLogger.info(tag, "startVoiceCache ${hashCode()} sessionId=$sessionId")
        // getVoiceData rejects any other session id with -3 until this is called again.
        mCurrentSessionId = sessionId
        this.offset = 0
        voiceDataList.clear()
        mSynthesisFinished = false
    }

    @Synchronized
    fun clearCache() {
        // Keeps the current session id, unlike startVoiceCache.
        this.offset = 0
        voiceDataList.clear()
        mSynthesisFinished = false
    }

    override fun onSynthesisEnd(ttsActualSynConfig: TTSActualSynConfig, isSynEnd: Boolean) {
        mSynthesisFinished = true
    }

    override fun onSynthesisError(ttsActualSynConfig: TTSActualSynConfig, code: Int, message: String) {
        mSynthesisFinished = true
    }

    fun resetCache() {
        clearCache()
    }
}
