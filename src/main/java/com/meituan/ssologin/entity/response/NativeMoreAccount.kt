/*
 * Holds a ticket, a country code and a mobile number, all nullable and mutable.
 */
package com.meituan.ssologin.entity.response

data class NativeMoreAccount(
        /**
         * 票据
         */
        var moreAccountTicket: String?,
        /**
         * 国家码
         */
        var interCode: String?,
        /**
         * 手机号
         */
        var mobile: String?)
