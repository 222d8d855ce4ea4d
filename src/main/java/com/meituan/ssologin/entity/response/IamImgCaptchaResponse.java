/*
 * Read-only IAM image captcha reply: an int status, a Data with the picture as base64 text and an
 * Error with code and message, each in its own nested class.
 */
package com.meituan.ssologin.entity.response;

/**
 * IAM图形验证码结果.
 */
public class IamImgCaptchaResponse {

    /** HTTP状态, 200 为成功 */
    private int status;

    /** 返回数据 */
    private Data data;

    /** 错误信息 */
    private Error error;

    public int getStatus() {
        return status;
    }

    public Data getData() {
        return data;
    }

    public Error getError() {
        return error;
    }

    /**
     * 返回数据.
     */
    public static class Data {

        /** base64图片 */
        private String captcha;

        /**
         * Returns the base64 text as is; decoding it to an image is left to the caller.
         */
        public String getCaptcha() {
            return captcha;
        }
    }

    /**
     * IAM错误信息.
     */
    public static class Error {

        /** 错误码 */
        private int code;

        /** 错误描述 */
        private String message;

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }
    }

}
