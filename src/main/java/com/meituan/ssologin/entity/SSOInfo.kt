/*
 * Mutable SSO login record whose properties are all non-null and required at construction.
 */
package com.meituan.ssologin.entity

class SSOInfo(
    var ssoid: String,
    var tgc: String,
    var tgcCookieExpireTime: Int,
    var tgcCookieName: String,
    var account: String,
    var firstLoginType: String,
    var ssoIdExpireTime: Long
)
