/*
 * Streams synthesized speech over HTTP. startSynthesis queues each request on a single worker
 * thread, which picks the endpoint, builds the call, registers it in httpCallMap under the session
 * id and runs it synchronously. handleResponse sorts the reply by status and Content-Type, and
 * handleStreamData reads audio bodies in chunks and passes them to the config's dataListener.
 * updateConfig stops a session by marking its entry destroyed and cancelling its call. When no
 * entry exists yet, it leaves a destroyed placeholder that a later start finds. A main-looper
 * Handler calls it after config.timeout for sessions in synthesis mode zero, and finishRequest
 * drops the session's entry and every pending timeout message.
 */
package com.meituan.ai.speech.fusetts.synthesis.synthesizer

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils

import com.google.gson.Gson
import com.meituan.ai.speech.fusetts.TTSManager
import com.meituan.ai.speech.fusetts.config.EnvironmentInfo
import com.meituan.ai.speech.fusetts.constant.NetConstants
import com.meituan.ai.speech.fusetts.constant.TTSConstants
import com.meituan.ai.speech.fusetts.log.LocalLogger
import com.meituan.ai.speech.fusetts.log.NetLogger
import com.meituan.ai.speech.fusetts.net.data.BaseResult
import com.meituan.ai.speech.fusetts.net.tts.HttpTtsService
import com.meituan.ai.speech.fusetts.synthesis.TTSActualSynConfig
import com.meituan.ai.speech.fusetts.utils.HttpRequestUtils
import com.meituan.android.cipstorage.CIPStorageCenter
import com.sankuai.meituan.retrofit2.Call
import com.sankuai.meituan.retrofit2.Response
import com.sankuai.meituan.retrofit2.ResponseBody

