/*
 * Drives the SMS and voice verification-code flows and the assisted-login flow for a login screen,
 * turning each network response into callbacks on an ISmsCaptchaView. Each public method builds a
 * request object, calls either the ISmsCaptchaBiz (sending and verifying codes, SMS logins) or the
 * LoginBiz (assisted check and assisted login), applies RxHelper.singleModeThread and subscribes a
 * KNetObserver. Every subscription's Disposable goes into the inherited disposables collection in
 * onStart, and most paths report a PV metric with the response code and a start time from
 * SystemClock.uptimeMillis, reporting 3 on transport failure. The loginType fixed at construction
 * selects the backend used by sendSmsCode and verifySmsCaptcha. checkAssociateAssisted stores a
 * successful response that loginAssisted and isAssisted read later, so it must succeed before
 * loginAssisted is called.
 */
package com.meituan.ssologin.presenter;

import android.content.Context;
import android.os.SystemClock;

import com.meituan.ssologin.RenewalSsoidInstance;
import com.meituan.ssologin.SsoLoginAgent;
import com.meituan.ssologin.biz.api.ISmsCaptchaBiz;
import com.meituan.ssologin.biz.impl.LoginBiz;
import com.meituan.ssologin.biz.impl.SmsCaptchaBiz;
import com.meituan.ssologin.entity.AppInfo;
import com.meituan.ssologin.entity.RiskRuleLoginContext;
import com.meituan.ssologin.entity.request.LoginUserVO;
import com.meituan.ssologin.entity.request.NativeCommonSmsCodeRequestDTO;
import com.meituan.ssologin.entity.request.NativeMobileSmsCodeLoginRequestDTO;
import com.meituan.ssologin.entity.request.NativeTrustedDeviceDTO;
import com.meituan.ssologin.entity.request.SendIamSmsCaptchaRequest;
import com.meituan.ssologin.entity.request.SendSmsCodeRequest;
import com.meituan.ssologin.entity.request.SmsLoginRequest;
import com.meituan.ssologin.entity.request.VerifyIamSmsCaptchaRequest;
import com.meituan.ssologin.entity.request.VerifySmsCaptchaRequest;
import com.meituan.ssologin.entity.response.AssociateAssistedRequestCodeResponseVO;
import com.meituan.ssologin.entity.response.IamBaseResponse;
import com.meituan.ssologin.entity.response.LoginResponse;
import com.meituan.ssologin.entity.response.SendSmsCodeResponse;
import com.meituan.ssologin.retrofit.KNetObserver;
import com.meituan.ssologin.retrofit.RxHelper;
import com.meituan.ssologin.utils.Utils;
import com.meituan.ssologin.utils.ssocat.SsoCatUtil;
import com.meituan.ssologin.view.api.ISmsCaptchaView;

import io.reactivex.disposables.Disposable;

/**
 * Inherits the disposables collection from BasePresenter; every subscription in this class
 * registers into it in onStart.
 */
public class SmsCaptchaPresenter extends BasePresenter {

    /**
     * Created in the constructor as a SmsCaptchaBiz; serves every code-send, code-verify and
     * SMS-login request here.
     */
    private ISmsCaptchaBiz biz;
    /**
     * Used only by checkAssociateAssisted and loginAssisted.
     */
    private LoginBiz loginBiz;
    /**
     * Receives every outcome. Every request except the select-login assisted check is composed
     * with the view-taking singleModeThread overload.
     */
    private ISmsCaptchaView view;
    /**
     * Fixed at construction. In sendSmsCode and verifySmsCaptcha, values 1 and 3 select the IAM
     * endpoints, 4 selects the trusted-device endpoints, and any other value the default
     * endpoints. The other methods ignore it.
     */
    private int loginType;
    /**
     * Stays null until checkAssociateAssisted gets code 200. It is only written on success, so a
     * later failed check leaves an earlier successful response in place.
     */
    private AssociateAssistedRequestCodeResponseVO associateResponse;

    /**
     * Makes no requests; each presenter gets its own fresh biz objects.
     */
    public SmsCaptchaPresenter(ISmsCaptchaView view,int loginType) {
        this.loginType = loginType;
        this.view = view;
        this.biz = new SmsCaptchaBiz();
        loginBiz = new LoginBiz();
    }

