/*
 * Runs the network steps behind an authorization-list screen: each public method builds a request,
 * runs a LoginBiz or VerifyAccountAndPhoneBiz observable composed with RxHelper.singleModeThread,
 * reports the outcome code and a start time to SsoCatUtil, and turns the result into IAuthListView
 * callbacks. Every subscription hands its Disposable to the inherited disposables. The one state
 * shared between calls is associateResponse: checkAssociateAssisted stores it on code 200,
 * loginAssisted takes its ticket and isAssistedAuthorized reads its status, so the check must
 * succeed before loginAssisted runs. Three methods overwrite client id, auth style and tgc from
 * RenewalSsoidInstance while a renewal is in progress.
 */
package com.meituan.ssologin.presenter;

import android.os.SystemClock;
import android.text.TextUtils;

import com.meituan.ssologin.RenewalSsoidInstance;
import com.meituan.ssologin.biz.api.IVerifyAccountAndPhoneBiz;
import com.meituan.ssologin.biz.impl.LoginBiz;
import com.meituan.ssologin.biz.impl.VerifyAccountAndPhoneBiz;
import com.meituan.ssologin.entity.RiskRuleLoginContext;
import com.meituan.ssologin.entity.request.CheckedPhoneAndMisRequest;
import com.meituan.ssologin.entity.request.LoginUserVO;
import com.meituan.ssologin.entity.response.AssociateAssistedRequestCodeResponseVO;
import com.meituan.ssologin.entity.response.CheckedPhoneAndMisResponse;
import com.meituan.ssologin.entity.response.LoginResponse;
import com.meituan.ssologin.entity.response.YodaCodeResponse;
import com.meituan.ssologin.retrofit.KNetObserver;
import com.meituan.ssologin.retrofit.RxHelper;
import com.meituan.ssologin.utils.Utils;
import com.meituan.ssologin.utils.ssocat.SsoCatUtil;
import com.meituan.ssologin.view.api.IAuthListView;

import io.reactivex.disposables.Disposable;

public class AuthListPresenter extends BasePresenter {
    private LoginBiz loginBiz;
    private IAuthListView view;
    private IVerifyAccountAndPhoneBiz verifyAccountAndPhoneBiz;
    /**
     * Last code-200 response from checkAssociateAssisted; null until then, and a later non-200
     * answer or failure leaves an earlier value in place.
     */
    private AssociateAssistedRequestCodeResponseVO associateResponse;

    /**
     * Each presenter builds its own biz objects; the view is kept and called back from the
     * requests below.
     */
    public AuthListPresenter(IAuthListView view) {
        this.view = view;
        loginBiz = new LoginBiz();
        verifyAccountAndPhoneBiz = new VerifyAccountAndPhoneBiz();
    }


