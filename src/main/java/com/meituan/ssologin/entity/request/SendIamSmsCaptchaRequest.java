package com.meituan.ssologin.entity.request;

/**
 * IAM发送短信验证码请求.
 */
public class SendIamSmsCaptchaRequest {

    /** 手机号 */
    private String mobile;

    /** 图形验证码票据 */
    private String captchaToken;

    /** 设备ID */
    private String deviceId;

    /** 设备信息 */
    private String deviceInfo;

    public SendIamSmsCaptchaRequest(String mobile, String captchaToken, String deviceId, String deviceInfo) {
        this.mobile = mobile;
        this.captchaToken = captchaToken;
        this.deviceId = deviceId;
        this.deviceInfo = deviceInfo;
    }
}
