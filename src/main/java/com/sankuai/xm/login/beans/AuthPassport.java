/*
 * Mutable bean holding what passport authentication needs; it identifies the user by username and
 * password, alongside token, device, app key and free-form extra data. Its constructor fixes the
 * inherited type to TYPE_PASSPORT, and every other value arrives through a setter, with no checks
 * on what is set.
 */
package com.sankuai.xm.login.beans;

/**
 * 使用Passport方式鉴权所需要的上下文信息
 *
 */

public class AuthPassport extends AuthContext {
    /**
     * Version starts at 0 and every string field starts as null, so reading a field that was never
     * set yields null.
     */
    private short version = 0;                                   //协议版本
    private String token = null;
    private String deviceId = null;
    private String appKey = null;
    private String username = null;
    private String password = null;
    private String extra = null;

    /**
     * Takes no arguments, so a passport context can only ever carry TYPE_PASSPORT.
     */
    public AuthPassport() {
        super(TYPE_PASSPORT);
    }

    public short getVersion() {
        return version;
    }

    public String getToken() {
        return token;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getExtra() {
        return extra;
    }

    public void setVersion(short version) {
        this.version = version;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
