package com.meituan.ssologin.entity;

/**
 * 手机号关联的一个帐号; loginChannel "sso" logs in here, any other channel through its url.
 */
public class SelectAccountInfo {

    /** 帐号 */
    private String account;

    /** 姓名 */
    private String name;

    /** 企业名称 */
    private String entName;

    /** 登录渠道 */
    private String loginChannel;

    /** 渠道登录地址 */
    private String url;

    public String getAccount() {
        return account;
    }

    public String getName() {
        return name;
    }

    public String getEntName() {
        return entName;
    }

    public String getLoginChannel() {
        return loginChannel;
    }

    public String getUrl() {
        return url;
    }
}
