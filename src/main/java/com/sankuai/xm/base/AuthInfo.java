/*
 * Holds one user's authentication state as plain fields that start null, zero or false and change
 * only through the setters or reset. reset puts every field back to those starting values, while
 * setLatestStamp is the one guarded setter: it accepts only nonzero values that do not move the
 * stamp backwards. The other setters store whatever they are given, so callers keep the tokens and
 * the authorized flag in step themselves.
 */
package com.sankuai.xm.base;

import com.sankuai.xm.log.BaseLog;

/**
 * 用户认证信息
 */
public class AuthInfo {
    private String uid = null;
    private String thirdUserId = null;     //第3方用户id
    private String alToken = null;
    private String appToken = null;        //登录凭证
    private String refreshToken = null;    //刷新凭证
    private String sessionKey = null;
    private long authTime = 0;
    private long latestStamp = 0;          //最新时间戳
    private boolean authorized = false;    //用户是否已认证

    /**
     * 重置认证信息
     */
    public void reset() {
        // Clears all nine fields to their declared defaults, so a reset object matches a freshly
        // built one.
        authTime = 0;
        latestStamp = 0;
        authorized = false;
        appToken = null;
        sessionKey = null;
        refreshToken = null;
        uid = null;
        thirdUserId = null;
        alToken = null;
    }

    /**
     * 设置最新时间戳, 仅在非0且不小于当前值时更新
     */
    public void setLatestStamp(long oldLatestStamp) {
        // Equal values pass, so with latestStamp at 100 a call with 100 keeps it and logs again,
        // 90 is ignored, and 0 is always ignored; after reset any nonzero stamp is accepted.
        if (oldLatestStamp >= latestStamp && oldLatestStamp != 0) {
            latestStamp = oldLatestStamp;
            BaseLog.info("AuthInfo.setLatestStamp=%d", latestStamp);
        }
    }

    public String getAppToken() {
        return appToken;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public long getLatestStamp() {
        return latestStamp;
    }

    public String getUid() {
        return uid;
    }

    public String getThirdUserId() {
        return thirdUserId;
    }

    public long getAuthTime() {
        return authTime;
    }

    public String getAlToken() {
        return alToken;
    }

    public boolean isAuthorized() {
        return authorized;
    }

    public void setAppToken(String appToken) {
        this.appToken = appToken;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setThirdUserId(String thirdUserId) {
        this.thirdUserId = thirdUserId;
    }

    public void setAuthTime(long authTime) {
        this.authTime = authTime;
    }

    public void setAuthorized(boolean authorized) {
        this.authorized = authorized;
    }

    public void setAlToken(String alToken) {
        this.alToken = alToken;
    }
}
