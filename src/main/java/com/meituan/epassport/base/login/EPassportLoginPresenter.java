/*
 * Drives login, registration and code-sending requests for a login screen. Each public entry
 * checks that the view's activity is still usable, records which third-party flow is in progress,
 * builds a parameter map and starts an RxJava request on the io scheduler whose result is
 * delivered on the Android main thread. Account and mobile logins have the same shape:
 * verification and SSO errors go to transform helpers with a retry callback that re-enters the
 * same perform method, two filter checks can stop a response, and a surviving token is persisted
 * and passed to the view. After a successful login, the thirdPartyType, code and ticket fields
 * stored by the entry call decide whether a WeChat or national-authentication binding request
 * follows.
 */
package com.meituan.epassport.base.login;

import android.text.TextUtils;

import com.meituan.epassport.base.ParamsManager;
import com.meituan.epassport.base.VerifyTransform;
import com.meituan.epassport.base.datastore.EPassportPersistUtil;
import com.meituan.epassport.base.login.model.AccountInfoNew;
import com.meituan.epassport.base.login.model.MobileInfoNew;
import com.meituan.epassport.base.login.model.SmsInfo;
import com.meituan.epassport.base.network.EpassportBaseApiService;
import com.meituan.epassport.base.network.IEpassportBaseApi;
import com.meituan.epassport.base.network.errorhandling.ServerException;
import com.meituan.epassport.base.network.model.EPassportApiResponse;
import com.meituan.epassport.base.network.model.MobileSwitchResponse;
import com.meituan.epassport.base.network.model.NormalResponse;
import com.meituan.epassport.base.network.model.TokenBaseModel;
import com.meituan.epassport.base.rx.AbstractSubscriber;
import com.meituan.epassport.base.rx.RxTransformer;
import com.meituan.epassport.base.rx.SelfSafeSubscriber;
import com.meituan.epassport.base.rx.TokenMapper;
import com.meituan.epassport.base.sso.SSOTransform;
import com.meituan.epassport.base.thirdparty.EPManifestUtil;
import com.meituan.epassport.base.thirdparty.IThirdPartyInterface;
import com.meituan.epassport.base.thirdparty.ThirdPartyHelper;
import com.meituan.epassport.base.utils.LifecycleUtils;
import com.meituan.epassport.base.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * <p>
 * Presenter of login.
 * <li>Require {@link IEPassportLoginView} and {@link IThirdPartyInterface} to perform view activities and
 * show data.</li>
 * </p>
 */
public class EPassportLoginPresenter implements IEPassportLoginPresenter {
    /**
     * Required; the three-argument constructor rejects null. Every entry method reads its activity
     * first and does nothing if it is no longer valid.
     */
    private final IEPassportLoginView view;
    /**
     * Holds every request subscription started here so onDestroy can unsubscribe them together;
     * clear() leaves the composite usable for requests added afterwards.
     */
    private final CompositeSubscription subscriptions = new CompositeSubscription();
    private final IEpassportBaseApi apiService;
    /**
     * May be null when ThirdPartyHelper was not initialized; both bind methods then return without
     * sending anything.
     */
    private final IThirdPartyInterface thirdPartyInterface;
    /**
     * WeChat authorization code set by the WX entry methods, sent by bindWeChat and handed to
     * onMobileSwitchInfo in a WX flow.
     */
    private String code;
    /**
     * Selects the post-login step: THIRDPARTY_WX binds WeChat, THIRDPARTY_NATION binds national
     * authentication, any other value binds nothing. Each entry sets it before its request starts
     * and the callbacks read it later on the main thread, so an overlapping call changes what an
     * earlier request's callbacks see.
     */
    private String thirdPartyType = "THIRDPARTY_DEFAULT";
    /**
     * Ticket for the national-authentication flow, sent by bindNationAuth and handed to
     * onMobileSwitchInfo in that flow.
     */
    private String ticket;