    /**
     * isAsync chooses between a silent check, which only stores the response and never calls the
     * view, and a visible one, which also shows the account URL or reports errors to the view.
     * Only the visible branch passes the view to singleModeThread.
     */
    public void checkAssociateAssisted(String ticket, final boolean isAsync) {

        // Uptime in milliseconds at the start, passed to every reportPv call for this request
        // together with the outcome code.
        final long startTime = SystemClock.uptimeMillis();

        if (isAsync) {
            loginBiz.checkAssisted2(ticket).compose(RxHelper.singleModeThread())
                    .subscribe(new KNetObserver<AssociateAssistedRequestCodeResponseVO>() {

                        @Override
                        public void onFailure(String reason) {
                            // Failures report the fixed code 3 instead of a server code, the same
                            // value every onFailure in this class uses.
                            SsoCatUtil.reportPv("sso_check_sociate_assisted", 3, startTime);
                        }

                        @Override
                        public void onResult(AssociateAssistedRequestCodeResponseVO responseVO) {
                            SsoCatUtil.reportPv("sso_check_sociate_assisted", responseVO.getCode(), startTime);

                            // In silent mode a 200 is only stored; callers learn the result later
                            // through isAssistedAuthorized.
                            if (responseVO.getCode() == 200) {
                                associateResponse = responseVO;
                            } else {
                                Utils.logDebug("AuthListPresenter", "checkAssisted code=" + responseVO.getCode());
                            }
                        }

                        @Override
                        public void onStart(Disposable disposable) {
                            // Collecting the Disposable in the inherited disposables ties this
                            // request to the presenter's set of subscriptions.
                            AuthListPresenter.this.disposables.add(disposable);
                        }
                    });
        } else {
            loginBiz.checkAssisted2(ticket).compose(RxHelper.singleModeThread(view))
                    .subscribe(new KNetObserver<AssociateAssistedRequestCodeResponseVO>() {

                        @Override
                        public void onFailure(String reason) {
                            SsoCatUtil.reportPv("sso_check_sociate_assisted", 3, startTime);
                            // Transport failures reach the view as code -1 with a fixed
                            // network-error message, as in the other view-facing requests except
                            // checkPhoneAndMis.
                            view.onError(-1, "网络异常");
                        }

                        @Override
                        public void onResult(AssociateAssistedRequestCodeResponseVO responseVO) {
                            SsoCatUtil.reportPv("sso_check_sociate_assisted", responseVO.getCode(), startTime);

                            if (responseVO.getCode() == 200) {
                                // Stored before the view call, so the ticket is already in place
                                // if the view reacts by calling loginAssisted.
                                associateResponse = responseVO;
                                view.showAccountInfo(responseVO.getData().getUrl());
                            } else {
                                view.onError(responseVO.getCode(), responseVO.getMsg());
                                Utils.logDebug("AuthListPresenter", "checkAssisted code=" + responseVO.getCode());
                            }
                        }

                        @Override
                        public void onStart(Disposable disposable) {
                            AuthListPresenter.this.disposables.add(disposable);
                        }
                    });
        }
    }

    public void verifyDeviceFace(String clientId, String mis, String code,
                                 RiskRuleLoginContext context) {
        LoginUserVO loginUserVO = new LoginUserVO(clientId, mis, code, context);
        // During a renewal the caller's clientId is replaced by the renewal ssoId, and auth style
        // and tgc come from the renewal state; otherwise the values given to the constructor
        // stand.
        if (RenewalSsoidInstance.instance.getRenewing()) {
            loginUserVO.setAuthStyle(RenewalSsoidInstance.instance.loginType);
            loginUserVO.setClientId(RenewalSsoidInstance.instance.ssoId);
            loginUserVO.setTgc(RenewalSsoidInstance.instance.tgc);
        }
        final long startTime = SystemClock.uptimeMillis();

        // checkDeviceYoda takes the whole LoginUserVO, including any renewal overrides applied
        // above.
        loginBiz.checkDeviceYoda(loginUserVO).compose(RxHelper.singleModeThread(view))
                .subscribe(new KNetObserver<LoginResponse>() {

                    @Override
                    public void onFailure(String reason) {
                        SsoCatUtil.reportPv("sso_device_verify_face", 3, startTime);
                        view.onError(-1, "网络异常");
                    }

                    @Override
                    public void onResult(LoginResponse response) {
                        SsoCatUtil.reportPv("sso_device_verify_face", response.getCode(), startTime);

                        if (response.getCode() == 200) {
                            view.onRegisterSuccess(response);
                        } else if (response.getCode() == 200242) {
                            view.showHint(response.getData().getTodoCheckUrl() == null ? "" : response.getData().getTodoCheckUrl());
                        } else {
                            view.onError(response.getCode(), response.getMsg());
                            Utils.logDebug("AuthListPresenter", "checkYodaCode =" + response.getCode());
                        }
                    }

                    @Override
                    public void onStart(Disposable disposable) {
                        AuthListPresenter.this.disposables.add(disposable);
                    }
                });
    }

