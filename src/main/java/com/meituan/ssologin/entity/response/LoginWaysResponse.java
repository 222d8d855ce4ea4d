/*
 * Read-only reply listing the login ways on offer: a code and message plus a Data with a list of
 * strings.
 */
package com.meituan.ssologin.entity.response;

import java.util.List;

/**
 * 登录方式查询结果.
 */
public class LoginWaysResponse {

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

        /** 可选登录方式 */
        private List<String> loginWay;

        /**
         * Returns the list itself, not a copy; null if unfilled.
         */
        public List<String> getLoginWay() {
            return loginWay;
        }
    }

}
