/*
 * Request holder for a voice code in which mobile, interCode and the risk context are filled by
 * every constructor, while the three constructors differ in whether voiceTemplateType and
 * loginName are set. Only mobile, interCode and context have accessors, so the other two are fixed
 * once built.
 */
package com.meituan.ssologin.entity.request;

import com.meituan.ssologin.entity.RiskRuleLoginContext;

public class NativeMobileVoiceCodeRequestDTO {

    /** 手机号 */
    private String mobile;

    /** 手机国际区号 */
    private String interCode;

    /** 语音验证码模版 */
    private int voiceTemplateType;

    /**
     * Set only by the five-argument constructor; null otherwise.
     */
    private String loginName;

    /** 上下文信息 */
    private RiskRuleLoginContext context;

    public NativeMobileVoiceCodeRequestDTO(String mobile, String interCode, int voiceTemplateType,
                                           String loginName,
                                           RiskRuleLoginContext context) {
        this.mobile = mobile;
        this.interCode = interCode;
        this.voiceTemplateType = voiceTemplateType;
        this.loginName = loginName;
        this.context = context;
    }

    /**
     * Leaves loginName null.
     */
    public NativeMobileVoiceCodeRequestDTO(String mobile, String interCode, int voiceTemplateType,
                                           RiskRuleLoginContext context) {
        this.mobile = mobile;
        this.interCode = interCode;
        this.voiceTemplateType = voiceTemplateType;
        this.context = context;
    }

    /**
     * Leaves voiceTemplateType at 0 and loginName null, so an object built this way always holds
     * template type 0.
     */
    public NativeMobileVoiceCodeRequestDTO(String mobile, String interCode, RiskRuleLoginContext context) {
        this.mobile = mobile;
        this.interCode = interCode;
        this.context = context;
    }

    public RiskRuleLoginContext getContext() {
        return context;
    }

    public String getInterCode() {
        return interCode;
    }

    public String getMobile() {
        return mobile;
    }

    public void setContext(RiskRuleLoginContext context) {
        this.context = context;
    }

    public void setInterCode(String interCode) {
        this.interCode = interCode;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

}