    /**
     * Both branches send the same checkAssisted2 request and store the response on code 200. They
     * differ only in whether the view is told about the outcome and which singleModeThread
     * overload is applied.
     */
    public void checkAssociateAssisted(String mobile, boolean isSelectLogin) {
        // Taken before branching so either branch measures latency from the same point.
        final long startTime = SystemClock.uptimeMillis();
        // 选注登录界面，此接口不展示loading
        if (isSelectLogin) {
            // Silent branch: success only stores the response, a non-200 code is only logged, and
            // a transport failure is only reported, so the view gets no callback at all.
            loginBiz.checkAssisted2(mobile)
                    .compose(RxHelper.singleModeThread())
                    .subscribe(new KNetObserver<AssociateAssistedRequestCodeResponseVO>() {
                        @Override
                        public void onResult(AssociateAssistedRequestCodeResponseVO response) {
                            // The PV carries the server's response code, so non-200 outcomes are
                            // recorded too.
                            SsoCatUtil.reportPv("sso_check_sociate_assisted", response.getCode(), startTime);
                            // The stored response later supplies the ticket for loginAssisted and
                            // the status read by isAssisted.
                            if (response.getCode() == 200) {
                                associateResponse = response;
                            } else {
                                Utils.logDebug("AuthListPresenter", "checkAssisted code=" + response.getCode());
                            }
                        }
                        @Override
                        public void onFailure(String error) {
                            // A transport failure has no response code, so 3 is reported in its
                            // place.
                            SsoCatUtil.reportPv("sso_check_sociate_assisted", 3, startTime);
                        }
                        @Override
                        public void onStart(Disposable d) {
                            // Registering the Disposable lets the presenter cancel the request
                            // when its subscriptions are disposed.
                            disposables.add(d);

                        }
                    });
        } else {
            // Visible branch: the same request, but every outcome reaches the view.
            loginBiz.checkAssisted2(mobile)
                    .compose(RxHelper.singleModeThread(view))
                    .subscribe(new KNetObserver<AssociateAssistedRequestCodeResponseVO>() {
                        @Override
                        public void onResult(AssociateAssistedRequestCodeResponseVO response) {
                            SsoCatUtil.reportPv("sso_check_sociate_assisted", response.getCode(), startTime);
                            if (response.getCode() == 200) {
                                associateResponse = response;
                                // The assisted page is opened with the URL from the response data
                                // right after the response is stored.
                                view.showAssistedPage(response.getData().getUrl());
                            } else {
                                // Server-side failures pass the server's code and message through
                                // unchanged.
                                view.onAssistedFailed(response.getCode(), response.getMsg());
                                Utils.logDebug("AuthListPresenter", "checkAssisted code=" + response.getCode());
                            }
                        }
                        @Override
                        public void onFailure(String error) {
                            SsoCatUtil.reportPv("sso_check_sociate_assisted", 3, startTime);
                            // Transport failures reuse onAssistedFailed with code -1 and a fixed
                            // message, so the view tells them apart from server errors only by the
                            // -1.
                            view.onAssistedFailed(-1, "\u7f51\u7edc\u5f02\u5e38");
                        }
                        @Override
                        public void onStart(Disposable d) {
                            disposables.add(d);
                        }
                    });
        }
    }

