package com.meituan.passport.pojo;

import androidx.annotation.Keep;

/**
 * A plain answer of the sign-in server.
 */
@Keep
public class Result {
    public boolean success;
    public String message;
    public String token;

    public String getToken() {
        return token;
    }
}
