/*
 * Records a network request's data length plus start and end times, which default to -1 until set.
 */
package com.meituan.ai.speech.embedtts.data

import android.support.annotation.Keep

@Keep
class RequestData {
    //数据大小
    var dataLength = 0

    //网络请求开始时间
    var requestTime = -1L

    //网络请求结束时间
    var responseTime = -1L
}
