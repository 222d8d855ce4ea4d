/*
 * Holds mutable settings for loading the embedded engine: dynamic loading, the language and voice
 * lists, the initial voice and language, and a retry limit for loading the native library.
 * toString reports only the initial voice and the voice list.
 */
package com.meituan.ai.speech.fusetts.config

import androidx.annotation.Keep

/**
 * 初始化的相关参数
 */
@Keep
class TTSEmbedInitConfig {
    /**
     * 是否动态加载库
     */
    var isLoadLibraryByDynLoader: Boolean = false

    var ttsEmbedLoadLanguageList: List<String>? = null

    var ttsEmbedLoadVoiceNameList: List<String>? = null

    /**
     * 初始发音人，默认是 xiaoyu
     */
    var ttsEmbedInitVoiceName: String = "xiaoyu"

    /**
     * 默认的语言支持
     */
    var ttsEmbedDefaultLanguage = "zh_CN"

    /**
     * 内嵌so加载最大重试次数
     */
    var embedSoTryCount: Int = 5


    override fun toString(): String {
        return """
            -----------配置信息-------------------
            初始发音人=${ttsEmbedInitVoiceName}
            加载发音人列表=${ttsEmbedLoadVoiceNameList}
            -----------END-------------------
        """.trimIndent()
    }

}