    /**
     * Needs a prior successful checkAssociateAssisted, because the ticket is read from
     * associateResponse while the request is being built.
     */
    public void loginAssisted(final String associatedRequestCode, RiskRuleLoginContext riskRuleLoginContext) {
        Utils.logDebug(this,"loginAssisted account=" + associatedRequestCode);
        // The request combines the caller's risk context and request code with the ticket from the
        // stored assisted-check response.
        LoginUserVO loginUserVO = new LoginUserVO(riskRuleLoginContext,
                associatedRequestCode,
                associateResponse.getData().getTicket());
        // While a renewal is in progress, the auth style, client id and tgc come from the
        // RenewalSsoidInstance singleton. The verify request in verifySmsCaptcha's default branch
        // uses the same override.
        if (RenewalSsoidInstance.instance.getRenewing()) {
            loginUserVO.setAuthStyle(RenewalSsoidInstance.instance.loginType);
            loginUserVO.setClientId(RenewalSsoidInstance.instance.ssoId);
            loginUserVO.setTgc(RenewalSsoidInstance.instance.tgc);
        }
        // Taken after the request object is built, so the reported time covers only the network
        // call and its handling.
        final long startTime = SystemClock.uptimeMillis();
        loginBiz.loginAssist(loginUserVO)
                .compose(RxHelper.singleModeThread(view))
                .subscribe(new KNetObserver<LoginResponse>() {
                    @Override
                    public void onResult(LoginResponse response) {
                        SsoCatUtil.reportPv("sso_auth_associate_assisted", response.getCode(), startTime);
                        Utils.logDebug(this, "loginAssisted code=" + response.getCode());
                        // Code 200 hands the whole LoginResponse to the view.
                        if (response.getCode() == 200) {
                            view.onLoginSuccess(response);
                        } else if (response.getCode() == 200242) {
                            view.showTodoCheck(response.getData().getTodoCheckUrl() == null ?
                                                   "" : response.getData().getTodoCheckUrl());
                        } else {
                            // Any other code goes to the same failure callback as the assisted
                            // check, with the server's code and message.
                            view.onAssistedFailed(response.getCode(), response.getMsg());
                            Utils.logDebug("AuthListPresenter", "checkYodaCode =" + response.getCode());
                        }
                    }
                    @Override
                    public void onFailure(String error) {
                        SsoCatUtil.reportPv("sso_auth_associate_assisted", 3, startTime);
                        view.onAssistedFailed(-1, "\u7f51\u7edc\u5f02\u5e38");
                    }
                    @Override
                    public void onStart(Disposable d) {
                        disposables.add(d);
                    }
                });
    }

