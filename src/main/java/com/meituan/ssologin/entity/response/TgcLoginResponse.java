/*
 * Read-only reply of trading a TGC for an ssoid: a code and message plus a Data that gathers an
 * ssoid and its expiry, the first login type, a TGC with its cookie name and expiry, the account
 * and auth style, the offered auth ways and factors, a mobile with its international code and a
 * redirect url. Only getters are declared, so unfilled fields read null, 0 or 0L.
 */
package com.meituan.ssologin.entity.response;

import com.meituan.ssologin.entity.AuthFactor;
import java.util.List;

/**
 * TGC换取ssoid的结果; type "auth" means another factor is required.
 */
public class TgcLoginResponse {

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

    public Data getData() {
        return data;
    }

    /**
     * 返回数据.
     */
    public static class Data {

        /** 结果类型 */
        private String type;

        /** ssoid */
        private String ssoid;

        /** ssoid过期时间 */
        private long ssoIdExpireTime;

        /** 首次登录方式 */
        private String firstLoginType;

        /** TGC */
        private String tgc;

        /** TGC cookie过期时间 */
        private int tgcCookieExpireTime;

        /** TGC cookie名 */
        private String tgcCookieName;

        /** 帐号 */
        private String account;

        /** 认证方式 */
        private String authStyle;

        /** 可用认证方式 */
        private List<String> authWay;

        /** 认证因子 */
        private List<AuthFactor> factorList;

        /** 手机号 */
        private String mobile;

        /** 手机号码国际区号 */
        private String interCode;

        /** 授权后跳转地址 */
        private String redirectUrl;

        public String getType() {
            return type;
        }

        public String getSsoid() {
            return ssoid;
        }

        /**
         * Stored as a long, while the TGC cookie expiry is an int, so the two cannot be mixed
         * without a cast.
         */
        public long getSsoIdExpireTime() {
            return ssoIdExpireTime;
        }

        public String getFirstLoginType() {
            return firstLoginType;
        }

        public String getTgc() {
            return tgc;
        }

        public int getTgcCookieExpireTime() {
            return tgcCookieExpireTime;
        }

        /**
         * The cookie's name is kept apart from the TGC value returned by getTgc.
         */
        public String getTgcCookieName() {
            return tgcCookieName;
        }

        public String getAccount() {
            return account;
        }

        public String getAuthStyle() {
            return authStyle;
        }

        public List<String> getAuthWay() {
            return authWay;
        }

        /**
         * Returns the list itself, not a copy; null if unfilled.
         */
        public List<AuthFactor> getFactorList() {
            return factorList;
        }

        public String getMobile() {
            return mobile;
        }

        /**
         * Kept separate from the mobile number; nothing here joins the two.
         */
        public String getInterCode() {
            return interCode;
        }

        public String getRedirectUrl() {
            return redirectUrl;
        }
    }

}
