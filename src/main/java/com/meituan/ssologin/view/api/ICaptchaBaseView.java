/*
 * Two-callback contract for a captcha outcome: the verified captcha string or an error message.
 */
package com.meituan.ssologin.view.api;

import androidx.annotation.NonNull;

/**
 * BaseView of captchaView
 */
public interface ICaptchaBaseView {
    void onCaptchaVerified(@NonNull String captcha);
    void onCaptchaError(@NonNull String message);
}