    /**
     * Same flow as verifyDeviceFace but through checkYodaResponse with its own report key, and a
     * 200 calls onLoginSuccess instead of onRegisterSuccess.
     */
    public void verifyFace(String clientId, String mis, String code,
                           RiskRuleLoginContext context) {
        LoginUserVO loginUserVO = new LoginUserVO(clientId, mis, code, context);
        // Same renewal override as verifyDeviceFace.
        if (RenewalSsoidInstance.instance.getRenewing()) {
            loginUserVO.setAuthStyle(RenewalSsoidInstance.instance.loginType);
            loginUserVO.setClientId(RenewalSsoidInstance.instance.ssoId);
            loginUserVO.setTgc(RenewalSsoidInstance.instance.tgc);
        }
        final long startTime = SystemClock.uptimeMillis();

        loginBiz.checkYodaResponse(loginUserVO).compose(RxHelper.singleModeThread(view))
                .subscribe(new KNetObserver<LoginResponse>() {

                    @Override
                    public void onFailure(String reason) {
                        SsoCatUtil.reportPv("sso_verify_face", 3, startTime);
                        view.onError(-1, "网络异常");
                    }

                    @Override
                    public void onResult(LoginResponse response) {
                        SsoCatUtil.reportPv("sso_verify_face", response.getCode(), startTime);
                        Utils.logDebug(this, "checkYodaCode code=" + response.getCode() + "&msg=" + response.getMsg());

                        if (response.getCode() == 200) {
                            view.onLoginSuccess(response);
                        } else if (response.getCode() == 200242) {
                            view.showHint(response.getData().getTodoCheckUrl() == null ? "" : response.getData().getTodoCheckUrl());
                        } else {
                            view.onError(response.getCode(), response.getMsg());
                            Utils.logDebug("AuthListPresenter", "checkYodaCode =" + response.getCode());
                        }
                    }

                    @Override
                    public void onStart(Disposable disposable) {
                        AuthListPresenter.this.disposables.add(disposable);
                    }
                });
    }

    /**
     * Sends the mobile and account pair through checkedPhoneAndMis and maps the answer to view
     * actions; unlike the other methods, a transport failure shows the failure reason as a toast
     * rather than calling onError.
     */
    public void checkPhoneAndMis(String mobile, String mis, RiskRuleLoginContext context, String authCode) {
        CheckedPhoneAndMisRequest misRequest = new CheckedPhoneAndMisRequest();
        misRequest.setAccount(mis);
        misRequest.setMobile(mobile);
        // TextUtils.isEmpty covers null and "", so the captcha is only set when authCode has
        // characters; otherwise the request leaves it unset.
        if (!TextUtils.isEmpty(authCode)) {
            misRequest.setCaptcha(authCode);
        }
        misRequest.setContext(context);
        final long startTime = SystemClock.uptimeMillis();

        verifyAccountAndPhoneBiz.checkedPhoneAndMis(misRequest).compose(RxHelper.singleModeThread(view))
                .subscribe(new KNetObserver<CheckedPhoneAndMisResponse>() {

                    @Override
                    public void onFailure(String reason) {
                        SsoCatUtil.reportPv("sso_check_phone_and_mis", 3, startTime);
                        view.showToast(reason);
                    }

                    @Override
                    public void onResult(CheckedPhoneAndMisResponse response) {
                        Utils.logDebug(this, "checkedPhoneAndMis code=" + response.getCode() + "&msg=" + response.getMsg());
                        SsoCatUtil.reportPv("sso_check_phone_and_mis", response.getCode(), startTime);

                        // Outcome map: 200 shows loading, 20020 and 20024 call
                        // onPhoneAndMisCheckFailed, 20034 calls needDegraded, and every other
                        // code, 20025 and 20026 included, shows the server message as a toast.
                        if (response.getCode() == 200) {
                            view.showLoading();

                        } else if (!(response.getCode() == 20020 || response.getCode() == 20024)) {
                            if ((response.getCode() == 20025
                                    || response.getCode() == 20026)) {
                                view.showToast(response.getMsg());
                            } else if (response.getCode() == 20034) {
                                view.needDegraded();
                            } else {
                                view.showToast(response.getMsg());

                            }
                        } else {
                            view.onPhoneAndMisCheckFailed();
                        }
                    }

                    @Override
                    public void onStart(Disposable disposable) {
                        AuthListPresenter.this.disposables.add(disposable);
                    }
                });
    }