    /**
     * Constructs a presenter for {@link IEPassportLoginView} and use {@link EpassportBaseApiService} to perform request.
     *
     * @param epassportLoginView view to show loading progress and error states.
     */
    public EPassportLoginPresenter(IEPassportLoginView epassportLoginView) {
        // Uses the shared API service; the third-party interface is only fetched when
        // ThirdPartyHelper reports it is initialized, otherwise null is passed on.
        this(epassportLoginView, EpassportBaseApiService.getInstance(), ThirdPartyHelper.isInitialized() ? ThirdPartyHelper.getThirdPartyInterface() : null);
    }

    /**
     * Only the view is null-checked; apiService and thirdPartyInterface are stored as given.
     */
    public EPassportLoginPresenter(IEPassportLoginView epassportLoginView, IEpassportBaseApi apiService, IThirdPartyInterface thirdPartyInterface) {
        if (epassportLoginView == null) {
            throw new NullPointerException("IEPassportLoginView is null");
        }
        this.view = epassportLoginView;
        this.apiService = apiService;
        this.thirdPartyInterface = thirdPartyInterface;
    }

    @Override
    public void showLoading(boolean hasProgress) {
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestroy() {
        // Unsubscribes every request still in flight, including bind requests started from a login
        // callback, so their callbacks stop reaching the view.
        subscriptions.clear();
    }

    @Override
    public void loginByMobileCaptchaLegacy(int mobileCountryCode, String mobile, String captchaCode) {
        if (LifecycleUtils.isActivityInvalid(view.getFragmentActivity()))
            return;
        // Resets the flow so a successful login does not trigger a binding left over from an
        // earlier WX or nation call; code and ticket keep their old values.
        this.thirdPartyType = "THIRDPARTY_DEFAULT";
        performMobileLogin(new MobileInfoNew(mobileCountryCode, mobile, captchaCode).createPostMap());
    }

    @Override
    public void sendSmsCode(int mobileCountryCode, String mobile) {
        if (LifecycleUtils.isActivityInvalid(view.getFragmentActivity())) {
            return;
        }
        sendLoginSmsCodeRequest(SmsInfo.createInfo(mobileCountryCode, mobile).createPostMap());
    }

    @Override
    public void sendVoiceCode(int mobileCountryCode, String mobile) {
        if (LifecycleUtils.isActivityInvalid(view.getFragmentActivity()))
            return;
        sendVoiceCodeRequest(SmsInfo.createInfo(mobileCountryCode, mobile).createPostMap());
    }

    @Override
    public void loginByMobileCode(int mobileCountryCode, String mobile, String msgCode, String ticket) {
        if (LifecycleUtils.isActivityInvalid(view.getFragmentActivity()))
            return;
        // Stored before the request so bindNationAuth and the error path can read it when the
        // response arrives.
        this.ticket = ticket;
        this.thirdPartyType = "THIRDPARTY_NATION";
        performMobileLogin(new MobileInfoNew(mobileCountryCode, mobile, msgCode).createPostMap());
    }

    @Override
    public void registerByMobileCode(int mobileCountryCode, String mobile, String msgCode, String token) {
        if (LifecycleUtils.isActivityInvalid(view.getFragmentActivity()))
            return;
        thirdPartyType = "THIRDPARTY_DEFAULT";
        // Uses the five-argument MobileInfoNew form with the token in the slot the switch entries
        // use for a password; the flow is plain, so no bind follows.
        performMobileLogin(new MobileInfoNew(mobileCountryCode, mobile, msgCode, token, false).createPostMap());
    }

    @Override
    public void loginByMobileWithSwitch(int mobileCountryCode, String mobile, String msgCode, String password, String ticket) {
        if (LifecycleUtils.isActivityInvalid(view.getFragmentActivity()))
            return;
        this.ticket = ticket;
        this.thirdPartyType = "THIRDPARTY_NATION";
        performMobileLogin(new MobileInfoNew(mobileCountryCode, mobile, msgCode, password, false).createPostMap());
    }

    @Override
    public void registerByMobileWithSwitch(int mobileCountryCode, String mobile, String msgCode, String password, String code) {
        if (LifecycleUtils.isActivityInvalid(view.getFragmentActivity()))
            return;
        this.code = code;
        // Sends the same mobile login request as the login entries; the WX flow makes a successful
        // response bind WeChat with the stored code.
        this.thirdPartyType = "THIRDPARTY_WX";
        performMobileLogin(new MobileInfoNew(mobileCountryCode, mobile, msgCode, password, false).createPostMap());
    }

    @Override
    public void bindMobile(int mobileCountryCode, String mobile, String msgCode, String code) {
        if (LifecycleUtils.isActivityInvalid(view.getFragmentActivity()))
            return;
        this.code = code;
        this.thirdPartyType = "THIRDPARTY_WX";
        performMobileLogin(new MobileInfoNew(mobileCountryCode, mobile, msgCode).createPostMap());
    }

    @Override
    public void loginWithPassword(String username, String plainPassword, boolean maskPwd, int mobileCountryCode) {
        // The password entries differ only in which helper they call: loginWithAccountInfo for no
        // binding, nationLogin with a ticket, wxLogin with a WeChat code.
        loginWithAccountInfo(new AccountInfoNew(username, plainPassword, maskPwd, mobileCountryCode));
    }

    @Override
    public void loginWithPasswordExt(String username, String plainPassword, boolean maskPwd, int mobileCountryCode, String ticket) {
        nationLogin(new AccountInfoNew(username, plainPassword, maskPwd, mobileCountryCode), ticket);
    }

    @Override
    public void loginWithPasswordScene(String username, String plainPassword, boolean maskPwd, int mobileCountryCode, String code) {
        wxLogin(new AccountInfoNew(username, plainPassword, maskPwd, mobileCountryCode), code);
    }

    @Override
    public void loginWithAccount(String account, String password, boolean maskPwd) {
        loginWithAccountInfo(new AccountInfoNew(account, password, maskPwd));
    }

    @Override
    public void loginWithToken(String account, String password, boolean maskPwd, String code) {
        // The code argument is stored as the nation ticket, not as the WeChat code.
        nationLogin(new AccountInfoNew(account, password, maskPwd), code);
    }

    @Override
    public void registerByAccount(String account, String password, boolean maskPwd, String code) {
        wxLogin(new AccountInfoNew(account, password, maskPwd), code);
    }

    /**
     * Requests an SMS login code. A failure first goes to handleSmsVerify, whose retry callback
     * calls this method again with the map it is given; an error it passes on reaches onError,
     * which logs it and reports it through onLoginError. Success only signals the view through
     * onLoginStart2; no token is involved.
     */
    private void sendLoginSmsCodeRequest(Map<String, String> data) {
        view.hideLoading();
        Subscription subscription = apiService.sendLoginSmsCode(data).compose(RxTransformer.responseTransformer())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorResumeNext(e -> handleSmsVerify(data, e))
                .subscribe(new SelfSafeSubscriber<>(new AbstractSubscriber<EPassportApiResponse<NormalResponse>>() {
                    @Override
                    public void onNext(EPassportApiResponse<NormalResponse> normalResponseNonNullData) {
                        LogUtils.logSmsCodeSent();
                        view.showLoading();
                        view.onLoginStart2();
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.logSmsCodeError(e);
                        view.showLoading();
                        view.onLoginError(e);
                    }
                }));
        // Added so onDestroy can cancel the request while it is still running.
        subscriptions.add(subscription);
    }

    /**
     * Same flow as the SMS request, with handleVoiceVerify as the retry path, but without the
     * logging calls.
     */
    private void sendVoiceCodeRequest(Map<String, String> data) {
        view.hideLoading();
        Subscription subscription = apiService.sendLoginVoiceCode(data).compose(RxTransformer.responseTransformer())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorResumeNext(e -> handleVoiceVerify(data, e))
                .subscribe(new SelfSafeSubscriber<>(new AbstractSubscriber<EPassportApiResponse<NormalResponse>>() {
                    @Override
                    public void onNext(EPassportApiResponse<NormalResponse> normalResponseNonNullData) {
                        view.showLoading();
                        view.onLoginStart2();
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.showLoading();
                        view.onLoginError(e);
                    }
                }));
        subscriptions.add(subscription);
    }

    /**
     * thirdPartyType is reset before the null check, so a null account still clears any earlier
     * flow.
     */
    private void loginWithAccountInfo(AccountInfoNew accountInfoNew) {
        if (LifecycleUtils.isActivityInvalid(view.getFragmentActivity()))
            return;
        this.thirdPartyType = "THIRDPARTY_DEFAULT";
        if (accountInfoNew == null) {
            return;
        }
        performAccountLogin(accountInfoNew, accountInfoNew.createPostMap());
    }

    /**
     * Shared by all account entries and by both retry callbacks, so a retry keeps the same
     * accountInfoNew and its remember-password choice while params may be a new map supplied by
     * the transform helper.
     */
    private void performAccountLogin(AccountInfoNew accountInfoNew, Map<String, String> params) {
        LogUtils.logLoginStart(1);
        view.hideLoading();
        // Order matters: the response transformer and TokenMapper run on the io thread, the rest
        // on the main thread. An error first reaches handleAccountVerify; if the observable it
        // returns also errors, handleAccountSso gets that error, and anything it passes on lands
        // in onError. A response either filter rejects never reaches onNext, and both checks
        // receive view::onTokenReceived as a callback.
        final Subscription subscription = apiService.accountLogin(params)
                .compose(RxTransformer.responseTransformer())
                .subscribeOn(Schedulers.io())
                .map(TokenMapper.responseMapper())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorResumeNext(e -> handleAccountVerify(params, accountInfoNew, e))
                .onErrorResumeNext(e -> handleAccountSso(params, accountInfoNew, e))
                .filter(tokenBaseModelEPassportApiResponse -> checkAccountPassword(tokenBaseModelEPassportApiResponse))
                .filter(tokenBaseModelEPassportApiResponse -> checkAccountTokenResponse(tokenBaseModelEPassportApiResponse))
                .subscribe(new SelfSafeSubscriber<>(new AbstractSubscriber<EPassportApiResponse<TokenBaseModel>>() {
                    @Override
                    public void onNext(EPassportApiResponse<TokenBaseModel> tokenBaseModelEPassportApiResponse) {
                        LogUtils.logLoginSuccess(1);
                        view.showLoading();
                        // Binding needs an access token; when data or its token is null, binding
                        // and the bind-mobile check are skipped but the response is still
                        // persisted and handed to the view.
                        if (tokenBaseModelEPassportApiResponse.getData() != null
                                && tokenBaseModelEPassportApiResponse.getData().getAccessToken() != null) {
                            String token = tokenBaseModelEPassportApiResponse.getData().getAccessToken().getAccessToken();
                            // The bind request runs asynchronously, so its result can arrive after
                            // onTokenReceived below has already run.
                            if (thirdPartyType.equals("THIRDPARTY_WX")) {
                                bindWeChat(token);
                            } else if (thirdPartyType.equals("THIRDPARTY_NATION")) {
                                bindNationAuth(token);
                            }

                            // getNeedChange may be null; onAccountInfo is only called when it asks
                            // for a mobile binding.
                            if (tokenBaseModelEPassportApiResponse.getData().getNeedChange() != null) {
                                if (tokenBaseModelEPassportApiResponse.getData().getNeedChange().isNeedBindMobile()) {
                                    view.onAccountInfo(accountInfoNew, token);
                                }
                            }

                        }

                        // Runs for every response that passed both filters, including one whose
                        // data is null.
                        EPassportPersistUtil.addRelatedAccount(tokenBaseModelEPassportApiResponse.getData());
                        EPassportPersistUtil.saveTokenBaseModel(tokenBaseModelEPassportApiResponse.getData());
                        // The choice comes from the original accountInfoNew, not the retry map:
                        // when set, the login and password are saved to history; otherwise any
                        // saved entry for that login is removed.
                        if (accountInfoNew.isRememberPassword()) {
                            EPassportPersistUtil.saveHistoryAccount(accountInfoNew.getLogin(), accountInfoNew.getPassword());
                        } else {
                            EPassportPersistUtil.removeHistoryAccount(accountInfoNew.getLogin());
                        }
                        view.onTokenReceived(tokenBaseModelEPassportApiResponse.getData());
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.logLoginFailure(1, e);
                        view.showLoading();
                        view.onMobileError(e);
                    }
                }));
        subscriptions.add(subscription);
    }

    /**
     * The ticket and flow are stored before the null check, so a null account still leaves them in
     * place.
     */
    private void nationLogin(AccountInfoNew accountInfoNew, String ticket) {
        if (LifecycleUtils.isActivityInvalid(view.getFragmentActivity()))
            return;
        this.ticket = ticket;
        this.thirdPartyType = "THIRDPARTY_NATION";
        if (accountInfoNew == null) {
            return;
        }
        performAccountLogin(accountInfoNew, accountInfoNew.createPostMap());
    }

    /**
     * Same steps as nationLogin but for the WX flow; the code is stored for bindWeChat to send.
     */
    private void wxLogin(AccountInfoNew accountInfoNew, String code) {
        if (LifecycleUtils.isActivityInvalid(view.getFragmentActivity()))
            return;
        this.code = code;
        this.thirdPartyType = "THIRDPARTY_WX";
        if (accountInfoNew == null) {
            return;
        }
        performAccountLogin(accountInfoNew, accountInfoNew.createPostMap());
    }


    /**
     * Called from onNext with the new access token. It sends the stored ticket with the app id and
     * org id from ParamsManager; success calls onVerificationSent and failure onSwitchError,
     * neither of which changes the login result already delivered.
     */
    private void bindNationAuth(String accessToken) {
        if (LifecycleUtils.isActivityInvalid(view.getFragmentActivity()))
            return;
        //check third party service exists or not.
        if (thirdPartyInterface == null) {
            return;
        }

        Map<String, String> bindData = new HashMap<>();
        bindData.put("accessToken", accessToken);
        bindData.put("ticket", ticket);
        // The numeric app id is turned into a string with String.valueOf because every map value
        // is a String.
        bindData.put("appid", String.valueOf(ParamsManager.INSTANCE.getParams().getAppId()));
        bindData.put("orgId", ParamsManager.INSTANCE.getParams().getOrgId());
        bindData.put("thirdCategory", "CT_DID_APP");

        Subscription subscription = thirdPartyInterface.loginBindNationAuth(bindData)
                .compose(RxTransformer.responseTransformer())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SelfSafeSubscriber<>(new AbstractSubscriber<EPassportApiResponse<NormalResponse>>() {
                    @Override
                    public void onNext(EPassportApiResponse<NormalResponse> response) {
                        view.onVerificationSent();
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.onSwitchError(e);
                    }
                }));

        subscriptions.add(subscription);
    }

