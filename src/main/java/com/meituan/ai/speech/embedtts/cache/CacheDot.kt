/*
 * Records cache state for one text: its segment and text IDs, order index, completion flag, an
 * offset starting at -1, and collected audio bytes.
 */
package com.meituan.ai.speech.embedtts.cache

import com.meituan.ai.speech.embedtts.text.TextSegment

/**
 * @Description 缓存点位
 */
class CacheDot() {

    lateinit var segmentId: String
    lateinit var textId: String
    lateinit var text: TextSegment
    var index: Int = 0
    var complete: Boolean = false
    var offset: Int = -1
    var audioBytes: ArrayList<Byte> = ArrayList()


}
