/*
 * Holds one mobile login request: the dialing code, the number, the code the user typed, how that
 * code was delivered, and a remember-password flag. The five-argument and three-argument
 * constructors take explicit values; the three-argument form fixes the verify type to "SMS" and
 * remember-password to false. The map constructor reads the same fields from string parameters.
 * Only the map constructor gives the base class real values for secondVerify and the request and
 * response codes; the other two pass false and empty strings.
 */
package com.meituan.epassport.base.login.model;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

@Keep
public class MobileInfoNew extends BaseInfoNew {
    public static final String DEFAULT_INTER_CODE = "86";
    private int interCode;
    private String mobile;
    private String smsCode;
    private String verifyType;
    private boolean rememberPassword;

    public MobileInfoNew(int interCode, String mobile, String smsCode, String verifyType, boolean rememberPassword) {
        super(false, "", "");
        this.interCode = interCode;
        this.mobile = mobile;
        this.smsCode = smsCode;
        this.verifyType = verifyType;
        this.rememberPassword = rememberPassword;
    }

    /**
     * Emits only the four request fields; rememberPassword and the base-class values are left out.
     * A null mobile, code or verify type is stored as a null map value, which HashMap allows.
     */
    public Map<String, String> createPostMap() {
        Map<String, String> params = new HashMap<>();
        params.put("interCode", String.valueOf(getInterCode()));
        params.put("mobile", getMobile());
        params.put("smsCode", getSmsCode());
        params.put("verifyType", getVerifyType());
        return params;
    }

    public MobileInfoNew(final int interCode, final String mobile, final String smsCode) {
        super(false, "", "");
        this.interCode = interCode;
        this.mobile = mobile;
        this.smsCode = smsCode;
        verifyType = "SMS";
        rememberPassword = false;
    }

    public MobileInfoNew(@NonNull Map<String, String> params) {
        // Boolean.valueOf returns true only for "true" in any letter case, so a missing
        // "secondVerify" becomes false.
        super(Boolean.valueOf(params.get("secondVerify")),
                params.get("requestCode"),
                params.get("responseCode"));
        String context = params.get("interCode");
        // A missing "interCode" falls back to "86"; a present but non-numeric value such as "+86"
        // makes parseInt throw NumberFormatException, while "852" gives 852.
        interCode = Integer.parseInt(context == null ? DEFAULT_INTER_CODE : context);
        mobile = params.get("mobile");
        smsCode = params.get("smsCode");
        verifyType = params.get("verifyType");
        // Any value other than "true" in any letter case, including a missing key, leaves
        // remember-password false.
        rememberPassword = Boolean.valueOf(params.get("rememberPassword"));
    }

    public int getInterCode() {
        return interCode;
    }

    public String getMobile() {
        return mobile;
    }

    public String getSmsCode() {
        return smsCode;
    }

    public String getVerifyType() {
        return verifyType;
    }

    public boolean isRememberPassword() {
        return rememberPassword;
    }

    public void setInterCode(int interCode) {
        this.interCode = interCode;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setRememberPassword(boolean rememberPassword) {
        this.rememberPassword = rememberPassword;
    }

    public void setSmsCode(String smsCode) {
        this.smsCode = smsCode;
    }

    public void setVerifyType(String verifyType) {
        this.verifyType = verifyType;
    }
}
