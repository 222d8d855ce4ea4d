package com.meituan.passport.pojo.response;

import androidx.annotation.Keep;

/**
 * A checked SMS code: the response code that the sign-in request carries.
 */
@Keep
public class SmsVerifyResult extends SmsResult {
    public String responseCode;
}
