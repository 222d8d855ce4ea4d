/*
 * Logs SDK messages to two sinks. Every call writes a Logan entry tagged with the thread id, and
 * when the switch set by setLogEnabled is on, the same text also goes to Android Log under one
 * fixed tag. The WithConfig variants append the session id of the given synthesis config, so lines
 * from one run can be matched; the plain debug, error and info methods pass null, and warn has no
 * config variant.
 */
package com.meituan.ai.speech.fusetts.log

import android.util.Log

import com.dianping.networklog.Logan
import com.meituan.ai.speech.fusetts.synthesis.TTSActualSynConfig

/**
 * @Description: 本地日志管理器，私有日志上报及日志开关
 */
object LocalLogger {
    private const val TAG = "ttsFuseLog"
    /**
     * This is off by default, so until setLogEnabled(true) only Logan receives output. Logan
     * writing never depends on this flag.
     */
    private var enabled = false

    private val logTags = arrayOf(TAG)

    private fun currentThreadLabel(): String {
        val thread = Thread.currentThread()
        return "t=" + thread.getId()
    }

    private fun writeLogan(tag: String, contents: String) {
        // For tag "Player" on thread 12, the Logan line reads "[ttsFuseLog] [Player] [t=12] text".
        Logan.w("[$TAG] [$tag] [${currentThreadLabel()}] $contents", 3, logTags)
    }

    /**
     * 打印debug日志
     * @param tag
     * @param content
     */
    fun debug(tag: String, content: String) {
        debugWithConfig(tag, content, null)
    }

    fun debugWithConfig(
        tag: String,
        content: String,
        ttsActualSynConfig: TTSActualSynConfig?
    ) {
        val suffix: String
        if (ttsActualSynConfig == null) {
            suffix = content
        } else {
            suffix = "$content ${ttsActualSynConfig.sessionId}"
        }

        writeLogan(tag, suffix)

        if (enabled) {
            Log.d(TAG, formatLine(tag, suffix))
        }
    }

    /**
     * 打印错误日志
     * @param tag
     * @param content
     */
    fun error(tag: String, content: String) {
        errorWithConfig(tag, content, null)
    }

    fun errorWithConfig(
        tag: String,
        content: String,
        ttsActualSynConfig: TTSActualSynConfig?
    ) {
        var suffix = content
        if (ttsActualSynConfig != null) {
            suffix += " " + ttsActualSynConfig.sessionId
        }

        writeLogan(tag, suffix)

        if (enabled) {
            Log.e(TAG, formatLine(tag, suffix))
        }
    }

    /**
     * 打印info日志
     * @param tag
     * @param content
     */
    fun info(tag: String, content: String) {
        infoWithConfig(tag, content, null)
    }

    fun infoWithConfig(
        tag: String,
        content: String,
        ttsActualSynConfig: TTSActualSynConfig?
    ) {
        // Unlike debug and error, a null config still adds text here: info("A", "x") logs "x no
        // sessionId".
        val prefix = if (ttsActualSynConfig == null) {
            content + " no sessionId"
        } else {
            content + " " + ttsActualSynConfig.sessionId
        }

        writeLogan(tag, prefix)

        if (enabled) {
            Log.i(TAG, formatLine(tag, prefix))
        }
    }

    /**
     * 打印warn日志
     * @param tag
     * @param content
     */
    fun warn(tag: String, content: String) {
        writeLogan(tag, content)

        if (enabled) {
            Log.w(TAG, formatLine(tag, content))
        }
    }

    fun setLogEnabled(isLog: Boolean) {
        this.enabled = isLog
    }


    /**
     * 本地日志格式：[时间戳][线程 ID] tag content
     */
    private fun formatLine(tag: String, content: String): String {
        // Produces lines such as "[<millis>][t=5] Player ready". The thread label matches the one
        // in the Logan entry, so the two sinks can be lined up.
        return "[" + System.currentTimeMillis() + "][" + currentThreadLabel() + "] " + tag + " " + content
    }
}
