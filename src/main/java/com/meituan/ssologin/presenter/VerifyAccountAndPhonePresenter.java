/*
 * Drives the account-and-phone verification screen by sending reactive network calls through two
 * business objects and mapping each response to a method on the view interface.
 * checkCurrentChannel looks up the account's login channel first. Depending on the answer, it
 * either lets the view take over through an external channel or goes on to checkPhoneAndMis.
 * fetchLoginChannel and loginThirdParty are independent calls. Every call records a start time,
 * reports the result code and elapsed time through SsoCatUtil, using 3 for a transport failure.
 * Each call also adds its subscription to the inherited disposables collection.
 */
package com.meituan.ssologin.presenter;

import android.os.SystemClock;
import android.text.TextUtils;

import com.meituan.ssologin.SsoLoginAgent;
import com.meituan.ssologin.biz.api.IVerifyAccountAndPhoneBiz;
import com.meituan.ssologin.biz.impl.LoginBiz;
import com.meituan.ssologin.biz.impl.VerifyAccountAndPhoneBiz;
import com.meituan.ssologin.entity.RiskRuleLoginContext;
import com.meituan.ssologin.entity.request.AccountChannelLoginRequest;
import com.meituan.ssologin.entity.request.CheckedPhoneAndMisRequest;
import com.meituan.ssologin.entity.response.AccountChannelResponseVO;
import com.meituan.ssologin.entity.response.CheckedPhoneAndMisResponse;
import com.meituan.ssologin.entity.response.LoginResponse;
import com.meituan.ssologin.retrofit.KNetObserver;
import com.meituan.ssologin.retrofit.RxHelper;
import com.meituan.ssologin.utils.ssocat.SsoCatUtil;
import com.meituan.ssologin.view.api.IVerifyAccountAndPhoneView;

import io.reactivex.disposables.Disposable;

public class VerifyAccountAndPhonePresenter extends BasePresenter {

    private IVerifyAccountAndPhoneBiz biz;
    private LoginBiz loginBiz;
    private IVerifyAccountAndPhoneView view;

    /**
     * The view is injected, while both business objects are created here, one per presenter.
     */
    public VerifyAccountAndPhonePresenter(IVerifyAccountAndPhoneView view) {
        this.view = view;
        this.biz = new VerifyAccountAndPhoneBiz();
        this.loginBiz = new LoginBiz();
    }

    /**
     * Decides whether the account and phone still need the server-side pair check. areaCode and
     * phone are later joined with a dash, so "86" and "5550100" become "86-5550100".
     */
    public void checkCurrentChannel(final String currentAccount, final String areaCode, final String phone, RiskRuleLoginContext riskRuleContext) {
        // uptimeMillis does not count deep sleep, and it is read before subscribing so the
        // reported time covers the whole round trip.
        final long startTime = SystemClock.uptimeMillis();
        // Uses the view overload of singleModeThread, unlike checkPhoneAndMis, which calls it
        // without the view.
        loginBiz.getAccountChannelInfo2(currentAccount, areaCode, phone, riskRuleContext)
                .compose(RxHelper.<AccountChannelResponseVO>singleModeThread(view))
                .subscribe((new KNetObserver<AccountChannelResponseVO>() {
                    @Override
                    public void onResult(AccountChannelResponseVO result) {
                        // An exception thrown anywhere in this method is logged by
                        // KNetObserver.onNext and not passed on to onFailure.
                        SsoCatUtil.reportPv("sso_get_current_channel", result.getCode(), startTime);
                        // Falls back to the phone check unless the view takes over the login channel
                        boolean needCheckPhone = true;
                        // Only a 200 response with non-null data can skip the phone check; any
                        // other code or missing data leaves needCheckPhone true.
                        if (result.getCode() == 200 && result.getData() != null) {
                            // A non-"sso" channel with a URL hands control to the view, and its
                            // boolean return decides whether the phone check still runs. A non-sso
                            // channel with an empty URL falls through to the DX test.
                            if (!"sso".equals(result.getData().getLoginChannel()) && !TextUtils.isEmpty(result.getData().getUrl())) {
                                needCheckPhone = view.checkAccountChannel(result.getData().getLoginChannel(), result.getData().getUrl(), result.getData().getForgetPasswordChannel(), result.getData().getPassport());
                            } else if ("DX".equals(result.getData().getForgetPasswordChannel()) && view.isChannelAvailable(result.getData().getPassport())) {
                                // A "DX" forget-password channel whose passport the view reports
                                // as available skips the phone check entirely.
                                needCheckPhone = false;
                            }
                        }
                        if (needCheckPhone) {
                            // Passes a null captcha, so this first check sends the request without
                            // one.
                            checkPhoneAndMis(areaCode + "-" + phone, currentAccount, riskRuleContext, null);
                        }
                    }

                    @Override
                    public void onFailure(String msg) {
                        SsoCatUtil.reportPv("sso_get_current_channel", 3, startTime);
                        view.showVerifyMessage(msg);
                    }

                    @Override
                    public void onStart(Disposable disposable) {
                        disposables.add(disposable);
                    }
                }));
    }

