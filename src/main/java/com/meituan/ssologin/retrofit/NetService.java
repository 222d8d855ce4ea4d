/*
 * Declares the login service's HTTP endpoints as a Retrofit interface. Each method's annotations
 * give the verb, relative path and query, path, header and body parts, and
 * RetrofitManager.getService turns the interface into a working client bound to one base URL. The
 * Gson converter writes request objects as JSON bodies and parses replies into the response
 * classes. Each call is wrapped as an RxJava Observable, so no request is sent until that
 * Observable is subscribed. Relative paths resolve against the chosen base URL, so the sson, pass
 * and xa groups all reach whatever host that URL names.
 */
package com.meituan.ssologin.retrofit;

import com.meituan.ssologin.entity.request.AccountChannelLoginRequest;
import com.meituan.ssologin.entity.request.AccountChannelRequestDTO;
import com.meituan.ssologin.entity.request.AccountListRequestDTO;
import com.meituan.ssologin.entity.request.AssociateAssistedRequestCodeRequestDTO;
import com.meituan.ssologin.entity.request.AuthH5ApproveRequest;
import com.meituan.ssologin.entity.request.CaptchaRequest;
import com.meituan.ssologin.entity.request.CheckTodoRequest;
import com.meituan.ssologin.entity.request.CheckedPhoneAndMisRequest;
import com.meituan.ssologin.entity.request.LoginUserVO;
import com.meituan.ssologin.entity.request.LogoutRequest;
import com.meituan.ssologin.entity.request.MobileAccountListReq;
import com.meituan.ssologin.entity.request.NativeCommonSmsCodeRequestDTO;
import com.meituan.ssologin.entity.request.NativeMobileLoginSmsCodeRequestDTO;
import com.meituan.ssologin.entity.request.NativeMobileSmsCodeLoginRequestDTO;
import com.meituan.ssologin.entity.request.NativeMobileVoiceCodeRequestDTO;
import com.meituan.ssologin.entity.request.NativeSelectMobileAccountLoginReq;
import com.meituan.ssologin.entity.request.NativeTrustedDeviceDTO;
import com.meituan.ssologin.entity.request.PwdAuthRequest;
import com.meituan.ssologin.entity.request.PwdLoginRequest;
import com.meituan.ssologin.entity.request.ResetPasswordRequest;
import com.meituan.ssologin.entity.request.SendIamSmsCaptchaRequest;
import com.meituan.ssologin.entity.request.SendSmsCodeRequest;
import com.meituan.ssologin.entity.request.SmsLoginRequest;
import com.meituan.ssologin.entity.request.TgcLoginRequest;
import com.meituan.ssologin.entity.request.VerifyIamImgCaptchaRequest;
import com.meituan.ssologin.entity.request.VerifyIamSmsCaptchaRequest;
import com.meituan.ssologin.entity.request.VerifySmsCaptchaRequest;
import com.meituan.ssologin.entity.response.AccountChannelResponseVO;
import com.meituan.ssologin.entity.response.AccountListResponse;
import com.meituan.ssologin.entity.response.AssociateAssistedRequestCodeResponseVO;
import com.meituan.ssologin.entity.response.AuthH5ApproveResponse;
import com.meituan.ssologin.entity.response.CheckCaptchaResponse;
import com.meituan.ssologin.entity.response.CheckedPhoneAndMisResponse;
import com.meituan.ssologin.entity.response.DegradedResponse;
import com.meituan.ssologin.entity.response.DeleteDeviceResponse;
import com.meituan.ssologin.entity.response.DeviceBaseResponse;
import com.meituan.ssologin.entity.response.DeviceListResponse;
import com.meituan.ssologin.entity.response.EnableAccountResponse;
import com.meituan.ssologin.entity.response.EncryptionKeyResponse;
import com.meituan.ssologin.entity.response.IamBaseResponse;
import com.meituan.ssologin.entity.response.IamImgCaptchaResponse;
import com.meituan.ssologin.entity.response.LoginImgCaptchaResponse;
import com.meituan.ssologin.entity.response.LoginResponse;
import com.meituan.ssologin.entity.response.LoginWaysResponse;
import com.meituan.ssologin.entity.response.SelectAccountListResponse;
import com.meituan.ssologin.entity.response.SendSmsCodeResponse;
import com.meituan.ssologin.entity.response.TgcLoginResponse;
import com.meituan.ssologin.entity.response.YodaCodeResponse;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Every method returns a cold Observable, and the call adapter clones the call for each
 * subscriber, so subscribing twice to the same Observable sends the request twice.
 */
public interface NetService {
    /**
     * clientId goes into the query string; Retrofit URL-encodes the value and leaves the parameter
     * out entirely when it is null.
     */
    @GET("sson/native/mobile/system/config")
    Observable<EnableAccountResponse> enableSelectAccountLogin(@Query("clientId") String clientId);

    /**
     * The request object is written as the JSON body, so its serialized field names are the keys
     * the server receives; the reply is parsed into SelectAccountListResponse.
     */
    @POST("sson/native/mobile/account/list")
    Observable<SelectAccountListResponse> listAccount(@Body MobileAccountListReq mobileLoginAccountListFromServerReq);

