package com.meituan.ai.speech.fusetts.taskmanager

import com.meituan.ai.speech.fusetts.synthesis.TTSActualSynConfig

/**
 * 播放回调接口
 */
interface ITaskPlayCallback {
    /**
     * 任务执行
     *
     * @param sessionId 会话ID
     */
    fun onTaskStarted(sessionId: String)

    /**
     * 任务暂停
     *
     * @param sessionId 会话ID
     */
    fun onTaskPaused(sessionId: String)

    /**
     * 任务恢复
     *
     * @param sessionId 会话ID
     */
    fun onTaskResumed(sessionId: String)

    /**
     * 任务完成
     *
     * @param sessionId 会话ID
     */
    fun onTaskFinished(sessionId: String)

    /**
     * 任务出错
     *
     * @param ttsConfig   合成时相关配置
     * @param errorCode   错误码
     * @param errorMassge 错误信息
     */
    fun onTaskError(ttsConfig: TTSActualSynConfig, errorCode: Int, errorMassge: String)

    /**
     * Playback error for a session. Unlike onTaskError it receives only the session ID, not the
     * full TTSActualSynConfig. It is separate from onSynthesisError, so playback failures and
     * synthesis failures reach different methods.
     */
    fun onPlayError(sessionId: String, errorCode: Int, errorMassge: String)

    /**
     * 合成错误
     *
     * @param sessionId   会话ID
     * @param errorCode
     * @param errorMassge
     */
    fun onSynthesisError(
        sessionId: String,
        errorCode: Int,
        errorMassge: String
    )

    /**
     * The player is opening the session's source.
     */
    fun onPlayPrepare(sessionId: String)

    /**
     * The session's audio started playing.
     */
    fun onPlayStart(sessionId: String)

    /**
     * The player is buffering the session's audio.
     */
    fun onPlayBuffer(sessionId: String)

    /**
     * The session's playing was paused.
     */
    fun onPlayPause(sessionId: String)

    /**
     * 播放结束
     *
     * @param sessionId 会话ID
     */
    fun onPlayCompleted(sessionId: String)

    /**
     * 会话结束
     *
     * @param sessionId
     */
    fun onSessionClosed(sessionId: String)
}
