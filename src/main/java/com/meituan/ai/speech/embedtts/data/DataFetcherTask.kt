/*
 * Holds one synthesis request: its segment id, app key, text segment, config, and the callback
 * that receives the audio.
 */
package com.meituan.ai.speech.embedtts.data

import com.meituan.ai.speech.embedtts.TTSConfig
import com.meituan.ai.speech.embedtts.text.TextSegment

class DataFetcherTask() {

    lateinit var segmentId: String
    lateinit var appKey: String
    lateinit var text: TextSegment
    var cancelled = false
    lateinit var config: TTSConfig
    lateinit var cacheCallback: IVoiceCacheCallback

}
