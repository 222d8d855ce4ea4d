/*
 * Asks for an SMS code for the given mobile, with the scene naming which check the code is for.
 * All four fields are set once by the constructor.
 */
package com.meituan.ssologin.entity.request;

import com.meituan.ssologin.entity.RiskRuleLoginContext;

/**
 * 通用短信验证码请求 (e.g. the "trustdevice" scene).
 */
public class NativeCommonSmsCodeRequestDTO {

    /** 手机号 */
    private String mobile;

    /** 图形验证码票据 */
    private String captchaToken;

    /** 验证码场景 */
    private String captchaScene;

    /** 风控上下文 */
    private RiskRuleLoginContext context;

    public NativeCommonSmsCodeRequestDTO(String mobile, String captchaToken, String captchaScene, RiskRuleLoginContext context) {
        this.mobile = mobile;
        this.captchaToken = captchaToken;
        // Taken as passed, such as "trustdevice"; it is not checked against any known list.
        this.captchaScene = captchaScene;
        this.context = context;
    }
}
