package com.meituan.ssologin.entity.response;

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

        /** 密码模式 */
        private int passwordMode;

        /** 登录域名开关 */
        private int switch;

        /** 登录地址 */
        private String loginUrl;

        /** 备用登录地址 */
        private String secondLoginUrl;

        /** 提示信息 */
        private String message;

        public List<String> getLoginWay() {
            return loginWay;
        }

        public int getPasswordMode() {
            return passwordMode;
        }

        public int getSwitch() {
            return switch;
        }

        public String getLoginUrl() {
            return loginUrl;
        }

        public String getSecondLoginUrl() {
            return secondLoginUrl;
        }

        public String getMessage() {
            return message;
        }
    }

}
