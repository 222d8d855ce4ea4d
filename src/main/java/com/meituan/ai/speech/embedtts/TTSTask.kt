/*
 * Bundles one synthesis job: the split texts, config, segment ID, buffer threshold and app key.
 * texts and config are lateinit, so toString throws if either is read before being set.
 */
package com.meituan.ai.speech.embedtts

import com.meituan.ai.speech.embedtts.text.TextSegment

/**
 * @Description 合成任务
 */
class TTSTask() {


    lateinit var texts: List<TextSegment>
    lateinit var config: TTSConfig
    var segmentId: String = ""
    var bufferThreshold: Int = -1
    var active = true
    var appKey: String = ""

    override fun toString(): String {
        return """
            --------合成任务------------------
            段落ID=$segmentId
            切分后文本数量=${texts.size}
            缓冲最小阈值=$bufferThreshold
            配置=$config
            appKey=$appKey
            -----------------END-------------
        """.trimIndent()
    }
}
