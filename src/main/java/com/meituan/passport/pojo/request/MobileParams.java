/*
 * Checks a phone number before sending and turns it into form fields: the number is sent encrypted
 * and the country code as it stands, both added to the base class's fields.
 */
package com.meituan.passport.pojo.request;

import android.text.TextUtils;

import com.meituan.passport.encryption.EncryptionUtils;
import com.meituan.passport.pojo.Mobile;

import java.util.Map;

/**
 * A request for a phone number: valid when the number is given (11 digits for code 86).
 */
public class MobileParams extends BaseParams {
    public Param<Mobile> mobile = new Param<>();

    @Override
    public boolean isValid() {
        Mobile value = mobile.getValue();
        if (value == null || TextUtils.isEmpty(value.number)) {
            return false;
        }
        // Only code "86" asks for exactly 11 digits, so "1380013800" fails there, while any other
        // country's non-empty number passes.
        return !TextUtils.equals("86", value.countryCode) || value.number.matches("\\d{11}");
    }

    @Override
    public Map<String, Object> getRequestParams() {
        Map<String, Object> fields = super.getRequestParams();
        fields.put("mobile", EncryptionUtils.encrypt(mobile.getValue().number));
        fields.put("countrycode", mobile.getValue().countryCode);
        return fields;
    }
}