    /**
     * Answers with LoginResponse, the same reply type as pwdLogin, smsLogin, changeAccount and the
     * faceVerify calls below.
     */
    @POST("sson/native/mobile/select/account/login")
    Observable<LoginResponse> selectAccountLogin(@Body NativeSelectMobileAccountLoginReq chooseAccountLoginReq);

    /**
     * Looks up login ways for the value passed as mis; queryDefaultLoginWays below asks the same
     * question with no argument at all.
     */
    @GET("sson/native/login/loginWays")
    Observable<LoginWaysResponse> queryLoginWays(@Query("mis") String mis);

    /**
     * getAccountList and changeAccount post the same AccountListRequestDTO type to different
     * paths: this one returns the account list, while the switch path returns a LoginResponse.
     */
    @POST("sson/native/oauth/mobile/account/list")
    Observable<AccountListResponse> getAccountList(@Body AccountListRequestDTO accountListRequestDTO);

    @POST("sson/native/third/auth/channel")
    Observable<AccountChannelResponseVO> getAccountChannelInfo(@Body AccountChannelRequestDTO accountChannelRequestDTO);

    @POST("sson/native/oauth/mobile/switch/account/login")
    Observable<LoginResponse> changeAccount(@Body AccountListRequestDTO accountListRequestDTO);

    /**
     * checkThirdLogin and checkTodoLogin both end in a LoginResponse but post different request
     * types to different paths.
     */
    @POST("sson/native/third/auth/login")
    Observable<LoginResponse> checkThirdLogin(@Body AccountChannelLoginRequest requestBasic);

    @POST("sson/native/oauth/getAccessToken")
    Observable<LoginResponse> checkTodoLogin(@Body CheckTodoRequest requestBasic);


    @GET("sson/native/login/defaultLoginWays")
    Observable<LoginWaysResponse> queryDefaultLoginWays();

    /**
     * Posts PwdLoginRequest; getEncryptionKey further down posts the same request type to another
     * path, so a change to PwdLoginRequest changes both bodies.
     */
    @POST("sson/native/mfa/login/pwd")
    Observable<LoginResponse> pwdLogin(@Body PwdLoginRequest pwdLoginRequest);

    /**
     * Posts to the mfa tgcLogin path with no extra headers; getSsoId at the end posts the same
     * TgcLoginRequest type to the oauth tgcLogin path and adds the u, uu and al headers.
     */
    @POST("sson/native/oauth/mfa/tgcLogin")
    Observable<TgcLoginResponse> getSsoIdAuth(@Body TgcLoginRequest requestBasic);

    /**
     * 校验图片验证码
     */
    @GET("sson/native/login/captcha/check")
    Observable<CheckCaptchaResponse> checkCaptcha(@Query("account") String account, @Query("deviceId") String deviceId, @Query("captcha") String captcha);

    /**
     * Uses the login auth path with its own PwdAuthRequest body, separate from the mfa path and
     * body that pwdLogin uses.
     */
    @POST("sson/native/login/auth/pwd")
    Observable<LoginResponse> pwdAuth(@Body PwdAuthRequest requestBasic);

    /**
     * 获取iam图片验证码
     */
    @GET("pass/captcha")
    Observable<IamImgCaptchaResponse> getIamImgCaptcha(@Query("deviceId") String deviceId);

    /**
     * iam校验图片验证码
     */
    @POST("pass/captcha/verify")
    Observable<IamBaseResponse> verifyIamImgCaptcha(@Body VerifyIamImgCaptchaRequest requestBasic);

    /**
     * iam发送短信验证码
     */
    @POST("pass/actions/send-sms-code")
    Observable<IamBaseResponse> sendIamSmsCaptcha(@Body SendIamSmsCaptchaRequest requestBasic);

    /**
     * iam校验短信验证码
     */
    @POST("pass/actions/send-sms-code/verify")
    Observable<IamBaseResponse> verifyIamSmsCaptcha(@Body VerifyIamSmsCaptchaRequest requestBasic);

    /**
     * iam
     * 修改密码
     */
    @POST("pass/actions/reset")
    Observable<IamBaseResponse> resetPassword(@Body ResetPasswordRequest requestBasic);

    /**
     * 登录态退出接口
     */
    @POST("sson/native/oauth/tgcLogout")
    Observable<Object> logout(@Body LogoutRequest requestBasic);

    /**
     * 校验手机
     */
    @PUT("sson/native/login/checkMobile")
    Observable<CheckedPhoneAndMisResponse> checkedPhoneAndMis(@Body CheckedPhoneAndMisRequest requestBasic);

    /**
     * 发送短信验证码
     */
    @POST("sson/native/mobile/sendSmsCode")
    Observable<SendSmsCodeResponse> sendSmsCode(@Body NativeMobileLoginSmsCodeRequestDTO requestBasic);

