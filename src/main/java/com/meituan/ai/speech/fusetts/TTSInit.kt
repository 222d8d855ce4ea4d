/*
 * Provides a static entry point that hands the context, environment and optional callback to
 * TTSManager.instance for initialization.
 */
package com.meituan.ai.speech.fusetts

import android.content.Context
import androidx.annotation.Keep
import com.meituan.ai.speech.fusetts.callback.TTSCallback
import com.meituan.ai.speech.fusetts.config.ITTSEnvironment

@Keep
object TTSInit {
    fun initTTS(context: Context, ttsEnvironment: ITTSEnvironment, initCallback: TTSCallback?) {
        TTSManager.instance
            .initTTSManager(context, ttsEnvironment, initCallback)
    }
}
