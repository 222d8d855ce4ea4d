/*
 * Mutable bean holding one code string. It stays null until set, and the class does not check its
 * format.
 */
package com.meituan.epassport.manage.customer.model;

import androidx.annotation.Keep;

import java.io.Serializable;

/**
 * 法人信息校验结果：校验通过后下发的 responseCode，提交认证时带上
 */
@Keep
public class LegalPersonResultInfo implements Serializable {
    private String responseCode;

    public String getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(String responseCode) {
        this.responseCode = responseCode;
    }
}