import java.io.IOException
import java.io.InputStream
import java.net.URI
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class HttpSynthesizer : Synthesizer {

    private lateinit var httpTtsService: HttpTtsService
    private val logTag = "HttpDataFetcher"
    /**
     * There is one worker thread, so queued syntheses run one after another in submission order.
     * Since the call and the stream reading both run on it, a later request starts only after the
     * earlier stream is read or fails.
     */
    private val threadPool: ExecutorService = Executors.newSingleThreadExecutor()
    private val requestTag = "fuse-tts-request"
    /**
     * This is the largest chunk per read, so each onDataReceived carries at most 4096 bytes.
     */
    private val bufferSize = 4 * 1024
    /**
     * App keys listed here ignore the custom domain and use the default stream path.
     */
    private var blackList: List<String>? = null
    /**
     * This is the custom endpoint URL, and an empty value means the default path is used.
     */
    private var domain = ""
    /**
     * The map is keyed by sessionId and is read and written by both the worker thread and the
     * main-looper handler, hence the concurrent map. An entry whose destroyed flag is true marks a
     * stopped session.
     */
    private var httpCallMap: MutableMap<String, SynHttpCall> = ConcurrentHashMap()

    /**
     * All sessions share this message code, so removeMessages with it clears the pending timeouts
     * of every session, not only one.
     */
    private val destroyMessageWhat = 1

    /**
     * A timeout message carries its SynHttpCall, and calling updateConfig with that call's config
     * stops the session the same way an outside stop does.
     */
    private val handler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg?.what == destroyMessageWhat) {
                (msg.obj as? SynHttpCall)?.let {
                    val config = it.config
                    updateConfig(config)
                }
            }
        }
    }

    /**
     * Holds one session's live call, the config it serves and whether the session was stopped. An
     * entry with destroyed true and no call is the placeholder for a stop that came before the
     * start.
     */
    class SynHttpCall {
        var call : Call<ResponseBody>? = null
        var config : TTSActualSynConfig? = null
        var destroyed = false
    }

    /**
     * 上报网络请求
     */
    private fun logNetworkRecord(
        call: Call<ResponseBody>?,
        code: Int,
        responseHeaders: HashMap<String, String>){

        // This is the time of reporting, not of sending; the send time is read from a request
        // header.
        val requestTime = System.currentTimeMillis()

        var url = ""
        val headers = HashMap<String, String>()
        // This stays -1 when there is no call, request or body. The wait time stays 0 when no send
        // time is found.
        var requestContentLength = -1
        var sendRequestTime = -1L

        call?.let {
            val request = call.request()
            request?.let {
                request.body()?.let { body ->
                    requestContentLength = body.contentLength().toInt()
                }
                url = request.url()
                sendRequestTime  = request.header(NetConstants.requestTimeHeader)!!.toLong()
                request.headers().forEach {header->
                    headers[header.name] = header.value
                }
            }
        }
        var requestWaitTotal = 0

        if (sendRequestTime != -1L){
            // Milliseconds from the header's time stamp to now, e.g. header 1000 and now 1350 give
            // 350.
            requestWaitTotal = (requestTime - sendRequestTime).toInt()
        }

        try {
            //上报网络请求
            val type = 100
            // Reporting failures are caught and printed, so they do not interrupt the synthesis
            // callbacks.
            NetLogger.reportApiCall(
                code,
                requestTag,
                requestContentLength,
                0,
                requestWaitTotal,
                url,
                headers,
                responseHeaders,
                type,
                null
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * This is the shared failure path: it writes the error log, reports the request with the error
     * code as its status, then tells the listener. Callers run finishRequest themselves where
     * needed.
     */
    private fun notifyError(
        call: Call<ResponseBody>?,
        config : TTSActualSynConfig,
        errorCode: Int,
        errorMsg: String,
        responseHeaders: HashMap<String, String>
    ) {
        LocalLogger.error(logTag, "$errorCode $errorMsg")
        logNetworkRecord(call,errorCode,responseHeaders)
        config.dataListener?.onSynthesisError(config, errorCode, errorMsg)
    }

    /**
     * Returns the custom domain, or an empty string when none is set or the config's appKey is in
     * blackList. startSynthesis treats an empty result as a request for /tts/v1/stream.
     */
    private fun resolveDomain(config: TTSActualSynConfig): String {
        if (TextUtils.isEmpty(domain)) {
            return ""
        }
        blackList?.let {
            if (it.contains(config.appKey)) {
                return ""
            }
        }
        return domain
    }
    /**
     * Returns the send time in milliseconds read from the request header, or 0 when there is no
     * call or request. handleStreamData uses it as the start of its timing figures.
     */
    private fun parseRequestTime(call: Call<ResponseBody>?) : Long{
        if (call == null){
            return 0
        }else{
            val request = call.request()
            return if (request == null){
                0
            }else{
                request.header(NetConstants.requestTimeHeader)!!.toLong()
            }
        }
    }
    /**
     * The call runs synchronously on the worker thread, so the whole response, stream included, is
     * handled before the next queued synthesis. Any exception ends in finishRequest and error
     * 605320.
     */
    private fun executeCall(config: TTSActualSynConfig, call: Call<ResponseBody>?) {
        try {
            handleResponse(config, call, call?.execute(), false)
        } catch (e: Exception) {
            e.printStackTrace()
            finishRequest(config)
            notifyError(call, config, 605320, "请求失败" + (e.message ?: ""), HashMap())
        }
    }

    /**
     * isAsynCallBack chooses between reading the stream on the current thread and handing it to
     * threadPool. In this class the only caller is executeCall, which passes false.
     */
    private fun handleResponse(
        config: TTSActualSynConfig,
        call: Call<ResponseBody>?,
        response: Response<ResponseBody>?,
        isAsynCallBack: Boolean
    ) {
        // A reply has arrived, so pending timeout messages are dropped; because all sessions share
        // one message code, this clears them for every session.
        handler.removeMessages(destroyMessageWhat)

        val responseHeaders = HashMap<String, String>()

        response?.headers()?.forEach {
            responseHeaders[it.name] = it.value
        }

        // Only status 200 is inspected further; every other code goes to the else branch.
        if (response?.code() == 200) {
            val body = response.body()
            val headers = response.headers()
            if (body == null || headers == null) {
                finishRequest(config)
                notifyError(call,config, 605324, "响应失败！",responseHeaders)
                return
            }
            // 是否包含 Content-Type
            var isContentTypeCorrect = false
            // The header name "Content-Type" is matched in any letter case. Audio content is
            // streamed to the listener, and JSON content is treated as an error body.
            for (pair in headers) {
                if (pair.name.equals("Content-Type", ignoreCase = true)) {
                    if (pair.value.startsWith("audio/")) {
                        LocalLogger.debugWithConfig(logTag, "$requestTag-请求成功", config)
                        //上报网络请求
                        logNetworkRecord(call,1000,responseHeaders)
                        // If a stop came while the reply was awaited, the body is closed and
                        // 605322 is reported instead of streaming.
                        if (!isTaskDestroyed(config)) {
                            if (isAsynCallBack && !threadPool.isShutdown) {
                                threadPool.execute {
                                    handleStreamData(config, body, call,responseHeaders)
                                }
                            } else {
                                handleStreamData(config, body, call,responseHeaders)
                            }
                        } else {
                            finishRequest(config)
                            body.close()
                            notifyError(call,config, 605322, "TTS解析取消！",responseHeaders)
                        }
                        isContentTypeCorrect = true
                        break
                    } else if (pair.value.startsWith("application/json")) {
                        var errorCode = -1
                        var errorMsg = ""
                        try {
                            val body = body.string()
                            LocalLogger.debugWithConfig(logTag, "$requestTag-请求失败body=$body", config)
                            val result = Gson().fromJson(body, BaseResult::class.java)
                            errorCode = result.code
                            errorMsg = result.msg ?: ""
                        } catch (ex: Exception) {
                            errorMsg = "数据解析错误"
                            ex.printStackTrace()
                        }
                        finishRequest(config)
                        notifyError(call,config, errorCode, errorMsg,responseHeaders)
                        isContentTypeCorrect = true
                    }
                }
            }
            // This is reached when no Content-Type header starts with audio/ or application/json.
            if (!isContentTypeCorrect) {
                finishRequest(config)
                body.close()
                notifyError(call,config, 605323, "TTS请求结果没有content-type无法解析!",responseHeaders)
            }
        } else {
            LocalLogger.debugWithConfig(
                logTag, "$requestTag-请求失败code=${response?.code()}" +
                        "  message=${response?.message()}", config
            )
            finishRequest(config)
            // With a null response only the log and finishRequest run, and the listener gets no
            // callback.
            if (response != null) {
                notifyError(call,config, response.code(), "请求失败=${response.message()}",responseHeaders)
            }
        }
    }

    /**
     * Reads the audio body in chunks of up to bufferSize bytes and passes a copy of each chunk to
     * onDataReceived with a running index from 0. The loop ends at end of stream or once the
     * session is marked destroyed.
     */
    private fun handleStreamData(
        config: TTSActualSynConfig,
        responseBody: ResponseBody,
        call: Call<ResponseBody>?,
        responseHeaders: HashMap<String, String>
    ) {
        LocalLogger.debugWithConfig(logTag, "handlePerformResponseSuccess", config)
        val inputStream: InputStream = responseBody.source()
        // The entry is fetched once, and its destroyed flag is rechecked on each loop turn
        // alongside the map lookup in isTaskDestroyed.
        val synHttpCall = httpCallMap[config.sessionId]
        val buffer = ByteArray(bufferSize)
        var requestIndex = -1
        var len: Int
        var contentLen = 0
        val startTime = parseRequestTime(call)
        var synHeadTime = 0
        try {
            do {
                if (isTaskDestroyed(config)) {
                    // If cancelling makes the next read throw, the catch below sends
                    // onSynthesisEnd with false instead of an error, because the session is
                    // destroyed.
                    call?.cancel()
                }
                len = inputStream.read(buffer)
                if (len > 0) {
                    contentLen += len
                    requestIndex++
                    // 测试开关：模拟在线合成中途出错
                    if (EnvironmentInfo.isDebugEnabled &&
                        CIPStorageCenter.instance(TTSManager.instance.getContext(), TTSConstants.sdkName)
                            .getBoolean("test_online_synthesis_error", false)
                        && requestIndex == 2
                    ) {
                        // The debug switch throws on the third chunk (index 2), before that chunk
                        // reaches the listener, to exercise the 605320 error path.
                        throw IOException("主动抛出异常")
                    }
                    // The chunk is copied because buffer is reused by the next read.
                    val resultBytes = buffer.copyOfRange(0, len)
                    if (requestIndex == 0) {
                        // Time to first audio is measured from the send-time header to the first
                        // chunk.
                        synHeadTime = (System.currentTimeMillis() - startTime).toInt()
                    }
                    config.dataListener?.onDataReceived(config, resultBytes, requestIndex)
                } else {
                    // The index is negated only for the end log. For example, after five chunks
                    // index 4 is logged as -4, and with no chunks -1 becomes 1.
                    requestIndex *= -1
                    LocalLogger.debugWithConfig(
                        logTag, "readData--end--requestIndex=$requestIndex，len=$len",
                        config
                    )
                }
            } while (len >= 0 && !isTaskDestroyed(config) && synHttpCall?.destroyed != true)
            val totalTime = (System.currentTimeMillis() - startTime).toInt()
            // Gives the playable length in milliseconds from the byte count. At 16000 Hz and 16
            // bits there are 16 * 2 = 32 bytes per ms, so 64000 bytes are 2000 ms, and synRtf is
            // the total time divided by that length.
            val audioLength = contentLen / (config.sampleRate / 1000 * (config.bitWidth / 8))
            LocalLogger.debugWithConfig(
                logTag, "在线合成完成--从开始请求到读完数据的总耗时=$totalTime, contentLen=$contentLen, " +
                        "音频可播放时长=$audioLength, synRtf=${totalTime.toDouble() / audioLength}," +
                        " synHeadTime=$synHeadTime", config
            )
            // The flag is true only when the read hit end of stream; a stop ends the loop with len
            // >= 0 and gives false.
            config.dataListener?.onSynthesisEnd(config, len == -1)
            finishRequest(config)
        } catch (e: Throwable) {
            e.printStackTrace()
            val requestMsg: String = e.localizedMessage ?: ""
            // A failure after a stop counts as a stopped end, not as an error.
            if (isTaskDestroyed(config) || synHttpCall?.destroyed == true) {
                config.dataListener?.onSynthesisEnd(config, false)
            } else {
                notifyError(call,config, 605320, requestMsg,responseHeaders)
            }
        } finally {
            // The stream and body are closed and the entry removed on every exit, errors included.
            // finishRequest may run twice, and removing an absent key has no effect.
            try {
                inputStream.close()
            } catch (ignored: Throwable) {
            }
            responseBody.close()
            finishRequest(config)
        }
    }

    /**
     * Returns true only when the session has an entry whose destroyed flag is set; a session with
     * no entry counts as live.
     */
    private fun isTaskDestroyed(config: TTSActualSynConfig): Boolean {
        if (httpCallMap.containsKey(config.sessionId)) {
            val synHttpCall = httpCallMap[config.sessionId]
            synHttpCall?.let {
                if (it.destroyed) {
                    LocalLogger.debugWithConfig(
                        logTag,
                        "isTaskDestroy ${it.destroyed} $httpCallMap ",
                        config
                    )
                }
                return it.destroyed
            }
        }
        return false
    }

    /**
     * Builds one key=value line per entry for the debug log. A null value prints as null, and a
     * null map gives an empty string.
     */
    private fun formatParams(map: Map<String, String?>?): String {
        val buffer = StringBuffer()
        map?.let {
            val keys = map.keys
            for (key in keys) {
                buffer.append(key + "=" + map[key]).append("\n")
            }
        }
        return buffer.toString()
    }

    /**
     * Queues the synthesis on the single worker and returns at once. If a stop was recorded before
     * the task runs, the task ends with finishRequest and no listener callback.
     */
    override fun startSynthesis(config: TTSActualSynConfig) {
        LocalLogger.debugWithConfig(logTag, "startSynthesis ", config)
        threadPool.submit(Runnable {
            try {
            if (isTaskDestroyed(config)) {
                finishRequest(config)
                return@Runnable
            }
            config.dataListener?.onSynthesisStart(config)
            // Without a service set through setHttpTtsService, the request is refused with 605321.
            if (this::httpTtsService.isInitialized) {
                var baseUrl = NetConstants.baseUrl
                val promptVoice = config.customVoice
                // The first match wins: a non-empty customVoice, then encodingMode 2, then 3, then
                // a custom domain unless blacklisted, and otherwise the default stream path.
                var path = when {
                    !promptVoice.isNullOrEmpty() -> {
                        "/tts/v1/promptsynthesis"
                    }
                    "2" == config.encodingMode -> {
                        "/tts/v1/proxy/stream"
                    }
                    "3" == config.encodingMode -> {
                        "/tts/v1/synthesis"
                    }
                    else -> {
                        val domainValue = resolveDomain(config)
                        if ("" != domainValue) {
                            // Only the scheme, host and any port of the domain are kept as baseUrl,
                            // so any query is dropped. The path of the domain becomes the request
                            // path.
                            val uri = URI(domainValue)
                            baseUrl = uri.scheme + "://" + uri.host + (if (uri.port != -1) ":" + uri.port else "")
                            uri.path
                        } else {
                            "/tts/v1/stream"
                        }
                    }
                }
                val params = HttpRequestUtils.getRequestParams(config)
                // Headers are built while the path still has its leading slash; the slash is
                // removed only afterward, for the request.
                val headers = HttpRequestUtils.getRequestHeaders(false, path, config)

                // Drops the leading slash so the path is relative to baseUrl, e.g. /tts/v1/stream
                // becomes tts/v1/stream.
                if(path.startsWith("/")){
                    path = path.substring(1)
                }

                LocalLogger.debugWithConfig(
                    logTag,
                    "startSynthesis baseUrl: $baseUrl path: $path",
                    config
                )
                LocalLogger.debugWithConfig(
                    logTag,
                    "startSynthesis 请求头\n" + formatParams(headers),
                    config
                )
                LocalLogger.debugWithConfig(
                    logTag,
                    "startSynthesis 请求参数\n" + formatParams(params),
                    config
                )
                // createApi receives maxPackageCount and baseUrl for each request.
                val call = httpTtsService.createApi(config.maxPackageCount, baseUrl).getStreamVoiceData(
                    path, params, headers
                )
                val synHttpCall = SynHttpCall()
                synHttpCall.call = call
                synHttpCall.config = config
                synHttpCall.destroyed = false
                // 超时后取消请求
                if (config.isSynthesisModeZero) {
                    val message = handler.obtainMessage()
                    message.what = destroyMessageWhat
                    message.obj = synHttpCall
                    handler.sendMessageDelayed(
                        message, config.timeout.toLong()
                    )
                    LocalLogger.debugWithConfig(
                        logTag,
                        (config.timeout.toLong()).toString() + " 会取消请求",
                        config
                    )
                }
                // The entry is registered before the call runs so that updateConfig can find and
                // cancel the call. It replaces any earlier live entry for this sessionId, but a
                // recorded stop is kept and ends the task.
                val stoppedBeforeStart = synchronized(httpCallMap) {
                    val stopped = isTaskDestroyed(config)
                    if (!stopped) {
                        httpCallMap[config.sessionId] = synHttpCall
                    }
                    stopped
                }
                // A session stopped at this point is reported as an unfinished end, not as an
                // error.
                if (stoppedBeforeStart) {
                    finishRequest(config)
                    config.dataListener?.onSynthesisEnd(config, false)
                    return@Runnable
                }
                // This blocks the worker until the response and any audio stream are handled.
                executeCall(config, call)
            } else {
                LocalLogger.debugWithConfig(logTag, "TTS请求取消！", config)
                //上报网络请求
                notifyError(null,config, 605321, "TTS请求取消！",HashMap())
            }
            } catch (e: Exception) {
                // Any other exception during setup, such as a malformed domain URI, frees the
                // session and reports 605320.
                e.printStackTrace()
                finishRequest(config)
                notifyError(null, config, 605320, "请求失败" + (e.message ?: ""), HashMap())
            }
        })
    }

    /**
     * Stops a session, whether called from outside or by the timeout message. A known session is
     * marked destroyed, its call is cancelled unless already cancelled, and its entry is removed;
     * the running stream loop still sees the flag through its own reference. An unknown session
     * gets a destroyed placeholder, so a start queued later ends at once.
     */
    override fun updateConfig(config: TTSActualSynConfig?) {
        LocalLogger.debugWithConfig(logTag, "stopSynthesis $httpCallMap ", config)
        // Pending timeouts of all sessions are cleared here.
        handler.removeMessages(destroyMessageWhat)
        config?.let {
            if (httpCallMap.containsKey(config.sessionId)) {
                LocalLogger.debugWithConfig(logTag, "will destroy $httpCallMap ", config)
                val synHttpCall = httpCallMap[config.sessionId]
                synHttpCall?.let {
                    it.destroyed = true
                    try {
                        it.call?.let {
                            if (!it.isCanceled) {
                                it.cancel()
                                LocalLogger.debugWithConfig(logTag, "destroy call.cancel() ", config)
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    httpCallMap.remove(config.sessionId)
                }
            } else {
                val synHttpCall = SynHttpCall()
                synHttpCall.config = config
                synHttpCall.destroyed = true
                // This uses the same lock as the registration in startSynthesis, so the
                // placeholder cannot land between that check and its put.
                synchronized(httpCallMap) {
                    httpCallMap[config.sessionId] = synHttpCall
                }
                LocalLogger.debugWithConfig(logTag, "add task to map $httpCallMap ", config)
            }
        }
    }

    /**
     * Forgets every session, stop placeholders included, and all pending timeout messages.
     */
    override fun release() {
        httpCallMap.clear()
        handler.removeMessages(destroyMessageWhat)
    }

    /**
     * Ends the bookkeeping for a session: its entry, live or placeholder, is removed, and pending
     * timeout messages of every session are dropped.
     */
    fun finishRequest(config: TTSActualSynConfig) {
        LocalLogger.debugWithConfig(logTag, "httpFinish $httpCallMap", config)
        httpCallMap.remove(config.sessionId)
        handler.removeMessages(destroyMessageWhat)
    }

    /**
     * An empty value turns the custom endpoint off.
     */
    fun setDomain(domain: String) {
        this.domain = domain
    }

    fun setHttpTtsService(httpTtsService: HttpTtsService) {
        this.httpTtsService = httpTtsService
    }

    /**
     * Replaces the whole list; app keys in it ignore the domain.
     */
    fun setBlackList(blackList: List<String>) {
        this.blackList = blackList
    }

    /**
     * Always returns true after writing an error-level log line, whatever state the sessions are
     * in.
     */
    override fun isRunning(): Boolean {
        LocalLogger.error(logTag, "网络请求状态不对 isDestroy=${false}")
        return true
    }
}
