/*
 * Mutable bean holding what visitor authentication needs; a visitor is identified by a numeric
 * visitor id and a display name rather than by account credentials. The constructor fixes the
 * inherited type to TYPE_VISITOR, and the setters store values as given. Unlike the passport and
 * uid contexts, there is no password field.
 */
package com.sankuai.xm.login.beans;

/**
 * 以访客方式进行鉴权所需的各项参数
 *
 */

public class AuthVisitor extends AuthContext {
    private short version = 0;                                  //协议版本
    private String token = null;
    private String deviceId = null;
    private String appKey = null;
    private long visitorId = 0;                                 //每个访客的id不同，用于区别访客
    private String visitorName = null;                          //访客名称
    /**
     * Every string field starts as null, and the visitor id starts at 0 until setVisitorId is
     * called.
     */
    private String extra = null;

    /**
     * Takes no arguments, so this context always reports TYPE_VISITOR.
     */
    public AuthVisitor() {
        super(TYPE_VISITOR);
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

    public String getExtra() {
        return extra;
    }

    public long getVisitorId() {
        return visitorId;
    }

    public String getVisitorName() {
        return visitorName;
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

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setVisitorId(long visitorId) {
        this.visitorId = visitorId;
    }

    public void setVisitorName(String visitorName) {
        this.visitorName = visitorName;
    }
}
