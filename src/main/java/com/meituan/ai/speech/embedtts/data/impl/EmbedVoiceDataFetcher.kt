/*
 * Runs offline synthesis for a DataFetcherTask on its own thread and relays the engine's output to
 * the task's cache callback. Each fetch installs a fresh callback on the TTSManager singleton
 * while holding the class-wide permit, then starts synthesis. That callback sends packets to
 * onData and to the custom callback. It ends with onFinish on completion, or with onFailed
 * followed by onFinish on error, and reports analytics along the way.
 */
package com.meituan.ai.speech.embedtts.data.impl

import com.meituan.ai.speech.embedtts.TTSConfig
import com.meituan.ai.speech.embedtts.TTSManager
import com.meituan.ai.speech.embedtts.data.DataFetcherTask
import com.meituan.ai.speech.embedtts.data.IVoiceDataFetcher
import com.meituan.ai.speech.embedtts.engine.IEmbedTTSCallback
import com.meituan.ai.speech.embedtts.errorcode.TTSErrorCode
import com.meituan.ai.speech.embedtts.log.EmbedTtsLingxiReport
import java.util.concurrent.Semaphore

class EmbedVoiceDataFetcher : IVoiceDataFetcher {

    companion object {
        // The engine and its callback are shared, so only one task synthesises at a time.
        private val enginePermit = Semaphore(1)
    }


    private fun reportStartSynthesis(text: String, ttsConfig: TTSConfig){
        EmbedTtsLingxiReport.reportStartSynthesis(text, ttsConfig.voiceName, ttsConfig.speed, ttsConfig.volume, 0)
    }
    override fun fetch(task: DataFetcherTask) {

        object : Thread() {
            override fun run() {

                if (!TTSManager.getInstance().checkEngineInitStatus()) {
                    // If the engine is not initialised, the task gets only onFailed with code
                    // 100500 and no onFinish, and the permit is never taken.
                    task.cacheCallback.onFailed(task, 100500, "离线引擎未初始化")
                    return
                }
                // The engine synthesises synchronously, so the permit is held until it returns.
                enginePermit.acquireUninterruptibly()
                try {
                    // The callback is set for each task inside the permit, replacing the previous
                    // task's callback, so engine output reaches this task's cache callback.
                    setupCallback(task)
                    reportStartSynthesis(task.text.text, task.config)
                    TTSManager.getInstance().startSynthesisVoice(task.text.text)
                } finally {
                    enginePermit.release()
                }
            }
        }.start()

    }

    private fun setupCallback(fetchTask: DataFetcherTask) {
        TTSManager.getInstance().setEmbedTTSCallback(object : IEmbedTTSCallback {
            // This callback object is created for each task and keeps its state across calls:
            // total bytes, first-packet time (-100 means not yet seen) and the next packet index.
            var bytesReceived: Int = 0
            var firstPacketTime = -100
            var packetIndex = -1

            override fun failed(code: Int, message: String?) {
                bytesReceived = 0

                //将底层状态码转换为外部错误码
                val errorCode = TTSErrorCode.mapEngineStatus(code)
                val errorMsg = TTSErrorCode.getErrorMessage(errorCode)

                // The mapped code goes to the cache callback, while the report below gets the raw
                // engine code.
                fetchTask.cacheCallback.onFailed(fetchTask, errorCode, errorMsg)
                fetchTask.cacheCallback.onFinish(fetchTask)
                reportFailure(code, message ?: "")
            }

            override fun success(time: Int, data: ByteArray?, rtf: Double, isEnd: Int) {
                // The first call with a positive time resets the index to 0 and the byte total. If
                // an earlier call had time 0, its packet went out with index -1 and its bytes are
                // dropped from the total.
                if (firstPacketTime == -100 && time > 0) {
                    firstPacketTime = time
                    packetIndex = 0
                    bytesReceived = 0
                }

                if (isEnd == 0) {
                    if (data != null) {
                        data.also { bytesReceived += it.size }

                        fetchTask.cacheCallback.onData(fetchTask, data)

                        reportPacket(data.size, packetIndex, time)

                        TTSManager.getInstance().customCallback.onReceivedSynthesisedData(
                            data,
                            packetIndex
                        )
                    }
                    // The index advances even when data is null, so a null packet still uses up a
                    // number.
                    packetIndex += 1

                } else if (isEnd == 1) {
                    fetchTask.cacheCallback.onFinish(fetchTask)
                    firstPacketTime = -100
                    // Negation turns the count into a negative total: after packets 0, 1 and 2 the
                    // index is 3, so the success report gets -3.
                    packetIndex *= -1

                    reportSuccess(bytesReceived, packetIndex, -100, rtf)
                }

            }

        })
    }

    override fun destroy() {

    }


    private fun reportPacket(audioSize: Int, index: Int, time: Int) {
        // Only the first packet, or one whose time is over 200, is reported: index 4 at time 150
        // is skipped, and index 4 at time 250 is sent.
        if (index == 0 || time > 200) {
            EmbedTtsLingxiReport.reportSynthesisData(audioSize, index, time)
        }
    }

    private fun reportFailure(code: Int, message: String) {
        EmbedTtsLingxiReport.reportSynthesisFail(code, message)
    }

    private fun reportSuccess(audioLength: Int, index: Int, headTime: Int, rtf: Double) {
        EmbedTtsLingxiReport.reportSynthesisSuccess(audioLength, index, headTime, rtf)
    }


}
