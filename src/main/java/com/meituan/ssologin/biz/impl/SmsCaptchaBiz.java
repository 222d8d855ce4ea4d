/*
 * SMS and voice code calls. sendVoiceCode2 and sendSmsCode2 build native request DTOs here from
 * the mobile, prefix and risk context; every other method forwards a prepared request unchanged.
 * The two IAM calls, which send and verify an IAM SMS code, go through getIamService, and all the
 * rest go through getLoginService.
 */
package com.meituan.ssologin.biz.impl;

import android.text.TextUtils;

import com.meituan.ssologin.biz.api.BaseBiz;
import com.meituan.ssologin.biz.api.ISmsCaptchaBiz;
import com.meituan.ssologin.entity.RiskRuleLoginContext;
import com.meituan.ssologin.entity.request.NativeCommonSmsCodeRequestDTO;
import com.meituan.ssologin.entity.request.NativeMobileLoginSmsCodeRequestDTO;
import com.meituan.ssologin.entity.request.NativeMobileSmsCodeLoginRequestDTO;
import com.meituan.ssologin.entity.request.NativeMobileVoiceCodeRequestDTO;
import com.meituan.ssologin.entity.request.NativeTrustedDeviceDTO;
import com.meituan.ssologin.entity.request.SendIamSmsCaptchaRequest;
import com.meituan.ssologin.entity.request.SendSmsCodeRequest;
import com.meituan.ssologin.entity.request.SmsLoginRequest;
import com.meituan.ssologin.entity.request.VerifyIamSmsCaptchaRequest;
import com.meituan.ssologin.entity.request.VerifySmsCaptchaRequest;
import com.meituan.ssologin.entity.response.IamBaseResponse;
import com.meituan.ssologin.entity.response.LoginResponse;
import com.meituan.ssologin.entity.response.SendSmsCodeResponse;

import io.reactivex.Observable;

public class SmsCaptchaBiz extends BaseBiz implements ISmsCaptchaBiz {


    @Override
    public Observable<SendSmsCodeResponse> sendVoiceCode2(String mobile, String mobilePrefix, int mNotLogin, String str, RiskRuleLoginContext rist) {
        NativeMobileVoiceCodeRequestDTO voiceCode;
        // TextUtils.isEmpty treats null and "" alike, so with no token the four-argument
        // constructor is used and no token is passed. Any non-empty string takes the five-argument
        // form.
        if (TextUtils.isEmpty(str)) {
            voiceCode = new NativeMobileVoiceCodeRequestDTO(mobile, mobilePrefix, mNotLogin, rist);
        } else {
            voiceCode = new NativeMobileVoiceCodeRequestDTO(mobile, mobilePrefix, mNotLogin, str, rist);
        }
        return getLoginService().sendVoiceCode(voiceCode);
    }
    

    @Override
    public Observable<LoginResponse> verifyCommonCaptcha2(NativeTrustedDeviceDTO nativeTrustedDeviceDTO) {
        return getLoginService().verifyCommonCaptcha(nativeTrustedDeviceDTO);
    }

    @Override
    public Observable<LoginResponse> verifySmsCaptcha2(VerifySmsCaptchaRequest verifySmsCaptchaRequest) {
        return getLoginService().verifySmsCaptcha(verifySmsCaptchaRequest);
    }

    @Override
    public Observable<SendSmsCodeResponse> sendSmsCode2(String mobile, String mobilePrefix, RiskRuleLoginContext rist) {
        // Unlike sendVoiceCode2 there is no token branch: the mobile, prefix and risk context
        // always go into NativeMobileLoginSmsCodeRequestDTO.
        return getLoginService().sendSmsCode(new NativeMobileLoginSmsCodeRequestDTO(mobile, mobilePrefix, rist));

    }


    @Override
    public Observable<IamBaseResponse> sendIamSmsCaptcha2(SendIamSmsCaptchaRequest sendIamSmsCaptchaRequest) {
        // Sent through the IAM host, not the login host that the other send methods use.
        return getIamService().sendIamSmsCaptcha(sendIamSmsCaptchaRequest);
    }

    @Override
    public Observable<LoginResponse> smsLogin22(NativeMobileSmsCodeLoginRequestDTO mobileSmsCodeLoginRequestDTO) {
        // smsLogin22 maps onto the service's smsLogin2, while smsLogin maps onto smsLogin; the two
        // take different request types.
        return getLoginService().smsLogin2(mobileSmsCodeLoginRequestDTO);
    }

    @Override
    public Observable<SendSmsCodeResponse> sendCommonSmsCode(NativeCommonSmsCodeRequestDTO sendCommonSmsCodeRequest) {
        return getLoginService().sendCommonSmsCode(sendCommonSmsCodeRequest);
    }

    @Override
    public Observable<SendSmsCodeResponse> sendLoginSmsCode(SendSmsCodeRequest sendSmsCodeRequest) {
        return getLoginService().sendLoginSmsCode(sendSmsCodeRequest);
    }

    @Override
    public Observable smsLogin(SmsLoginRequest smsLoginRequest) {
        // Login-host SMS login from a prepared SmsLoginRequest.
        return getLoginService().smsLogin(smsLoginRequest);
    }


    @Override
    public Observable verifyIamSmsCaptcha(VerifyIamSmsCaptchaRequest sendIamSmsCaptchaRequest) {
        // Verified on the IAM host, the partner of sendIamSmsCaptcha2.
        return getIamService().verifyIamSmsCaptcha(sendIamSmsCaptchaRequest);
    }

}
