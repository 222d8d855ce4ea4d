/*
 * Mutable bean holding what uid-based authentication needs; it identifies the user by a numeric
 * uid and password instead of a username, alongside token, device, app key and extra data. The
 * constructor fixes the inherited type to TYPE_UID, and the setters store values without
 * validation.
 */
package com.sankuai.xm.login.beans;

/**
 * 以uid方式进行鉴权所需的上下文信息
 *
 */

public class AuthUid extends AuthContext {
    private short version = 0;                                  //协议版本
    private String token = null;
    private String deviceId = null;
    private String appKey = null;
    /**
     * The uid is 0 until setUid is called; every string field here starts as null.
     */
    private long uid = 0;
    private String password = null;
    private String extra = null;

    /**
     * Takes no arguments, so this context always reports TYPE_UID.
     */
    public AuthUid() {
        super(TYPE_UID);
    }

    public short getVersion() {
        return version;
    }

    public String getToken() {
        return token;
    }

    public String getPassword() {
        return password;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getExtra() {
        return extra;
    }

    public long getUid() {
        return uid;
    }

    public void setVersion(short version) {
        this.version = version;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }
}
