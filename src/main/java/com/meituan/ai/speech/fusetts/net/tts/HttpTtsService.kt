package com.meituan.ai.speech.fusetts.net.tts

import com.sankuai.meituan.retrofit2.Call
import com.sankuai.meituan.retrofit2.ResponseBody
import com.sankuai.meituan.retrofit2.Retrofit
import com.sankuai.meituan.retrofit2.callfactory.urlconnection.UrlConnectionCallFactory
import com.sankuai.meituan.retrofit2.http.GET
import com.sankuai.meituan.retrofit2.http.HeaderMap
import com.sankuai.meituan.retrofit2.http.QueryMap
import com.sankuai.meituan.retrofit2.http.Streaming
import com.sankuai.meituan.retrofit2.http.Url
import java.util.concurrent.ConcurrentHashMap

/**
 * The speech server's online synthesis API, one per base url; the audio comes back as a stream.
 */
class HttpTtsService {

    interface Api {
        @Streaming
        @GET
        fun getStreamVoiceData(
            @Url path: String,
            @QueryMap params: Map<String, String>,
            @HeaderMap headers: Map<String, String>
        ): Call<ResponseBody>
    }

    private val apis: MutableMap<String, Api> = ConcurrentHashMap()

    /**
     * The timeout (seconds) is the request's; the HttpURLConnection call factory keeps its own.
     */
    fun createApi(timeoutSeconds: Int, baseUrl: String): Api {
        return apis.getOrPut(baseUrl) {
            Retrofit.Builder()
                .baseUrl(baseUrl)
                .callFactory(UrlConnectionCallFactory.create())
                .build()
                .create(Api::class.java)
        }
    }
}