    /**
     * yodaType is final so the callback can hand it back unchanged; on 200 the view gets the
     * server's request code together with it.
     */
    public void getYodaCode(String mis, RiskRuleLoginContext context, final int yodaType) {
        final long startTime = SystemClock.uptimeMillis();

        loginBiz.getYodaCode(mis, context).compose(RxHelper.singleModeThread(view)).subscribe(new KNetObserver<YodaCodeResponse>() {

            @Override
            public void onFailure(String reason) {
                SsoCatUtil.reportPv("sso_get_request_code", 3, startTime);
                view.onError(-1, "网络异常");
            }

            @Override
            public void onResult(YodaCodeResponse response) {
                SsoCatUtil.reportPv("sso_get_request_code", response.getCode(), startTime);
                Utils.logDebug(this, "getYodaCode code=" + response.getCode() + "&msg=" + response.getMsg());

                if (response.getCode() == 200) {
                    Utils.logDebug(this, "getYodaCode code=" + response.getData().getRequestCode() + "&type" + yodaType);
                    view.showErrorCode(response.getData().getRequestCode(), yodaType);
                } else {
                    view.onError(response.getCode(), response.getMsg());
                    Utils.logDebug("AuthListPresenter", "getYodaCode code=" + response.getCode());
                }

            }

            @Override
            public void onStart(Disposable disposable) {
                AuthListPresenter.this.disposables.add(disposable);
            }
        });
    }

    /**
     * Logs in with the ticket kept by checkAssociateAssisted; associateResponse must hold a
     * code-200 response with data before this runs, since its ticket is read before any request is
     * made.
     */
    public void loginAssisted(String mis, RiskRuleLoginContext context) {
        Utils.logDebug(this, "loginAssisted account=" + mis);
        LoginUserVO loginUserVO = new LoginUserVO(context, mis, associateResponse.getData().getTicket());
        // Same renewal override as the face verification calls.
        if (RenewalSsoidInstance.instance.getRenewing()) {
            loginUserVO.setAuthStyle(RenewalSsoidInstance.instance.loginType);
            loginUserVO.setClientId(RenewalSsoidInstance.instance.ssoId);
            loginUserVO.setTgc(RenewalSsoidInstance.instance.tgc);
        }
        final long startTime = SystemClock.uptimeMillis();

        // loginAssist receives the VO built from the context, account and stored ticket.
        loginBiz.loginAssist(loginUserVO).compose(RxHelper.singleModeThread(view))
                .subscribe(new KNetObserver<LoginResponse>() {

                    @Override
                    public void onFailure(String reason) {
                        SsoCatUtil.reportPv("sso_auth_associate_assisted", 3, startTime);
                        view.onError(-1, "网络异常");
                    }

                    @Override
                    public void onResult(LoginResponse response) {
                        SsoCatUtil.reportPv("sso_auth_associate_assisted", response.getCode(), startTime);
                        Utils.logDebug(this, "loginAssisted code=" + response.getCode() + "&msg=" + response.getMsg());

                        if (response.getCode() == 200) {
                            view.onLoginSuccess(response);
                        } else if (response.getCode() == 200242) {
                            view.showHint(response.getData().getTodoCheckUrl() == null ? "" : response.getData().getTodoCheckUrl());
                        } else {
                            view.onError(response.getCode(), response.getMsg());
                            Utils.logDebug("AuthListPresenter", "checkYodaCode =" + response.getCode());
                        }
                    }

                    @Override
                    public void onStart(Disposable disposable) {
                        AuthListPresenter.this.disposables.add(disposable);
                    }
                });
    }

    /**
     * True only when a code-200 response was stored and its data has status 1; before any
     * successful check, or with any other status, it returns false.
     */
    public boolean isAssistedAuthorized() {
        return (associateResponse != null) &&
                (associateResponse.getData() != null) &&
                associateResponse.getData().getStatus()==1;
    }
}
