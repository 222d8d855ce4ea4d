/*
 * Callback that reports a password login with its account, password and flags.
 */
package com.meituan.epassport.base.login;

public interface OnAccountLoginListener {
    void onAccountLogin(String account, String password, boolean pwdEncrypt, int interCode);
}