    /**
     * Chooses one of three endpoints from loginType. All three map outcomes to the same set of
     * view callbacks: success, blocked, parameter error, degraded, and a general failure.
     */
    public void sendSmsCode(Context context,
                       String phone,
                       String captcha,
                       RiskRuleLoginContext riskRuleLoginContext) {
        // 登录类型1和3走IAM短信验证码接口
        if (this.loginType == 1 || this.loginType == 3) {
            // The IAM request uses the device id from AppInfo and a default risk context built
            // from the Context. The riskRuleLoginContext argument is not used in this branch.
            SendIamSmsCaptchaRequest request = new SendIamSmsCaptchaRequest(phone,
                    captcha,
                    AppInfo.getInstance().getDeviceId(),
                    Utils.buildDefaultRiskContext(context));
            final long startTime = SystemClock.uptimeMillis();
            biz.sendIamSmsCaptcha2(request)
                    .compose(RxHelper.singleModeThread(view))
                    .subscribe(new KNetObserver<IamBaseResponse>() {
                        @Override
                        public void onResult(IamBaseResponse response) {
                            // IAM responses carry success in getStatus(), which is also what the
                            // PV reports. The other cases are told apart by the code inside
                            // getError().
                            SsoCatUtil.reportPv("sso_login_send_iam_smscode", response.getStatus(), startTime);
                            if (response.getStatus() == 200) {
                                view.onSendCaptchaSuccess(false);
                            } else if (response.getError().getCode() == 300001) {
                                // Error code 300001 is the IAM counterpart of the blocked case
                                // that 20020 and 20024 cover in the other branches.
                                view.onSendCaptchaBlocked();
                            } else if (response.getError().getCode() == 300002) {
                                // The message goes to onParamError, and onSendCaptchaFailed then
                                // gets null instead of repeating it.
                                view.onParamError(response.getError().getMessage());
                                view.onSendCaptchaFailed(null);
                            }  else if(response.getError().getCode() == 20034) {
                                // Code 20034 asks the view to degrade instead of reporting a
                                // failure.
                                view.needDegraded();
                            } else {
                                // Any other IAM error passes the server's message to the general
                                // failure callback.
                                view.onSendCaptchaFailed(response.getError().getMessage());
                            }
                        }
                        @Override
                        public void onFailure(String error) {
                            SsoCatUtil.reportPv("sso_login_send_iam_smscode", 3, startTime);
                            // The transport error string is passed to the view as is.
                            view.onSendCaptchaFailed(error);
                        }
                        @Override
                        public void onStart(Disposable d) {
                            disposables.add(d);
                        }
                    });
        } else if (this.loginType == 4) {
            // The trusted-device send uses the fixed scene value "trustdevice" together with the
            // caller's phone, captcha and risk context.
            NativeCommonSmsCodeRequestDTO request = new NativeCommonSmsCodeRequestDTO(phone,
                    captcha,
                    "trustdevice",
                    riskRuleLoginContext);
            final long startTime = SystemClock.uptimeMillis();
            biz.sendCommonSmsCode(request)
                    .compose(RxHelper.singleModeThread(view))
                    .subscribe(new KNetObserver<SendSmsCodeResponse>() {
                        @Override
                        public void onResult(SendSmsCodeResponse response) {
                            // This branch reports under a different PV name from the IAM branch
                            // and reads getCode() instead of getStatus().
                            SsoCatUtil.reportPv("sso_login_send_smscode", response.getCode(), startTime);
                            if (response.getCode() == 200) {
                                view.onSendCaptchaSuccess(false);
                            } else if (response.getCode() == 20020 ||
                                       response.getCode() == 20024) {
                                view.onSendCaptchaBlocked();
                            } else if (response.getCode() == 20025 ||
                                       response.getCode() == 20026) {
                                // As in the IAM branch, the parameter message goes to onParamError
                                // and the failure callback gets null.
                                view.onParamError(response.getMsg());
                                view.onSendCaptchaFailed(null);
                            } else if (response.getCode() == 20034) {
                                view.needDegraded();
                            }
                            else {
                                // Unmatched codes pass the server's message to the general failure
                                // callback.
                                view.onSendCaptchaFailed(response.getMsg());
                            }
                        }
                        @Override
                        public void onFailure(String error) {
                            SsoCatUtil.reportPv("sso_login_send_smscode", 3, startTime);
                            view.onSendCaptchaFailed(error);
                        }
                        @Override
                        public void onStart(Disposable d) {
                            disposables.add(d);
                        }
                    });
        } else {
            // Unlike the other two branches, this one takes no start time and reports no PV. Its
            // outcome mapping is identical to the loginType 4 branch.
            SendSmsCodeRequest request = new SendSmsCodeRequest(phone, captcha, riskRuleLoginContext);
            // The default send endpoint is sendLoginSmsCode, unlike the trusted-device branch,
            // which calls sendCommonSmsCode.
            biz.sendLoginSmsCode(request)
                    .compose(RxHelper.singleModeThread(view))
                    .subscribe(new KNetObserver<SendSmsCodeResponse>() {
                        @Override
                        public void onResult(SendSmsCodeResponse response) {
                            if (response.getCode() == 200) {
                                view.onSendCaptchaSuccess(false);
                            } else if (response.getCode() == 20020 ||
                                       response.getCode() == 20024) {
                                view.onSendCaptchaBlocked();
                            } else if (response.getCode() == 20025 ||
                                       response.getCode() == 20026) {
                                view.onParamError(response.getMsg());
                                view.onSendCaptchaFailed(null);
                            } else if(response.getCode() == 20034) {
                                view.needDegraded();
                            } else {
                                view.onSendCaptchaFailed(response.getMsg());
                            }
                        }
                        @Override
                        public void onFailure(String error) {
                            view.onSendCaptchaFailed(error);
                        }
                        @Override
                        public void onStart(Disposable d) {
                            disposables.add(d);
                        }
                    });
        }
    }

    /**
     * Sends an SMS code through sendSmsCode2, independent of loginType. It maps outcomes like
     * sendSmsCode and adds a separate case for code 121060.
     */
    public void sendCaptchaByMobile(String mobile,
                                    String uniqueID,
                                    RiskRuleLoginContext riskRuleLoginContext) {
        final long startTime = SystemClock.uptimeMillis();
        biz.sendSmsCode2(mobile, uniqueID, riskRuleLoginContext).compose(RxHelper.singleModeThread(view)).subscribe(new KNetObserver<SendSmsCodeResponse>() {
            @Override
            public void onResult(SendSmsCodeResponse response) {
                SsoCatUtil.reportPv("sso_select_send_smscode",response.getCode(),startTime);
                Utils.logDebug(this, "sendCaptchaByMobile code : " + response.getCode() + ", msg : "+ response.getMsg());
                if (response.getCode() == 200) {
                    // false marks a text-message send; sendCaptchaByVoice passes true for the same
                    // callback.
                    view.onSendCaptchaSuccess(false);
                } else if (response.getCode() == 20020 || response.getCode() == 20024) {
                    view.onSendCaptchaBlocked();
                } else if (response.getCode() == 20025 || response.getCode() == 20026)
                {
                    view.onParamError(response.getMsg());
                    view.onSendCaptchaFailed(null);
                } else if(response.getCode() == 20034){
                    view.needDegraded();
                }else if (response.getCode() == 121060) {
                    // Any exception raised while reading the data or inside the view callback is
                    // logged and turned into a general failure with the server's message, so it
                    // does not escape onResult.
                    try {
                        if(response.getData() != null) {
                            view.onMobileAccountLimit(response.getData().getRequestCode(), response.getMsg());
                        } else {
                            view.onSendCaptchaFailed(response.getMsg());
                        }
                    }catch(Exception e){
                        Utils.logException(e);
                        view.onSendCaptchaFailed(response.getMsg());
                    }
                } else {
                    view.onSendCaptchaFailed(response.getMsg());
                }
            }
            @Override
            public void onFailure(String error) {
                SsoCatUtil.reportPv("sso_select_send_smscode",3,startTime);
                view.onSendCaptchaFailed(error);
            }
            @Override
            public void onStart(Disposable d) {
                disposables.add(d);
            }
        });
    }

