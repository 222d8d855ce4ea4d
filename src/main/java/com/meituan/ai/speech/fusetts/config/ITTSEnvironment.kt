/*
 * Defines the settings an integrating app supplies. appId and uuid must be implemented. The debug
 * flag defaults to whether this library's build type is debug, and the init config defaults to a
 * fresh TTSInitConfig.
 */
package com.meituan.ai.speech.fusetts.config

import androidx.annotation.Keep
import com.meituan.ai.speech.fusetts.BuildConfig

/**
 * 应用程序相关的参数信息
 */
@Keep
abstract class ITTSEnvironment {
    /**
     * 获取本次服务用到的appId，集成方需要提供
     */
    abstract fun getAppId(): Int

    /**
     * 获取本次服务用到的uuid，集成方需要提供
     */
    abstract fun getUUID(): String

    /**
     * 是否是debug模式
     */
    open fun isDebug(): Boolean {
        return BuildConfig.BUILD_TYPE == "debug"
    }

    /**
     * 初始化自定义配置
     */
    open fun ttsInitConfig(): TTSInitConfig {
        return TTSInitConfig()
    }

}
