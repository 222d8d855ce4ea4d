/*
 * Verifies this device as trusted with an SMS code; it has the same code, mobile and uniqueId
 * fields as the mobile login request, but no client id and no jumpBind.
 */
package com.meituan.ssologin.entity.request;

import com.meituan.ssologin.entity.RiskRuleLoginContext;

/**
 * 可信设备短信验证请求.
 */
public class NativeTrustedDeviceDTO {

    /** 短信验证码 */
    private String smsCode;

    /** 手机号 */
    private String mobile;

    /** 短信验证码标识 */
    private String uniqueId;

    /** 风控上下文 */
    private RiskRuleLoginContext context;

    public NativeTrustedDeviceDTO(String smsCode, String mobile, String uniqueId, RiskRuleLoginContext context) {
        this.smsCode = smsCode;
        this.mobile = mobile;
        this.uniqueId = uniqueId;
        this.context = context;
    }
}
