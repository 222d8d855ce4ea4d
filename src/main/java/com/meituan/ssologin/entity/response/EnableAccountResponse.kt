/*
 * Response with a code and message that wraps a flag for account selection at login.
 */
package com.meituan.ssologin.entity.response

data class EnableAccountResponse (var code: Int, var data: Data, var msg: String) {
    data class Data (var enableSelectAccountLogin: Boolean)
}
