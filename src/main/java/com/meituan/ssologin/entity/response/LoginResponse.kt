/*
 * Models the body of a login response as mutable data classes: an integer code and a message wrap
 * a nested Data payload holding login types, factor lists, identifiers, cookie settings, URLs and
 * account details.
 */
package com.meituan.ssologin.entity.response

import com.meituan.ssologin.entity.AuthFactor

/**
 * All three properties are non-null, so any LoginResponse must be built with a Data payload
 * whatever the code value.
 */
data class LoginResponse(var code: Int , var data : Data, var msg : String) {
    /**
     * The first twelve properties, type through message, are non-null; every later one is
     * nullable. As a nested class, Data holds no reference to LoginResponse.
     */
    data class Data(var type: String,
                    var authWay : List<String>,
                    var factorList: List<AuthFactor>,
                    var ssoid : String,
                    var account : String,
                    var tgc : String,
                    var tgcCookieExpireTime : Int,
                    var tgcCookieName : String,
                    var loginUrl : String,
                    var secondLoginUrl : String,
                    var switch : Int,
                    var message : String,
                    var applyUrl: String?,
                    var todoCheckUrl : String?,
                    var mobile : String?,
                    var interCode : String?,
                    var firstLoginType : String?,
                    var ssoIdExpireTime: Long?,
                    var nativeMoreAccount: NativeMoreAccount?,
                    var accountStatus: String?,
                    var accountName: String?,
                    var username: String?,
                    var ownerName: String?,
                    var ownerAccount: String?
                    )
}