    /**
     * sendVoiceCode, sendCommonSmsCode and sendLoginSmsCode share SendSmsCodeResponse with
     * sendSmsCode, but each posts a different request type to its own path.
     */
    @POST("sson/native/mobile/sendVoice")
    Observable<SendSmsCodeResponse> sendVoiceCode(@Body NativeMobileVoiceCodeRequestDTO requestBasic);

    @POST("sson/native/send/smsCode")
    Observable<SendSmsCodeResponse> sendCommonSmsCode(@Body NativeCommonSmsCodeRequestDTO requestBasic);

    @POST("sson/native/login/sendSmsCode")
    Observable<SendSmsCodeResponse> sendLoginSmsCode(@Body SendSmsCodeRequest requestBasic);

    /**
     * Checks an SMS code on the login auth path and, like the login calls, answers with
     * LoginResponse.
     */
    @POST("sson/native/login/auth/smsCode")
    Observable<LoginResponse> verifySmsCaptcha(@Body VerifySmsCaptchaRequest requestBasic);

    /**
     * 短信登录
     */
    @POST("sson/native/mfa/login/smsCode")
    Observable<LoginResponse> smsLogin(@Body SmsLoginRequest smsLoginRequest);

    /**
     * 图片验证码
     */
    @POST("sson/native/login/captcha")
    Observable<LoginImgCaptchaResponse> getLoginImgCaptcha(@Body CaptchaRequest captchaRequest);

    /**
     * The three LoginUserVO calls share one body type: getYodaRequestCode fetches a
     * YodaCodeResponse, while chechYodaResponse and chechDeviceYodaResponse post the same type to
     * the login and trusted-device faceVerify paths.
     */
    @POST("sson/native/login/faceCode")
    Observable<YodaCodeResponse> getYodaRequestCode(@Body LoginUserVO loginUserVO);

    @POST("sson/native/login/auth/faceVerify")
    Observable<LoginResponse> chechYodaResponse(@Body LoginUserVO loginUserVO);

    @POST("sson/native/trusted/device/auth/faceVerify")
    Observable<LoginResponse> chechDeviceYodaResponse(@Body LoginUserVO loginUserVO);

    /**
     * Parameterless GET whose reply is parsed into DegradedResponse.
     */
    @GET("sson/native/switch/h5")
    Observable<DegradedResponse> getDegradedMethod();

    /**
     * Sends NativeTrustedDeviceDTO to the trusted-device smsCode path, the SMS counterpart of
     * chechDeviceYodaResponse.
     */
    @POST("sson/native/trusted/device/auth/smsCode")
    Observable<LoginResponse> verifyCommonCaptcha(@Body NativeTrustedDeviceDTO requestBasic);

    /**
     * Its path lacks the native segment that most sson paths here carry; the reply is parsed into
     * AssociateAssistedRequestCodeResponseVO.
     */
    @POST("sson/associateassisted/ticket")
    Observable<AssociateAssistedRequestCodeResponseVO> checkAssisted(@Body AssociateAssistedRequestCodeRequestDTO dto);

    @POST("sson/native/login/auth/associateAssisted")
    Observable<LoginResponse> loginAssistResponse(@Body LoginUserVO loginUserVO);

    @POST("sson/native/mobile/smscode/login")
    Observable<Object> getSmsCode();

    @POST("sson/native/mobile/smscode/login")
    Observable<LoginResponse> smsLogin2(@Body NativeMobileSmsCodeLoginRequestDTO requestBasic);

    /**
     * Reuses PwdLoginRequest as its body, so every field set for a password login is sent here
     * too.
     */
    @POST("sson/login/getEncryptionKey")
    Observable<EncryptionKeyResponse> getEncryptionKey(@Body PwdLoginRequest loginRequest);

    /**
     * The u, uu and al headers are filled from sid, misId and userAgent, and Retrofit skips any
     * header whose value is null; getSsoId below attaches the same three headers.
     */
    @POST("sson/h5/xm/auth/approve")
    Observable<AuthH5ApproveResponse> getAuthApprove(@Body AuthH5ApproveRequest approveRequest,
                                                     @Header("u") String sid,
                                                     @Header("uu") String misId,
                                                     @Header("al") String userAgent);

    /**
     * 下线
     */
    @Headers("X-Requested-With:XMLHttpRequest")
    @DELETE("xa/device/{deviceId}")
    Observable<DeviceBaseResponse<DeleteDeviceResponse>> deleteDevice(@Header("Cookie") String cookies,
                                                                      @Path("deviceId") String deviceId);

    /**
     * 查看设备列表
     */
    @Headers("X-Requested-With:XMLHttpRequest")
    @GET("xa/device")
    Observable<DeviceBaseResponse<DeviceListResponse>> queryDevices(@Header("Cookie") String cookies);

    /**
     * 获取服务端的TGC
     */
    @POST("sson/native/oauth/tgcLogin")
    Observable<TgcLoginResponse> getSsoId(@Body TgcLoginRequest loginRequest,
                                          @Header("u") String sid,
                                          @Header("uu") String misId,
                                          @Header("al") String userAgent);
}
