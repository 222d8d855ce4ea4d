/*
 * Holds the outcome of a login in private fields that are set only through its two constructors.
 */
package com.meituan.ssologin.entity

class LoginResult {

    private var ssoid: String
    private var ba_client_id: String = ""
    private var account: String? = null
    private var firstLoginType: String? = null
    private var ssoIdExpireTime: Long = 0
    private var extra: String? = null

    /**
     * In this short form, firstLoginType and extra stay null and ssoIdExpireTime stays 0, so any
     * caller that needs those values must use the six-argument constructor.
     */
    constructor(ssoid: String, ba_client_id: String, account: String?) {
        this.ssoid = ssoid
        this.ba_client_id = ba_client_id
        this.account = account
    }

    constructor(
        ssoid: String,
        ba_client_id: String,
        account: String?,
        firstLoginType: String?,
        ssoIdExpireTime: Long,
        extra: String?
    ) {
        this.ssoid = ssoid
        this.ba_client_id = ba_client_id
        this.account = account
        this.firstLoginType = firstLoginType
        this.ssoIdExpireTime = ssoIdExpireTime
        this.extra = extra
    }

}
