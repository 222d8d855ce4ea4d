package com.meituan.ssologin.entity.response;

/**
 * 发送短信验证码结果.
 */
public class SendSmsCodeResponse {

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
     * Null unless data was filled.
     */
    public Data getData() {
        return data;
    }

    /**
     * 返回数据.
     */
    public static class Data {

        /** 验证请求码 */
        private String requestCode;

        /** 待办校验地址 */
        private String todoCheckUrl;

        /**
         * Null unless filled; nothing here sets a default.
         */
        public String getRequestCode() {
            return requestCode;
        }

        public String getTodoCheckUrl() {
            return todoCheckUrl;
        }
    }

}