    /**
     * Same flow as sendCaptchaByMobile but through sendVoiceCode2; typeType and captcha are passed
     * through unchanged.
     */
    public void sendCaptchaByVoice(String mobile,
                                   String uniqueID,
                                   int typeType,
                                   String captcha,
                                   RiskRuleLoginContext riskRuleLoginContext) {
        final long startTime = SystemClock.uptimeMillis();
        // The PV name sso_send_voice_code separates voice sends from SMS sends in the metrics.
        biz.sendVoiceCode2(mobile, uniqueID, typeType,captcha,riskRuleLoginContext).compose(RxHelper.singleModeThread(view)).subscribe(new KNetObserver<SendSmsCodeResponse>() {
            @Override
            public void onResult(SendSmsCodeResponse response) {
                SsoCatUtil.reportPv("sso_send_voice_code",response.getCode(),startTime);
                Utils.logDebug(this, "sendCaptchaByVoice code : " + response.getCode() + ", msg : "+ response.getMsg());
                if (response.getCode() == 200) {
                    // true tells the view the code was sent by voice.
                    view.onSendCaptchaSuccess(true);
                } else if (response.getCode() == 20020 || response.getCode() == 20024) {
                    view.onSendCaptchaBlocked();
                } else if (response.getCode() == 20025 || response.getCode() == 20026)
                {
                    view.onParamError(response.getMsg());
                    view.onSendCaptchaFailed(null);
                } else if(response.getCode() == 20034){
                    view.needDegraded();
                } else if (response.getCode() == 121060) {
                    try {
                        if(response.getData() != null) {
                            view.onMobileAccountLimit(response.getData().getRequestCode(), response.getMsg());
                        } else {
                            view.onSendCaptchaFailed(response.getMsg());
                        }
                    }catch(Exception e){
                        Utils.logException(e);
                        view.onSendCaptchaFailed(response.getMsg());
                    }
                }

                else {
                    // Any remaining code passes the server's message to the general failure
                    // callback.
                    view.onSendCaptchaFailed(response.getMsg());
                }
            }
            @Override
            public void onFailure(String error) {
                SsoCatUtil.reportPv("sso_send_voice_code",3,startTime);
                view.onSendCaptchaFailed(error);
            }
            @Override
            public void onStart(Disposable d) {
                disposables.add(d);
            }
        });
    }

