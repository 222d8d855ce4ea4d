/*
 * Contract for image captchas on two channels. One pair of calls fetches and checks login
 * captchas; the other fetches and verifies captchas on the IAM channel.
 */
package com.meituan.ssologin.biz.api;

import com.meituan.ssologin.entity.request.CaptchaRequest;
import com.meituan.ssologin.entity.request.VerifyIamImgCaptchaRequest;
import com.meituan.ssologin.entity.response.CheckCaptchaResponse;
import com.meituan.ssologin.entity.response.IamBaseResponse;
import com.meituan.ssologin.entity.response.IamImgCaptchaResponse;
import com.meituan.ssologin.entity.response.LoginImgCaptchaResponse;

import io.reactivex.Observable;

public interface IImgCaptchaBiz {

    /**
     * 校验图形验证码
     */
    Observable<CheckCaptchaResponse> checkCaptcha2(String requestId, String captcha, String captchaToken);

    /**
     * 获取图片验证码 (Iam 通道)
     */
    Observable<IamImgCaptchaResponse> getIamImgCaptcha(String traceId);

    /**
     * Fetches an image captcha through the login channel; it is the counterpart of
     * getIamImgCaptcha.
     */
    Observable<LoginImgCaptchaResponse> getLoginImgCaptcha(CaptchaRequest captchaRequest);

    /**
     * Verifies the answer to an IAM-channel captcha and reports only the generic IamBaseResponse.
     */
    Observable<IamBaseResponse> verifyIamImgCaptcha(VerifyIamImgCaptchaRequest verifyIamCaptchaRequest);
}
