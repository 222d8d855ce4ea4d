/*
 * Callback that receives the login result string after a successful login.
 */
package com.meituan.ssologin.utils.business;

public interface SSOLoginListener {
    void onLoginSuccess(String result);
}