    public void smsLogin(String captcha,
                         String mobile,
                         String uniqueid,
                         boolean jumpBind,
                         RiskRuleLoginContext riskRuleLoginContext) {
        // jumpBind is passed into the request as is; the presenter does not read it.
        SmsLoginRequest request = new SmsLoginRequest(captcha,
                mobile,
                uniqueid,
                jumpBind,
                riskRuleLoginContext);
        final long startTime = SystemClock.uptimeMillis();
        biz.smsLogin(request)
                .compose(RxHelper.singleModeThread(view))
                .subscribe(new KNetObserver<LoginResponse>() {
                    @Override
                    public void onResult(LoginResponse response) {
                        SsoCatUtil.reportPv("sso_login_sms_code", response.getCode(), startTime);
                        if (response.getCode() == 200) {
                            // "pass" completes the login, "auth" asks for further verification
                            // with the auth way and factor list, and "lock" reports a locked
                            // account. A 200 response with any other type produces no view
                            // callback.
                            if ("pass".equals(response.getData().getType())) {
                                view.onLoginSuccess(response);
                            } else if ("auth".equals(response.getData().getType())) {
                                view.onNeedAuth(response.getData().getAuthWay(),response.getData().getFactorList());
                            } else if ("lock".equals(response.getData().getType())) {
                                view.onAccountLocked(response.getMsg());
                            }
                        } else if (response.getCode() == 20020 ||
                                   response.getCode() == 20024) {
                            // Login paths use onLoginBlocked, while send paths use
                            // onSendCaptchaBlocked for the same codes.
                            view.onLoginBlocked();
                        } else if (response.getCode() == 20025 ||
                                   response.getCode() == 20026) {
                            // Unlike the send paths, no general failure callback follows the
                            // parameter error here.
                            view.onParamError(response.getMsg());
                        } else if (response.getCode() == 20022 ||
                                   response.getCode() == 20003) {
                            // 20022 and 20003 are reported through onCaptchaError, with the
                            // server's message.
                            view.onCaptchaError(response.getMsg());
                        } else if(response.getCode() == 20034) {
                            view.needDegraded();
                        } else if(response.getCode() == 200242){
                            // The URL is null-guarded the same way as in loginAssisted.
                            view.showTodoCheck(response.getData().getTodoCheckUrl() == null ? "" : response.getData().getTodoCheckUrl());
                        } else{
                            view.onLoginFailed(response.getMsg());
                        }
                    }
                    @Override
                    public void onFailure(String error) {
                        SsoCatUtil.reportPv("sso_login_sms_code",3,startTime);
                        // Transport failures reuse onLoginFailed with the raw error string.
                        view.onLoginFailed(error);
                    }
                    @Override
                    public void onStart(Disposable d) {
                        disposables.add(d);
                    }
                });
    }
    /**
     * Select-account variant of smsLogin. The request also carries the client id from the
     * SsoLoginAgent builder and goes to smsLogin22, and a 200 response recognises an extra
     * "moreAccount" type.
     */
    public void smsSelectAccountLogin(String captcha,
                                      String mobile,
                                      String uniqueid,
                                      boolean jumpBind,
                                      RiskRuleLoginContext riskRuleLoginContext) {
        NativeMobileSmsCodeLoginRequestDTO request = new NativeMobileSmsCodeLoginRequestDTO(captcha,
                mobile,
                SsoLoginAgent.getInstance().getBuilder().getClientId(),
                uniqueid,
                jumpBind,
                riskRuleLoginContext);

        final long startTime = SystemClock.uptimeMillis();
        // Reports under sso_select_login_sms_code and logs every code and message, which smsLogin
        // does not.
        biz.smsLogin22(request)
                .compose(RxHelper.singleModeThread(view))
                .subscribe(new KNetObserver<LoginResponse>() {
                    @Override
                    public void onResult(LoginResponse response) {
                        SsoCatUtil.reportPv("sso_select_login_sms_code", response.getCode(), startTime);
                        Utils.logDebug(this, "smsSelectAccountLogin code : " + response.getCode() + ", msg : "+ response.getMsg());
                        if (response.getCode() == 200) {
                            if ("pass".equals(response.getData().getType())) {
                                view.onLoginSuccess(response);
                            } else if ("auth".equals(response.getData().getType())) {
                                // The whole response goes to onSelectAccountNeedAuth, whereas
                                // smsLogin passes only the auth way and factor list to onNeedAuth.
                                view.onSelectAccountNeedAuth(response);
                            } else if ("lock".equals(response.getData().getType())) {
                                view.onAccountLocked(response.getMsg());
                            } else if ("moreAccount".equals(response.getData().getType())) {
                                // "moreAccount" hands the full response to onMoreAccount. As in
                                // smsLogin, a 200 with an unrecognised type produces no view
                                // callback.
                                view.onMoreAccount(response);
                            }
                        } else if (response.getCode() == 20020 ||
                                   response.getCode() == 20024) {
                            // The error-code mapping below matches smsLogin case for case.
                            view.onLoginBlocked();
                        } else if (response.getCode() == 20025 ||
                                   response.getCode() == 20026) {
                            view.onParamError(response.getMsg());
                        } else if (response.getCode() == 20022 ||
                                   response.getCode() == 20003) {
                            view.onCaptchaError(response.getMsg());
                        } else if(response.getCode() == 20034) {
                            view.needDegraded();
                        }else if(response.getCode() == 200242) {
                            view.showTodoCheck(response.getData().getTodoCheckUrl() == null ? "" : response.getData().getTodoCheckUrl());
                        } else {
                            view.onLoginFailed(response.getMsg());
                        }
                    }
                    @Override
                    public void onFailure(String error) {
                        SsoCatUtil.reportPv("sso_select_login_sms_code",3,startTime);
                        // Logs the transport error before the view sees it.
                        Utils.logDebug(this, "smsSelectAccountLogin onFailure error : " +  error);
                        view.onLoginFailed(error);
                    }
                    @Override
                    public void onStart(Disposable d) {
                        disposables.add(d);
                    }
                });
    }


