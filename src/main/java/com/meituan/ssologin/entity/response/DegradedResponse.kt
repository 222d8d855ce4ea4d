/*
 * Immutable response carrying a code, a message, two login URLs and an Int switch.
 */
package com.meituan.ssologin.entity.response

/**
 * 更改login域名的返回结果
 */
data class DegradedResponse(val code: Int, val data: DataBean, val msg: String) {

    data class DataBean(val loginUrl: String, val secondLoginUrl: String, val switch: Int)
}
