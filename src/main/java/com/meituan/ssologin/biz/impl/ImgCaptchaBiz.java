/*
 * Image captcha calls split across two hosts. The IAM service fetches and verifies IAM captchas,
 * while the login service fetches login captchas and checks answers by request id and captcha
 * token. Each method passes its arguments on unchanged and returns the service Observable.
 */
package com.meituan.ssologin.biz.impl;

import com.meituan.ssologin.biz.api.BaseBiz;
import com.meituan.ssologin.biz.api.IImgCaptchaBiz;
import com.meituan.ssologin.entity.request.CaptchaRequest;
import com.meituan.ssologin.entity.request.VerifyIamImgCaptchaRequest;
import com.meituan.ssologin.entity.response.CheckCaptchaResponse;
import com.meituan.ssologin.entity.response.IamBaseResponse;
import com.meituan.ssologin.entity.response.IamImgCaptchaResponse;
import com.meituan.ssologin.entity.response.LoginImgCaptchaResponse;

import io.reactivex.Observable;

public class ImgCaptchaBiz extends BaseBiz implements IImgCaptchaBiz {

    @Override
    public Observable<IamImgCaptchaResponse> getIamImgCaptcha(String traceId) {
        // Goes to the IAM host with the traceId exactly as given.
        return getIamService().getIamImgCaptcha(traceId);
    }

    @Override
    public Observable<LoginImgCaptchaResponse> getLoginImgCaptcha(CaptchaRequest captchaRequest) {
        return getLoginService().getLoginImgCaptcha(captchaRequest);
    }

    @Override
    public Observable<CheckCaptchaResponse> checkCaptcha2(String requestId, String captcha, String captchaToken) {
        // Checked on the login host, not on the IAM host that verifyIamImgCaptcha uses.
        return getLoginService().checkCaptcha(requestId, captcha, captchaToken);
    }

    @Override
    public Observable<IamBaseResponse> verifyIamImgCaptcha(VerifyIamImgCaptchaRequest verifyImgCaptchaRequest) {
        // The interface calls this parameter verifyIamCaptchaRequest; only the name differs and
        // the object is forwarded as is.
        return getIamService().verifyIamImgCaptcha(verifyImgCaptchaRequest);
    }
}
