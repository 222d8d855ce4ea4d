/*
 * Read-only login image captcha reply: a code and message plus a Data holding the picture as
 * base64 text, which the caller must decode.
 */
package com.meituan.ssologin.entity.response;

/**
 * 登录图形验证码结果.
 */
public class LoginImgCaptchaResponse {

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

        /** base64图片 */
        private String captcha;

        public String getCaptcha() {
            return captcha;
        }
    }

}
