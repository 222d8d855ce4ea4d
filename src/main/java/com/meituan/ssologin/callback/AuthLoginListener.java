/*
 * Extends AuthorizationListener with a login-failure callback carrying a code and message.
 */
package com.meituan.ssologin.callback;

public interface AuthLoginListener extends AuthorizationListener {

	void onLoginFailed(int code, String msg);
}
