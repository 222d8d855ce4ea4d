/*
 * Callback for a token and client id on success, or a code and message on error.
 */
package com.meituan.ssologin.callback;

public interface AuthorizationListener {
	void onAuthSuccess(String token, String clientid);

	void onError(int code, String msg);
}
