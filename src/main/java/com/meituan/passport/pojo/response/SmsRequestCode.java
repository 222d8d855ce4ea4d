package com.meituan.passport.pojo.response;

import androidx.annotation.Keep;

/**
 * The request code that an SMS code is sent under, and the action the server chose (3: sign up).
 */
@Keep
public class SmsRequestCode {
    public String value;
    public int action;
}
