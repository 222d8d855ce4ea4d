/*
 * Runs a phone-number flow that either logs in or registers an account, chosen by what the server
 * reports when a verification code is sent. sendSmsCode or sendVoiceCode remembers the number and
 * requests a code, and the success callback sets accountState from isExist. A later verify or
 * login call then goes to the mobile-login or sign-up request according to that state. Results are
 * persisted through EPassportPersistUtil and handed to the view as a TokenBaseModel, after a
 * WeChat bind when the call came through loginWithVerifyType. Requests subscribe on the io
 * scheduler, deliver on the main thread, and are held in one CompositeSubscription that onDestroy
 * clears.
 */
package com.meituan.epassport.base.loginandsignup;

import android.text.TextUtils;

import com.meituan.epassport.base.VerifyTransform;
import com.meituan.epassport.base.datastore.EPassportPersistUtil;
import com.meituan.epassport.base.login.model.MobileInfoNew;
import com.meituan.epassport.base.login.model.SmsInfo;
import com.meituan.epassport.base.network.EpassportBaseApiService;
import com.meituan.epassport.base.network.errorhandling.ServerException;
import com.meituan.epassport.base.network.model.EPassportApiResponse;
import com.meituan.epassport.base.network.model.MobileSwitchResponse;
import com.meituan.epassport.base.network.model.NormalResponse;
import com.meituan.epassport.base.network.model.TokenBaseModel;
import com.meituan.epassport.base.rx.RxTransformer;
import com.meituan.epassport.base.rx.TokenMapper;
import com.meituan.epassport.base.sso.SSOTransform;
import com.meituan.epassport.base.thirdparty.EPManifestUtil;
import com.meituan.epassport.base.thirdparty.ThirdPartyHelper;
import com.meituan.epassport.base.utils.LifecycleUtils;
import com.meituan.epassport.base.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class EPassportLoginOrSignUpPresenter implements IEPassportLoginOrSignUpPresenter {

    /**
     * Decides what a submitted code leads to: STATE_NONE (initial, and after the number changes)
     * only shows a toast, STATE_LOGIN calls mobileLogin, STATE_SIGN_UP calls accountSignUp.
     */
    private static final int STATE_NONE = 0;
    private static final int STATE_LOGIN = 1;
    private static final int STATE_SIGN_UP = 2;

    /**
     * The constructor rejects null, and every method calls into this view.
     */
    private final IEPassportLoginOrSignUpView view;
    /**
     * Holds every in-flight request, including retries started from the error handlers; clear()
     * unsubscribes them all but leaves the composite able to take new ones.
     */
    private final CompositeSubscription subscriptions = new CompositeSubscription();

    /**
     * Set true by loginWithVerifyType and false by verifyMobileCode; when true, a successful login
     * or sign-up holds back onTokenReceived until the WeChat bind finishes.
     */
    private boolean shouldBindWx = false;
    /**
     * Set only by the SMS and voice success callbacks, from the server's isExist flag; reset to
     * STATE_NONE in submitVerification when a different non-empty number is submitted.
     */
    private int accountState = STATE_NONE;
    /**
     * The number a code was last requested for; submitVerification compares it with the submitted
     * number to tell whether accountState still applies.
     */
    private String mobile;
    /**
     * Set only by loginWithVerifyType and kept across later calls; bindWeChat sends it as the
     * WeChat code and onLoginError passes it to showMobileSwitch.
     */
    private String authCode;

    public EPassportLoginOrSignUpPresenter(IEPassportLoginOrSignUpView view) {
        if (view == null) {
            throw new NullPointerException("IEPassportLoginOrSignUpView is null");
        }
        this.view = view;
    }

    @Override
    public void showLoading(boolean show) {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestroy() {
        // Unsubscribing stops pending results from reaching the view once the screen is destroyed.
        subscriptions.clear();
    }

    @Override
    public void sendSmsCode(final int interCode, final String mobile) {
        // When LifecycleUtils reports the activity invalid, nothing is sent and this.mobile stays
        // unchanged.
        if (LifecycleUtils.isActivityInvalid(view.getFragmentActivity())) {
            return;
        }

        // Stored before the request goes out, so the accountState that onSmsSuccess sets later
        // belongs to this number.
        this.mobile = mobile;
        Map<String, String> map = SmsInfo.createInfo(interCode, mobile).createPostMap();
        map.put("isLoginAndSignUp", String.valueOf(true));
        requestLoginSms(map);
    }

    @Override
    public void sendVoiceCode(final int interCode, final String mobile) {
        if (LifecycleUtils.isActivityInvalid(view.getFragmentActivity())) {
            return;
        }

        this.mobile = mobile;
        final Map<String, String> map = SmsInfo.createInfo(interCode, mobile).createPostMap();
        map.put("isLoginAndSignUp", String.valueOf(true));
        // Voice codes share the SMS state: onVoiceSuccess sets accountState the same way and also
        // reports through onSmsSent.
        requestLoginVoice(map);
    }

    /**
     * Verify-only path with verifyType "SMS"; no WeChat bind follows.
     */
    @Override
    public void verifySmsCode(final int interCode, final String mobile, final String smsCode) {
        verifyMobileCode(interCode, mobile, smsCode, "SMS");
    }

    /**
     * Same as loginWithVerifyType with verifyType "SMS"; authCode is what bindWeChat later sends.
     */
    @Override
    public void loginWithSmsCode(final int interCode, final String mobile, final String smsCode, String authCode) {
        loginWithVerifyType(interCode, mobile, smsCode, "SMS", authCode);
    }

    @Override
    public void verifyMobileCode(final int interCode, final String mobile, final String smsCode, final String verifyType) {
        if (LifecycleUtils.isActivityInvalid(view.getFragmentActivity())) {
            return;
        }
        // Reset on every plain verify so that an earlier loginWithVerifyType call cannot trigger a
        // bind; authCode itself keeps its old value.
        shouldBindWx = false;
        submitVerification(interCode, mobile, smsCode, verifyType);
    }

    @Override
    public void loginWithVerifyType(int interCode, String mobile, String smsCode, String verifyType, String authCode) {
        if (LifecycleUtils.isActivityInvalid(view.getFragmentActivity())) {
            return;
        }
        // Both fields must be set before submitVerification, because the success callbacks read
        // them when the response arrives.
        this.authCode = authCode;
        shouldBindWx = true;
        submitVerification(interCode, mobile, smsCode, verifyType);
    }

    /**
     * this.mobile holds the number a code was last requested for, or the last submitted number
     * when that is newer. Example: code sent for A gives STATE_LOGIN; submitting
     * A logs in; submitting B afterwards resets to STATE_NONE and only shows the toast.
     */
    private void submitVerification(int interCode, String mobile, String smsCode, String verifyType) {
        //没拿到手机号验证码，不能传空的手机号验证码给后台。手机号验证码会被记住，使用同一个账号时可以不再拿。手机号变了后，账号状态就恢复到未拿的状态
        if (TextUtils.isEmpty(this.mobile)) {
            // When no number has been recorded yet, the submitted one is adopted and accountState
            // is left as it is.
            this.mobile = mobile;
        } else if (!TextUtils.isEmpty(mobile) && !this.mobile.equals(mobile)) {
            this.mobile = mobile;
            // An empty submitted number never resets the state; only a non-empty, different one
            // does.
            accountState = STATE_NONE;
        }
        // The branches send the mobile parameter, not this.mobile; the two differ only when the
        // parameter is empty.
        switch (accountState) {
            case STATE_LOGIN: {
                // Example: after a code for "A" comes back with isExist true, verifySmsCode(86,
                // "A", "1234") lands here and posts the MobileInfoNew map.
                requestMobileLogin(new MobileInfoNew(interCode, mobile, smsCode, verifyType, false).createPostMap());
                break;
            }
            case STATE_SIGN_UP: {
                // The sign-up body is built by hand from four keys, unlike the login branch, which
                // uses MobileInfoNew.createPostMap().
                Map<String, String> map = new HashMap<>();
                map.put("interCode", String.valueOf(interCode));
                map.put("mobile", mobile);
                map.put("smsCode", smsCode);
                map.put("verifyType", verifyType);
                requestSignUp(map);
                break;
            }
            default: {
                // Reached for STATE_NONE: no request is made and neither loading call is made.
                ToastUtil.showToast(view.getFragmentActivity(), "请获取手机号验证码");
            }
        }

    }

    /**
     * The error handler keeps the original map so that VerifyTransform can resend the SMS request
     * with the parameters it passes back.
     */
    private void requestLoginSms(final Map<String, String> map) {
        // Each request calls hideLoading first and showLoading on every result or error path; keep
        // that pairing when adding an outcome.
        view.hideLoading();
        subscriptions.add(EpassportBaseApiService.getInstance().sendLoginSmsCode(map)
                .compose(RxTransformer.<NormalResponse>responseTransformer())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorResumeNext(new Func1<Throwable, Observable<? extends EPassportApiResponse<NormalResponse>>>() {
                    @Override
                    public Observable<? extends EPassportApiResponse<NormalResponse>> call(Throwable throwable) {
                        return verifyOnSmsError(map, throwable);
                    }
                })
                .subscribe(new Action1<EPassportApiResponse<NormalResponse>>() {
                               @Override
                               public void call(EPassportApiResponse<NormalResponse> response) {
                                   onSmsSuccess(response);
                               }
                           }, new Action1<Throwable>() {
                               @Override
                               public void call(Throwable throwable) {
                                   onSmsError(throwable);
                               }
                           }
                ));
    }

    /**
     * Voice counterpart of requestLoginSms, with the same error handling and the same state
     * changes on success.
     */
    private void requestLoginVoice(final Map<String, String> map) {
        view.hideLoading();
        subscriptions.add(EpassportBaseApiService.getInstance().sendLoginVoiceCode(map)
                .compose(RxTransformer.<NormalResponse>responseTransformer())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorResumeNext(new Func1<Throwable, Observable<? extends EPassportApiResponse<NormalResponse>>>() {
                    @Override
                    public Observable<? extends EPassportApiResponse<NormalResponse>> call(Throwable throwable) {
                        return verifyOnVoiceError(map, throwable);
                    }
                })
                .subscribe(new Action1<EPassportApiResponse<NormalResponse>>() {
                               @Override
                               public void call(EPassportApiResponse<NormalResponse> response) {
                                   onVoiceSuccess(response);
                               }
                           }, new Action1<Throwable>() {
                               @Override
                               public void call(Throwable throwable) {
                                   onVoiceError(throwable);
                               }
                           }
                ));
    }

    /**
     * Response checking and token mapping run on the io thread; the error handlers and filters,
     * which touch the view, run after the switch to the main thread.
     */
    private void requestMobileLogin(final Map<String, String> map) {
        view.hideLoading();
        subscriptions.add(
                EpassportBaseApiService.getInstance().mobileLogin(map)
                        .compose(RxTransformer.<MobileSwitchResponse>responseTransformer())
                        .subscribeOn(Schedulers.io())
                        .map(TokenMapper.<MobileSwitchResponse>responseMapper())
                        .observeOn(AndroidSchedulers.mainThread())
                        .onErrorResumeNext(new Func1<Throwable, Observable<? extends EPassportApiResponse<MobileSwitchResponse>>>() {
                            @Override
                            public Observable<? extends EPassportApiResponse<MobileSwitchResponse>> call(Throwable throwable) {
                                return verifyOnLoginError(map, throwable);
                            }
                        })
                        .onErrorResumeNext(new Func1<Throwable, Observable<? extends EPassportApiResponse<MobileSwitchResponse>>>() {
                            @Override
                            public Observable<? extends EPassportApiResponse<MobileSwitchResponse>> call(Throwable throwable) {
                                return ssoOnLoginError(map, throwable);
                            }
                        })
                        .filter(new Func1<EPassportApiResponse<MobileSwitchResponse>, Boolean>() {
                            @Override
                            public Boolean call(EPassportApiResponse<MobileSwitchResponse> response) {
                                return checkLoginStatus(response);
                            }
                        })
                        .filter(new Func1<EPassportApiResponse<MobileSwitchResponse>, Boolean>() {
                            @Override
                            public Boolean call(EPassportApiResponse<MobileSwitchResponse> response) {
                                return checkLoginData(response);
                            }
                        })
                        .subscribe(new Action1<EPassportApiResponse<MobileSwitchResponse>>() {
                                       @Override
                                       public void call(EPassportApiResponse<MobileSwitchResponse> response) {
                                           onLoginSuccess(response);
                                       }
                                   },
                                new Action1<Throwable>() {
                                    @Override
                                    public void call(Throwable throwable) {
                                        // The map goes along so that a 1046 switch response can be
                                        // rebuilt as a MobileInfoNew.
                                        onLoginError(map, throwable);
                                    }
                                }
                        )
        );
    }

    /**
     * Sign-up has only the verification error handler, with no SSO step and no response filters.
     */
    private void requestSignUp(final Map<String, String> map) {
        view.hideLoading();
        subscriptions.add(
                EpassportBaseApiService.getInstance().accountSignUp(map)
                        .compose(RxTransformer.<TokenBaseModel>responseTransformer())
                        .subscribeOn(Schedulers.io())
                        .map(TokenMapper.<TokenBaseModel>responseMapper())
                        .observeOn(AndroidSchedulers.mainThread())
                        .onErrorResumeNext(new Func1<Throwable, Observable<? extends EPassportApiResponse<TokenBaseModel>>>() {
                            @Override
                            public Observable<? extends EPassportApiResponse<TokenBaseModel>> call(Throwable throwable) {
                                return verifyOnSignUpError(map, throwable);
                            }
                        })
                        .subscribe(new Action1<EPassportApiResponse<TokenBaseModel>>() {
                                       @Override
                                       public void call(EPassportApiResponse<TokenBaseModel> response) {
                                           onSignUpSuccess(response);
                                       }
                                   }, new Action1<Throwable>() {
                                       @Override
                                       public void call(Throwable throwable) {
                                           onSignUpError(throwable);
                                       }
                                   }
                        ));
    }

    /**
     * Called only from the success callbacks when shouldBindWx is true; an invalid activity or an
     * empty authCode returns before any request.
     */
    private void bindWeChat(String token, final TokenBaseModel tokenBaseModel) {
        if (LifecycleUtils.isActivityInvalid(view.getFragmentActivity())) {
            return;
        }

        if (TextUtils.isEmpty(authCode)) {
            return;
        }

        Map<String, String> wxInfoMap = new HashMap<>();
        wxInfoMap.put("accessToken", token);
        wxInfoMap.put("code", authCode);
        // The appid is read from the app manifest through EPManifestUtil.
        wxInfoMap.put("appid", EPManifestUtil.getWeixinKey(view.getFragmentActivity()));
        wxInfoMap.put("thirdCategory", "WECHAT_MOBILE_APP");

        subscriptions.add(
                ThirdPartyHelper.getThirdPartyInterface().bindWX(wxInfoMap)
                        .compose(RxTransformer.responseTransformer())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<EPassportApiResponse>() {
                                       @Override
                                       public void call(EPassportApiResponse response) {
                                           onBindWxSuccess(tokenBaseModel, response);
                                       }
                                   }, new Action1<Throwable>() {
                                       @Override
                                       public void call(Throwable throwable) {
                                           onBindWxError(tokenBaseModel, throwable);
                                       }
                                   }
                        ));
    }

    /**
     * Both bind outcomes deliver the login or sign-up token to the view before the bind-specific
     * callback.
     */
    private void onBindWxSuccess(TokenBaseModel tokenBaseModel, EPassportApiResponse boolResponse) {
        view.showLoading();
        view.onTokenReceived(tokenBaseModel);
        view.onBindSuccess();
    }

    private void onBindWxError(TokenBaseModel tokenBaseModel, Throwable throwable) {
        view.showLoading();
        view.onTokenReceived(tokenBaseModel);
        view.onBindError(throwable);
    }

    private void onLoginError(Map map, Throwable throwable) {
        view.showLoading();
        if (throwable instanceof ServerException) {
            ServerException serverException = (ServerException) throwable;
            // Code 1046 with a MobileSwitchResponse model goes to showMobileSwitch with the
            // original parameters, the bind flag and authCode; every other error goes to
            // showLoginError.
            if (serverException.code == 1046 && serverException.getModel() instanceof MobileSwitchResponse) {
                view.showMobileSwitch(new MobileInfoNew(map), (MobileSwitchResponse) serverException.getModel(), shouldBindWx, authCode);
                return;
            }
        }

        view.showLoginError(throwable);
    }

    /**
     * Passes the request map to VerifyTransform with a callback that resubmits through
     * requestMobileLogin, which adds a new subscription.
     */
    private Observable<EPassportApiResponse<MobileSwitchResponse>> verifyOnLoginError(final Map map, Throwable throwable) {
        view.showLoading();
        return VerifyTransform
                .<EPassportApiResponse<MobileSwitchResponse>>transformError(
                        view.getFragmentActivity(), throwable, map, forVerifyParams -> requestMobileLogin(forVerifyParams)
                );
    }

    private Observable<EPassportApiResponse<MobileSwitchResponse>> ssoOnLoginError(final Map map, Throwable throwable) {
        view.showLoading();
        return SSOTransform.handleSsoRequired(
                view.getFragmentActivity(), throwable, map, forVerifyParams -> requestMobileLogin(forVerifyParams)
        );
    }

    /**
     * Example: with shouldBindWx true and a token present, bindWeChat starts and the data is
     * persisted, and onTokenReceived then waits for onBindWxSuccess or onBindWxError.
     */
    private void onLoginSuccess(EPassportApiResponse<MobileSwitchResponse> mobileSwitchResponseEPassportApiResponse) {
        if (mobileSwitchResponseEPassportApiResponse.getData() == null || mobileSwitchResponseEPassportApiResponse.getData().getAccessToken() == null) {
            view.showLoading();
        } else {
            String token = mobileSwitchResponseEPassportApiResponse.getData().getAccessToken().getAccessToken();
            if (shouldBindWx) {
                bindWeChat(token, mobileSwitchResponseEPassportApiResponse.getData());
            }
        }
        // Persisting runs whether or not the data or its token is null, and before the view gets
        // the token.
        EPassportPersistUtil.addRelatedAccount(mobileSwitchResponseEPassportApiResponse.getData());
        EPassportPersistUtil.saveTokenBaseModel(mobileSwitchResponseEPassportApiResponse.getData());
        // 如果不需要绑定微信，直接返回。否则等绑定微信结束再返回。
        if (!shouldBindWx) {
            view.showLoading();
            view.onTokenReceived(mobileSwitchResponseEPassportApiResponse.getData());
        }
    }

    private Observable<EPassportApiResponse<NormalResponse>> verifyOnSmsError(final Map map, Throwable throwable) {
        view.showLoading();
        return VerifyTransform
                .<EPassportApiResponse<NormalResponse>>transformError(
                        view.getFragmentActivity(), throwable, map, forVerifyParams -> requestLoginSms(forVerifyParams)
                );
    }

    private void onSmsSuccess(EPassportApiResponse<NormalResponse> response) {
        // A null response or null data leaves accountState unchanged, so the next submit follows
        // the previous state.
        if (response != null && response.getData() != null) {
            if (response.getData().isExist()) {
                accountState = STATE_LOGIN;
            } else {
                accountState = STATE_SIGN_UP;
            }
        }
        view.showLoading();
        view.onSmsSent();
    }

    private void onSmsError(Throwable throwable) {
        view.showLoading();
        view.showSmsError(throwable);
    }

    private Observable<EPassportApiResponse<NormalResponse>> verifyOnVoiceError(final Map map, Throwable throwable) {
        view.showLoading();
        return VerifyTransform
                .<EPassportApiResponse<NormalResponse>>transformError(
                        view.getFragmentActivity(), throwable, map, forVerifyParams -> requestLoginVoice(forVerifyParams)
                );
    }

    /**
     * Same logic as onSmsSuccess; change both together.
     */
    private void onVoiceSuccess(EPassportApiResponse<NormalResponse> response) {
        if (response != null && response.getData() != null) {
            if (response.getData().isExist()) {
                accountState = STATE_LOGIN;
            } else {
                accountState = STATE_SIGN_UP;
            }
        }
        view.showLoading();
        view.onSmsSent();
    }

    private void onVoiceError(Throwable throwable) {
        view.showLoading();
        view.showSmsError(throwable);
    }

    private Observable<EPassportApiResponse<TokenBaseModel>> verifyOnSignUpError(final Map map, Throwable throwable) {
        view.showLoading();
        return VerifyTransform
                .<EPassportApiResponse<TokenBaseModel>>transformError(
                        view.getFragmentActivity(), throwable, map, forVerifyParams -> requestSignUp(forVerifyParams)
                );
    }

    /**
     * Mirrors onLoginSuccess: persist, then either hand the token to the view or let the bind
     * callbacks do it.
     */
    private void onSignUpSuccess(EPassportApiResponse<TokenBaseModel> response) {
        if (response.getData() == null || response.getData().getAccessToken() == null) {
            view.showLoading();
        } else {
            String token = response.getData().getAccessToken().getAccessToken();
            if (shouldBindWx) {
                bindWeChat(token, response.getData());
            }
        }
        EPassportPersistUtil.addRelatedAccount(response.getData());
        EPassportPersistUtil.saveTokenBaseModel(response.getData());
        if (!shouldBindWx) {
            view.showLoading();
            view.onTokenReceived(response.getData());
        }
    }

    /**
     * Sign-up failures use the login error display; there is no 1046 switch handling here.
     */
    private void onSignUpError(Throwable throwable) {
        view.showLoading();
        view.showLoginError(throwable);
    }

    /**
     * Filter predicate that returns the helper's verdict, giving it the view and a callback that
     * forwards a TokenBaseModel to onTokenReceived.
     */
    private Boolean checkLoginStatus(EPassportApiResponse<MobileSwitchResponse> response) {
        return RxTransformer.checkMobileSwitchPassword(view, response, new Action1<TokenBaseModel>() {
            @Override
            public void call(TokenBaseModel model) {
                view.onTokenReceived(model);
            }
        });
    }

    /**
     * Second filter, reached only by responses that passed checkLoginStatus.
     */
    private Boolean checkLoginData(EPassportApiResponse<MobileSwitchResponse> response) {
        return RxTransformer.handleMobileSwitchResponse(view, response, new Action1<TokenBaseModel>() {
            @Override
            public void call(TokenBaseModel model) {
                view.onTokenReceived(model);
            }
        });
    }
}
