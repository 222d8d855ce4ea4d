/*
 * View contract for an image captcha: a Base64 image, an error, a refresh, success, failure and a
 * degrade signal.
 */
package com.meituan.ssologin.view.api;

import com.meituan.ssologin.retrofit.IBaseView;

public interface ICaptchaView extends IBaseView {

    void showCaptchaImage(String base64);

    void showCaptchaError(String msg);

    void showCaptchaRefreshed(String msg);

    void showCaptchaSuccess();

    void showCaptchaFailed(String message);

    void needDegraded();
}
