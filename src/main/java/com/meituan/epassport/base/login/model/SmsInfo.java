/*
 * Carries the dialing code and mobile number for a request to send a verification code. createInfo
 * builds one in a single call, and createPostMap turns it into the "interCode" and "mobile" string
 * parameters.
 */
package com.meituan.epassport.base.login.model;

import androidx.annotation.Keep;

import java.util.HashMap;
import java.util.Map;

@Keep
public class SmsInfo {
    private int interCode;
    private String mobile;

    public static SmsInfo createInfo(int interCode, String mobile) {
        SmsInfo info = new SmsInfo();
        info.setInterCode(interCode);
        info.setMobile(mobile);
        return info;
    }
    /**
     * The int code is written as decimal text, so 86 becomes "86"; a null mobile goes in as a null
     * value.
     */
    public Map<String, String> createPostMap() {
        Map<String, String> params = new HashMap<>();
        params.put("interCode", String.valueOf(getInterCode()));
        params.put("mobile", getMobile());
        return params;
    }


    public int getInterCode() {
        return interCode;
    }

    public String getMobile() {
        return mobile;
    }

    public void setInterCode(int interCode) {
        this.interCode = interCode;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
