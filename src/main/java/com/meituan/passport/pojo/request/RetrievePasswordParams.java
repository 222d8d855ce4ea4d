/*
 * Holds the new password and the verification's response code, passes only when both are
 * non-empty, and sends them as form fields, the password encrypted and the response code as it
 * stands.
 */
package com.meituan.passport.pojo.request;

import android.text.TextUtils;

import com.meituan.passport.encryption.EncryptionUtils;

import java.util.Map;

/**
 * A new password, set under the response code of a passed verification.
 */
public class RetrievePasswordParams extends BaseParams {
    public Param<String> password = new Param<>();
    public Param<String> responseCode = new Param<>();

    @Override
    public boolean isValid() {
        // A null value counts as empty here, so an unset field fails.
        return !TextUtils.isEmpty(password.getValue()) && !TextUtils.isEmpty(responseCode.getValue());
    }

    @Override
    public Map<String, Object> getRequestParams() {
        Map<String, Object> fields = super.getRequestParams();
        fields.put("password", EncryptionUtils.encrypt(password.getValue()));
        fields.put("responseCode", responseCode.getValue());
        return fields;
    }
}
