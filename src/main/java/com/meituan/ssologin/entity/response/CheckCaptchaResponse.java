/*
 * Read-only code and message of an image captcha check; only getters are declared.
 */
package com.meituan.ssologin.entity.response;

/**
 * 图形验证码校验结果.
 */
public class CheckCaptchaResponse {

    /** 状态码, 200 为成功 */
    private int code;

    /** 提示信息 */
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
