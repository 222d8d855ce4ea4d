/*
 * Read-only result of asking for an assisted-authentication ticket: a code and message, plus a
 * nested Data holding the ticket, its page url and an int status. Only getters are declared here.
 */
package com.meituan.ssologin.entity.response;

/**
 * 协助认证票据结果.
 */
public class AssociateAssistedRequestCodeResponseVO {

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

        /** 协助认证票据 */
        private String ticket;

        /** 协助认证页面地址 */
        private String url;

        /** 协助认证状态, 1 为已协助 */
        private int status;

        public String getTicket() {
            return ticket;
        }

        public String getUrl() {
            return url;
        }

        /**
         * An unfilled status reads 0, so it never equals 1 by default.
         */
        public int getStatus() {
            return status;
        }
    }

}
