package com.sankuai.xm.login.beans;

/**
 * The outcome of a login (authentication) on the IM connection; result code 0 is success.
 */
public class AuthResult {
    private final int resultCode;

    public AuthResult(int resultCode) {
        this.resultCode = resultCode;
    }

    public int getResultCode() {
        return resultCode;
    }
}
