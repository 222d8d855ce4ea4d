/*
 * Callback contract for handling the response body of a data fetcher task's network request.
 */
package com.meituan.ai.speech.embedtts.data

import com.sankuai.meituan.retrofit2.ResponseBody

interface IVoiceDataNetPerformer {
    /**
     * 处理响应结果
     * */
    fun performResponse(dataFetcherTask: DataFetcherTask, responseBody: ResponseBody)
}