    /**
     * Called from onNext in the WX flow. Returns without a request when the stored code is null or
     * empty or no third-party interface exists; success calls onLoginEnd and failure
     * onAccountError.
     */
    private void bindWeChat(String accessToken) {
        if (LifecycleUtils.isActivityInvalid(view.getFragmentActivity()))
            return;
        if (TextUtils.isEmpty(code)) {
            return;
        }
        if (thirdPartyInterface == null) { //check third party service exists or not.
            return;
        }

        Map<String, String> bindData = new HashMap<>();
        bindData.put("accessToken", accessToken);
        bindData.put("code", code);
        // The app id is the WeChat key read from the app manifest through the current activity.
        bindData.put("appid", EPManifestUtil.getWeixinKey(view.getFragmentActivity()));
        bindData.put("thirdCategory", "WECHAT_MOBILE_APP");

        Subscription subscription = thirdPartyInterface.bindWX(bindData)
                .compose(RxTransformer.responseTransformer())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SelfSafeSubscriber<>(new AbstractSubscriber<EPassportApiResponse<NormalResponse>>() {
                    @Override
                    public void onNext(EPassportApiResponse<NormalResponse> response) {
                        view.onLoginEnd();
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.onAccountError(e);
                    }
                }));

        subscriptions.add(subscription);

    }

    /**
     * Passes the error, the original params and a retry callback to VerifyTransform; the callback
     * restarts performAccountLogin with the same account info and the map it is given, as a new
     * subscription.
     */
    private <T> Observable<EPassportApiResponse<T>> handleAccountVerify(Map params, AccountInfoNew accountInfoNew, Throwable throwable) {
        view.showLoading();
        return VerifyTransform
                .transformError(view.getFragmentActivity(), throwable, params, m -> retryAccountLogin(accountInfoNew, m));
    }

    /**
     * Second error stage after handleAccountVerify, with an SSO retry callback of the same shape.
     */
    private <T> Observable<EPassportApiResponse<T>> handleAccountSso(Map params, AccountInfoNew accountInfoNew, Throwable throwable) {
        view.showLoading();
        return SSOTransform
                .handleSsoRequired(view.getFragmentActivity(), throwable, params, m -> retryAccountLoginWithMap(accountInfoNew, m));
    }

    /**
     * The Boolean result feeds filter: false drops the response before onNext.
     */
    private Boolean checkAccountPassword(EPassportApiResponse<TokenBaseModel> response) {
        return RxTransformer.handlePasswordResponse(view, response, view::onTokenReceived);
    }

    private Boolean checkAccountTokenResponse(EPassportApiResponse<TokenBaseModel> response) {
        return RxTransformer.handleTokenResponse(view, response, view::onTokenReceived);
    }

    /**
     * Shared by all mobile entries and by both mobile retry callbacks, which pass back a params
     * map.
     */
    private void performMobileLogin(Map<String, String> params) {
        LogUtils.logLoginStart(2);
        view.hideLoading();
        // Same stage order as the account chain: mapping on the io thread, the verify handler,
        // then the SSO handler, then two filters, each offered view::onTokenReceived.
        Subscription subscription = apiService.mobileLogin(params)
                .compose(RxTransformer.responseTransformer())
                .subscribeOn(Schedulers.io())
                .map(TokenMapper.responseMapper())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorResumeNext(e -> handleMobileVerify(params, e))
                .onErrorResumeNext(e -> handleMobileSso(params, e))
                .filter(mobileSwitchResponseEPassportApiResponse -> checkMobileSwitchPassword(mobileSwitchResponseEPassportApiResponse))
                .filter(mobileSwitchResponseEPassportApiResponse -> checkMobileSwitchResponse(mobileSwitchResponseEPassportApiResponse))
                .subscribe(new SelfSafeSubscriber<>(new AbstractSubscriber<EPassportApiResponse<MobileSwitchResponse>>() {
                    @Override
                    public void onNext(EPassportApiResponse<MobileSwitchResponse> mobileSwitchResponseEPassportApiResponse) {
                        LogUtils.logLoginSuccess(2);
                        view.showLoading();
                        // Unlike the account flow, there is no bind-mobile check or
                        // remember-password step here.
                        if (mobileSwitchResponseEPassportApiResponse.getData() != null
                                && mobileSwitchResponseEPassportApiResponse.getData().getAccessToken() != null) {
                            String token = mobileSwitchResponseEPassportApiResponse.getData().getAccessToken().getAccessToken();
                            if (thirdPartyType.equals("THIRDPARTY_WX")) {
                                bindWeChat(token);
                            } else if (thirdPartyType.equals("THIRDPARTY_NATION")) {
                                bindNationAuth(token);
                            }
                        }
                        EPassportPersistUtil.addRelatedAccount(mobileSwitchResponseEPassportApiResponse.getData());
                        EPassportPersistUtil.saveTokenBaseModel(mobileSwitchResponseEPassportApiResponse.getData());
                        view.onTokenReceived(mobileSwitchResponseEPassportApiResponse.getData());
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.logLoginFailure(2, e);
                        view.showLoading();
                        // Errors that are not ServerException go straight to onMobileError.
                        if (e instanceof ServerException) {
                            ServerException serverException = (ServerException) e;
                            // Code 1046 with a MobileSwitchResponse model gives the view a
                            // MobileInfoNew rebuilt from params, the model, the flow type and its
                            // credential. For example, with thirdPartyType THIRDPARTY_WX and code
                            // "abc", ticketOrCode is "abc"; in the default flow it is the empty
                            // string.
                            if (serverException.code == 1046) {
                                String ticketOrCode;
                                if (thirdPartyType.equals("THIRDPARTY_WX")) {
                                    ticketOrCode = code;
                                } else if (thirdPartyType.equals("THIRDPARTY_NATION")) {
                                    ticketOrCode = ticket;
                                } else {
                                    ticketOrCode = "";
                                }
                                if (serverException.getModel() instanceof MobileSwitchResponse) {
                                    view.onMobileSwitchInfo(new MobileInfoNew(params), (MobileSwitchResponse) serverException.getModel(), thirdPartyType, ticketOrCode);
                                }
                            } else if (serverException.code == 1004) {
                                view.onMessageShown(serverException.getMessage());
                            }
                        }
                        // Reached for every error, after any of the special handling above.
                        view.onMobileError(e);
                    }
                }));
        subscriptions.add(subscription);
    }

    private Boolean checkMobileSwitchPassword(EPassportApiResponse<MobileSwitchResponse> response) {
        return RxTransformer.checkMobileSwitchPassword(view, response, view::onTokenReceived);
    }

    /**
     * Same body as retryAccountLoginWithMap; each restarts the account request with the map
     * supplied by its transform helper.
     */
    private void retryAccountLogin(AccountInfoNew accountInfoNew, Map params) {
        performAccountLogin(accountInfoNew, params);
    }

    private void retryAccountLoginWithMap(AccountInfoNew accountInfoNew, Map params) {
        performAccountLogin(accountInfoNew, params);
    }

    /**
     * The retry target is performMobileLogin itself, so a retried request takes the new map and
     * whatever thirdPartyType, code and ticket hold at that moment.
     */
    private <T> Observable<EPassportApiResponse<T>> handleMobileVerify(Map params, Throwable throwable) {
        view.showLoading();
        return VerifyTransform
                .transformError(view.getFragmentActivity(), throwable, params, this::performMobileLogin);
    }

    private <T> Observable<EPassportApiResponse<T>> handleMobileSso(Map params, Throwable throwable) {
        view.showLoading();
        return SSOTransform
                .handleSsoRequired(view.getFragmentActivity(), throwable, params, this::performMobileLogin);
    }

    /**
     * The SMS and voice requests only have this verify stage; no SSO handler is attached to code
     * requests.
     */
    private <T> Observable<EPassportApiResponse<T>> handleSmsVerify(Map params, Throwable throwable) {
        view.showLoading();
        return VerifyTransform
                .transformError(view.getFragmentActivity(), throwable, params, this::sendLoginSmsCodeRequest);
    }

    private <T> Observable<EPassportApiResponse<T>> handleVoiceVerify(Map params, Throwable throwable) {
        view.showLoading();
        return VerifyTransform
                .transformError(view.getFragmentActivity(), throwable, params, this::sendVoiceCodeRequest);
    }

    /**
     * Second mobile filter, run after checkMobileSwitchPassword has let the response through.
     */
    private Boolean checkMobileSwitchResponse(EPassportApiResponse<MobileSwitchResponse> response) {
        return RxTransformer.handleMobileSwitchResponse(view, response, view::onTokenReceived);
    }
}
