package com.meituan.passport.pojo.response;

import androidx.annotation.Keep;

/**
 * A sent SMS code: the action it is for (3: sign up, else sign in).
 */
@Keep
public class SmsResult {
    public int action;
}
