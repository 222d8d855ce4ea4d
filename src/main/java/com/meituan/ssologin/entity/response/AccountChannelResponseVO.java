/*
 * Read-only result of looking up an account's login channel: a code and message, plus a nested
 * Data with the channel, its url, the forgot-password channel and the passport. Only getters are
 * declared, so nothing in these classes sets a field.
 */
package com.meituan.ssologin.entity.response;

/**
 * 帐号登录渠道查询结果.
 */
public class AccountChannelResponseVO {

    /** 状态码, 200 为成功 */
    private int code;

    /** 提示信息 */
    private String msg;

    /** 返回数据 */
    private Data data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * Null unless data was filled, so check it before calling Data's getters.
     */
    public Data getData() {
        return data;
    }

    /**
     * 返回数据.
     */
    public static class Data {

        /** 登录渠道, "sso" 为本地登录 */
        private String loginChannel;

        /** 渠道登录地址 */
        private String url;

        /** 找回密码渠道 */
        private String forgetPasswordChannel;

        /** 通行证帐号 */
        private String passport;

        public String getLoginChannel() {
            return loginChannel;
        }

        public String getUrl() {
            return url;
        }

        public String getForgetPasswordChannel() {
            return forgetPasswordChannel;
        }

        public String getPassport() {
            return passport;
        }
    }

}
