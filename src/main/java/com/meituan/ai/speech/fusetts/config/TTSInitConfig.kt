/*
 * Holds mutable initialization settings for synthesis: local language and offline voice lists, the
 * default voice and language, and a cache size that the setter limits to 50 through 500.
 */
package com.meituan.ai.speech.fusetts.config

import androidx.annotation.Keep

/**
 * 初始化的相关参数
 */
@Keep
class TTSInitConfig {
    /**
     * 本地语言支持
     */
    var languageList: List<String>? = null

    var offlineVoiceNameList: List<String>? = null

    /**
     * 是否动态加载库
     */
    var shouldUseDyLoader: Boolean = false

    /**
     * 离线发音人配置
     */
    var defaultOfflineVoiceName: String = "xiaoyu"

    /**
     * 默认的语言支持
     */
    var defaultLanguage = ""

    /**
     * 缓存区大小
     */
    var cacheMaxSize: Int = 100
        set(value) {
            // Out-of-range values throw before assignment, so the previous value stays. For
            // example, 40 throws while 50 and 500 are accepted. The default of 100 is not checked
            // by this setter.
            if (value < 50 || value > 500) {
                throw RuntimeException("缓存区大小不可过大或过小")
            }
            field = value
        }


    override fun toString(): String {
        return """
            -----------配置信息-------------------
            合成缓存区大小=${cacheMaxSize}
            初始发音人=${defaultOfflineVoiceName}
            加载发音人列表=${offlineVoiceNameList}
            -----------END-------------------
        """.trimIndent()
    }

}