    /**
     * phone is expected already joined as areaCode-phone. A null or empty captcha leaves the
     * request's captcha unset.
     */
    public void checkPhoneAndMis(final String phone, String account, RiskRuleLoginContext riskRuleLoginContext, String captcha) {

        CheckedPhoneAndMisRequest request = new CheckedPhoneAndMisRequest();
        request.setAccount(account);
        request.setMobile(phone);
        if (!TextUtils.isEmpty(captcha)) {
            request.setCaptcha(captcha);
        }
        request.setContext(riskRuleLoginContext);
        final long startTime = SystemClock.uptimeMillis();
        biz.checkedPhoneAndMis(request)
                .compose(RxHelper.<CheckedPhoneAndMisResponse>singleModeThread())
                .subscribe((new KNetObserver<CheckedPhoneAndMisResponse>() {
                    @Override
                    public void onResult(CheckedPhoneAndMisResponse result) {
                        SsoCatUtil.reportPv("sso_check_phone_and_mis", result.getCode(), startTime);
                        // Code 200 hides the verify loading, and 20020 or 20024 shows it. 20025 or
                        // 20026 reports a captcha error with the server message, and 20034 asks
                        // the view to degrade. Any other code shows the message, so for example
                        // 20030 ends in showVerifyMessage.
                        if (result.getCode() == 200) {
                            view.hideVerifyLoading();
                        } else if (result.getCode() == 20020 || result.getCode() == 20024) {
                            view.showVerifyLoading();
                        } else if (result.getCode() == 20025 || result.getCode() == 20026) {
                            view.onCaptchaError(result.getMsg());
                        } else if (result.getCode() == 20034) {
                            view.needDegraded();
                        } else {
                            view.showVerifyMessage(result.getMsg());
                        }
                    }

                    @Override
                    public void onFailure(String msg) {
                        // A transport or parse failure is reported as 3 so it stays apart from
                        // server codes, and the message comes from KNetObserver.onError.
                        SsoCatUtil.reportPv("sso_check_phone_and_mis", 3, startTime);
                        view.showVerifyMessage(msg);
                    }

                    @Override
                    public void onStart(Disposable disposable) {
                        disposables.add(disposable);
                    }
                }));

    }

    /**
     * Calls getAccountChannelInfo2 with an empty first argument, followed by currentAccount and
     * areaCode.
     */
    public void fetchLoginChannel(final String currentAccount, final String areaCode, RiskRuleLoginContext riskRuleContext) {
        final long startTime = SystemClock.uptimeMillis();
        loginBiz.getAccountChannelInfo2("", currentAccount, areaCode, riskRuleContext)
                .compose(RxHelper.<AccountChannelResponseVO>singleModeThread(view))
                .subscribe(new KNetObserver<AccountChannelResponseVO>() {
                    @Override
                    public void onResult(AccountChannelResponseVO result) {
                        SsoCatUtil.reportPv("sso_get_current_channel", result.getCode(), startTime);
                        // The view's boolean return is ignored here. A non-200 code gets no view
                        // call at all.
                        if (result.getCode() == 200 && result.getData() != null) {
                            view.checkAccountChannel(result.getData().getLoginChannel(), result.getData().getUrl(), result.getData().getForgetPasswordChannel(), result.getData().getPassport());
                        }
                    }

                    @Override
                    public void onFailure(String msg) {
                        // A failure here is only reported; the user sees no message.
                        SsoCatUtil.reportPv("sso_get_current_channel", 3, startTime);
                    }

                    @Override
                    public void onStart(Disposable disposable) {
                        disposables.add(disposable);
                    }
                });
    }

    /**
     * Wraps the third-party token in a request together with the client id, which is read at call
     * time from the SsoLoginAgent singleton's builder.
     */
    public void loginThirdParty(String thirdToken, RiskRuleLoginContext riskRuleContext) {
        final long startTime = SystemClock.uptimeMillis();
        loginBiz.checkThirdLogin(new AccountChannelLoginRequest(thirdToken, SsoLoginAgent.getInstance().getBuilder().getClientId(), riskRuleContext))
                .compose(RxHelper.<LoginResponse>singleModeThread(view))
                .subscribe((new KNetObserver<LoginResponse>() {
                    @Override
                    public void onResult(LoginResponse result) {
                        SsoCatUtil.reportPv("sso_login_auth_third", result.getCode(), startTime);
                        // On 200 the whole LoginResponse goes to onVerifySuccess; any other code
                        // shows the server's message instead.
                        if (result.getCode() == 200) {
                            view.onVerifySuccess(result);
                        } else {
                            view.showVerifyMessage(result.getMsg());
                        }
                    }

                    @Override
                    public void onFailure(String msg) {
                        SsoCatUtil.reportPv("sso_login_auth_third", 3, startTime);
                        view.showVerifyMessage(msg);
                    }

                    @Override
                    public void onStart(Disposable disposable) {
                        disposables.add(disposable);
                    }
                }));
    }
}