    /**
     * Uses the same three-way loginType dispatch as sendSmsCode. isSelectLogin is only sent in the
     * default branch, and mobile is not used in the IAM branch.
     */
    public void verifySmsCaptcha(Context context, boolean isSelectLogin,
                                 String captcha,
                                 String mobile,
                                 String uniqueid,
                                 RiskRuleLoginContext riskRuleLoginContext) {
        // One start time serves all three branches; each reports under its own PV name.
        final long startTime = SystemClock.uptimeMillis();
        // 登录类型1和3走IAM短信验证码接口
        if (this.loginType == 1 || this.loginType == 3) {
            // Like the IAM send, this uses the device id and a default risk context built from the
            // Context; riskRuleLoginContext is not used.
            VerifyIamSmsCaptchaRequest request = new VerifyIamSmsCaptchaRequest(
                                                            captcha,
                                                            uniqueid,
                                                            AppInfo.getInstance().getDeviceId(),
                                                            Utils.buildDefaultRiskContext(context));
            biz.verifyIamSmsCaptcha(request)
                    .compose(RxHelper.singleModeThread(view))
                    .subscribe(new KNetObserver<IamBaseResponse>() {
                        @Override
                        public void onResult(IamBaseResponse response) {
                            SsoCatUtil.reportPv("sso_login_verify_iam_smscode", response.getStatus(), startTime);
                            if (response.getStatus() == 200) {
                                // IAM success returns no LoginResponse; the view only gets
                                // onIamVerifySuccess.
                                view.onIamVerifySuccess();
                            } else if (response.getError().getCode() == 300001) {
                                // Error code 300001 maps to onLoginBlocked here, whereas
                                // sendSmsCode maps it to onSendCaptchaBlocked.
                                view.onLoginBlocked();
                            } else if (response.getError().getCode() == 300002) {
                                view.onParamError(response.getError().getMessage());
                            } else if (response.getError().getCode() == 300003) {
                                // Error code 300003 reports a locked account with the server's
                                // message; the send path has no such case.
                                view.onAccountLocked(response.getError().getMessage());
                            } else if(response.getError().getCode() == 20034){
                                view.needDegraded();
                            }
                            else {
                                // Any other IAM error, and any transport failure below, goes to
                                // onIamVerifyFailed rather than onLoginFailed.
                                view.onIamVerifyFailed(response.getError().getMessage());
                            }
                        }
                        @Override
                        public void onFailure(String error) {
                            SsoCatUtil.reportPv("sso_login_verify_iam_smscode", 3, startTime);
                            view.onIamVerifyFailed(error);
                        }
                        @Override
                        public void onStart(Disposable d) {
                            disposables.add(d);
                        }
                    });
        } else if (this.loginType == 4) {
            // The trusted-device verify returns a LoginResponse and is handled like smsLogin,
            // except that 20022 and 20003 have no captcha-error case and fall through to
            // onLoginFailed.
            NativeTrustedDeviceDTO request = new NativeTrustedDeviceDTO(captcha, mobile, uniqueid, riskRuleLoginContext);
            biz.verifyCommonCaptcha2(request)
                    .compose(RxHelper.singleModeThread(view))
                    .subscribe(new KNetObserver<LoginResponse>() {
                        @Override
                        public void onResult(LoginResponse response) {
                            SsoCatUtil.reportPv("sso_trust_device_auth_smscode", response.getCode(), startTime);
                            if (response.getCode() == 200) {
                                // Same pass, auth and lock dispatch as smsLogin; other types on
                                // 200 produce no callback.
                                if ("pass".equals(response.getData().getType())) {
                                    view.onLoginSuccess(response);
                                } else if ("auth".equals(response.getData().getType())) {
                                    view.onNeedAuth(response.getData().getAuthWay(),response.getData().getFactorList());
                                } else if ("lock".equals(response.getData().getType())) {
                                    view.onAccountLocked(response.getMsg());
                                }
                            } else if (response.getCode() == 20020 ||
                                       response.getCode() == 20024) {
                                view.onLoginBlocked();
                            } else if (response.getCode() == 20025 ||
                                       response.getCode() == 20026) {
                                view.onParamError(response.getMsg());
                            } else if (response.getCode() == 20034) {
                                view.needDegraded();
                            } else if(response.getCode() == 200242) {
                                // The URL is null-guarded the same way as in loginAssisted.
                                view.showTodoCheck(
                                        response.getData().getTodoCheckUrl() == null ?
                                        "" : response.getData().getTodoCheckUrl());
                            } else {
                                view.onLoginFailed(response.getMsg());
                            }
                        }
                        @Override
                        public void onFailure(String error) {
                            SsoCatUtil.reportPv("sso_trust_device_auth_smscode",3,startTime);
                            view.onLoginFailed(error);
                        }
                        @Override
                        public void onStart(Disposable d) {
                            disposables.add(d);
                        }
                    });
        } else {
            // The default verify request is the only one that carries isSelectLogin.
            VerifySmsCaptchaRequest request = new VerifySmsCaptchaRequest(
                    captcha,
                    mobile,
                    uniqueid,
                    isSelectLogin,
                    riskRuleLoginContext
            );
            // While a renewal is in progress, auth style, client id and tgc come from
            // RenewalSsoidInstance, the same override loginAssisted applies.
            if (RenewalSsoidInstance.instance.getRenewing()) {
                request.setAuthStyle(RenewalSsoidInstance.instance.loginType);
                request.setClientId(RenewalSsoidInstance.instance.ssoId);
                request.setTgc(RenewalSsoidInstance.instance.tgc);
            }
            // The response mapping matches the trusted-device branch, but it is reported under
            // sso_login_verify_sms_code.
            biz.verifySmsCaptcha2(request)
                    .compose(RxHelper.singleModeThread(view))
                    .subscribe(new KNetObserver<LoginResponse>() {
                        @Override
                        public void onResult(LoginResponse response) {
                            SsoCatUtil.reportPv("sso_login_verify_sms_code", response.getCode(), startTime);
                            // A 200 response is split on the data type just like smsLogin.
                            if (response.getCode() == 200) {
                                if ("pass".equals(response.getData().getType())) {
                                    view.onLoginSuccess(response);
                                } else if ("auth".equals(response.getData().getType())) {
                                    view.onNeedAuth(response.getData().getAuthWay(),response.getData().getFactorList());
                                } else if ("lock".equals(response.getData().getType())) {
                                    view.onAccountLocked(response.getMsg());
                                }
                            } else if (response.getCode() == 20020 ||
                                       response.getCode() == 20024) {
                                view.onLoginBlocked();
                            } else if (response.getCode() == 20025 ||
                                       response.getCode() == 20026) {
                                view.onParamError(response.getMsg());
                            } else if (response.getCode() == 20034) {
                                view.needDegraded();
                            } else if(response.getCode() == 200242) {
                                view.showTodoCheck(
                                        response.getData().getTodoCheckUrl() == null ?
                                        "" : response.getData().getTodoCheckUrl());
                            } else {
                                view.onLoginFailed(response.getMsg());
                            }
                        }
                        @Override
                        public void onFailure(String error) {
                            SsoCatUtil.reportPv("sso_login_verify_sms_code",3,startTime);
                            // Transport failures go to onLoginFailed with the raw error string.
                            view.onLoginFailed(error);
                        }
                        @Override
                        public void onStart(Disposable d) {
                            disposables.add(d);
                        }
                    });
        }
    }

    /**
     * True only after a successful assisted check whose response data has status 1. Before any
     * successful check, or when the data is null, it returns false without throwing.
     */
    public boolean isAssisted() {
        return associateResponse != null &&
               associateResponse.getData() != null &&
               associateResponse.getData().getStatus() == 1;
    }
}
