/*
 * Contract for SMS and voice verification codes. It covers sending and verifying codes on the
 * login side, SMS-code login, trusted-device checks, and separate IAM-channel send and verify
 * calls. Some methods take loose arguments such as mobile, code and captcha token. Others take a
 * fully built request object, so the caller assembles the payload itself.
 */
package com.meituan.ssologin.biz.api;

import com.meituan.ssologin.entity.RiskRuleLoginContext;
import com.meituan.ssologin.entity.request.NativeCommonSmsCodeRequestDTO;
import com.meituan.ssologin.entity.request.NativeMobileSmsCodeLoginRequestDTO;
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

public interface ISmsCaptchaBiz {

    /**
     * 校验短信验证码
     */
    Observable<LoginResponse> verifySmsCaptcha2(VerifySmsCaptchaRequest verifySmsCaptchaRequest);

    /**
     * 发送语音验证码 captcha token
     */
    Observable<SendSmsCodeResponse> sendVoiceCode2(String mobile, String code, int captchaScene, String captchaToken, RiskRuleLoginContext riskRuleLoginContext);

    /**
     * 发送短信验证码
     */
    Observable<SendSmsCodeResponse> sendSmsCode2(String mobile, String code, RiskRuleLoginContext riskRuleLoginContext);

    /**
     * 校验可信
     */
    Observable<LoginResponse> verifyCommonCaptcha2(NativeTrustedDeviceDTO trustedDeviceDTO);

    /**
     * 手机号短信登录
     */
    Observable<LoginResponse> smsLogin22(NativeMobileSmsCodeLoginRequestDTO mobileSmsCodeLoginRequestDTO);

    /**
     * 发送短信(Iam 通道)
     */
    Observable<IamBaseResponse> sendIamSmsCaptcha2(SendIamSmsCaptchaRequest sendIamSmsCaptchaRequest);

    /**
     * Sends a code from a caller-built common request instead of loose arguments.
     */
    Observable<SendSmsCodeResponse> sendCommonSmsCode(NativeCommonSmsCodeRequestDTO sendCommonSmsCodeRequest);

    /**
     * Sends a login code from a prepared SendSmsCodeRequest; this is separate from sendSmsCode2,
     * which takes loose arguments.
     */
    Observable<SendSmsCodeResponse> sendLoginSmsCode(SendSmsCodeRequest sendSmsCodeRequest);

    /**
     * Logs in with an SMS code from an SmsLoginRequest; smsLogin22 is the counterpart that takes
     * the native DTO.
     */
    Observable<LoginResponse> smsLogin(SmsLoginRequest smsLoginRequest);

    /**
     * Verifies an IAM-channel SMS code; it pairs with sendIamSmsCaptcha2.
     */
    Observable<IamBaseResponse> verifyIamSmsCaptcha(VerifyIamSmsCaptchaRequest verifyIamCaptchaRequest);
}
