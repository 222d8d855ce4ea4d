/*
 * Callback contract for a web page flow: a loaded URL, two kinds of error, a message, a login
 * result and a degrade signal.
 */
package com.meituan.ssologin.view.api;

import com.meituan.ssologin.entity.response.LoginResponse;
import com.meituan.ssologin.retrofit.IBaseView;

public interface ICommonWebView extends IBaseView{

    void onUrlLoaded(String url);

    void onError(int code, String msg);

    void onWebError(int code, String msg);

    void onWebMessage(String msg);

    void onWebLoginSuccess(LoginResponse response);

    void needDegraded();
}
