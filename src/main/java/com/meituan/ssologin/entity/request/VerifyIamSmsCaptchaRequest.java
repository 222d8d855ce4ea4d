package com.meituan.ssologin.entity.request;

/**
 * IAM短信验证码校验请求.
 */
public class VerifyIamSmsCaptchaRequest {

    /** 短信验证码 */
    private String smsCode;

    /** 短信验证码标识 */
    private String uniqueId;

    /** 设备ID */
    private String deviceId;

    /** 设备信息 */
    private String deviceInfo;

    public VerifyIamSmsCaptchaRequest(String smsCode, String uniqueId, String deviceId, String deviceInfo) {
        this.smsCode = smsCode;
        this.uniqueId = uniqueId;
        this.deviceId = deviceId;
        this.deviceInfo = deviceInfo;
    }
}
