/*
 * Holds one text piece; its lateinit fields throw if read before being set, and index starts at
 * -1.
 */
package com.meituan.ai.speech.embedtts.text

class TextSegment {
    lateinit var text: String
    var index = -1
    lateinit var textId: String
    lateinit var segmentId: String
}
