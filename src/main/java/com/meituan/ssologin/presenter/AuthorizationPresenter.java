/*
 * Exchanges an ssoid and tgc for a login result through AuthorizationBiz and reports the outcome
 * to an IAuthorizationView. Each request builds a TgcLoginRequest with a risk context and runs the
 * call through RxHelper.singleModeThread. It then records the timing and result code with
 * SsoCatUtil and maps response codes onto the view's success, extra-factor, redirect or error
 * callbacks. The view is held weakly and can be dropped by detachView, so every callback resolves
 * it first and does nothing once it is gone. Subscriptions go into the inherited disposables, so
 * clearDisposables disposes work still in flight.
 */
package com.meituan.ssologin.presenter;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.meituan.ssologin.RenewalSsoidInstance;
import com.meituan.ssologin.biz.impl.AuthorizationBiz;
import com.meituan.ssologin.entity.request.TgcLoginRequest;
import com.meituan.ssologin.entity.response.TgcLoginResponse;
import com.meituan.ssologin.retrofit.KNetObserver;
import com.meituan.ssologin.retrofit.RxHelper;
import com.meituan.ssologin.utils.Utils;
import com.meituan.ssologin.utils.ssocat.SsoCatUtil;
import com.meituan.ssologin.view.api.IAuthorizationView;

import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

public class AuthorizationPresenter extends BasePresenter {
    /**
     * Held weakly so a pending request does not keep the view alive; detachView replaces it with
     * null, so callbacks check both the reference and its referent.
     */
    private WeakReference<IAuthorizationView> viewRef;

    private AuthorizationBiz authorizationBiz;

    public AuthorizationPresenter(IAuthorizationView view) {
        this.viewRef = new WeakReference<>(view);
        this.authorizationBiz = new AuthorizationBiz();
    }


    /**
     * Asks whether a tgc login needs an extra authentication factor. A 200 response with data type
     * "auth" saves the session in RenewalSsoidInstance and goes to onAuthFactorRequired. Any other
     * 200 is a plain success, and 20102 and all other codes become errors.
     */
    public void getSsoIdAuthByTgc(Context context, String ssoid, String tgc) {
        TgcLoginRequest tgcLoginRequest = new TgcLoginRequest(ssoid, tgc, Utils
                .buildDefaultRiskContext(context));
        // Uptime at request start; SsoCatUtil.reportPv takes it with the result code, so the same
        // value serves every callback below.
        long startTime = SystemClock.uptimeMillis();
        Utils.logDebug(this, "getSsioIdAuth tgc empty=" + TextUtils.isEmpty(tgc));
        authorizationBiz.getSsoIdAuth2(tgcLoginRequest).compose(
                RxHelper.singleModeThread())
                .subscribe(new KNetObserver<TgcLoginResponse>() {
                    @Override
                    public void onResult(TgcLoginResponse tgcLoginResponse) {
                        Utils.logDebug(this, "getSsioIdAuth onResult");
                        // The view may have been detached or collected while the request ran; then
                        // the response is dropped without even being reported to SsoCatUtil.
                        if (viewRef == null) {
                            return;
                        }
                        IAuthorizationView iAuthorizationView = viewRef.get();
                        if (iAuthorizationView == null) {
                            return;
                        }
                        // Any exception thrown while reading the response, for example from absent
                        // data, is reported with code 2 and shown to the view as error -3.
                        try {
                            SsoCatUtil.reportPv("sso_get_ssoid_auth", tgcLoginResponse.getCode(), startTime);
                            if (tgcLoginResponse.getCode() == 200) {
                                if ("auth".equals(tgcLoginResponse.getData().getType())) {
                                    List<String> phoneList = tgcLoginResponse.getData().getAuthWay();
                                    String interCode = tgcLoginResponse.getData().getInterCode();
                                    String phone = tgcLoginResponse.getData().getMobile();
                                    // Mobile and country code may be absent; empty strings keep
                                    // the view from receiving null for them.
                                    if (phone == null) {
                                        phone = "";
                                    }
                                    if (interCode == null) {
                                        interCode = "";
                                    }

                                    // Copies the ssoid, tgc and auth style onto the shared
                                    // RenewalSsoidInstance before the view is told, so they are
                                    // already in place when onAuthFactorRequired runs.
                                    RenewalSsoidInstance.instance.ssoId = ssoid;
                                    RenewalSsoidInstance.instance.tgc = tgc;
                                    RenewalSsoidInstance.instance.loginType = tgcLoginResponse.getData().getAuthStyle();

                                    Utils.logDebug(this, "getSsioIdAuth onLoginAuth");
                                    iAuthorizationView.onAuthFactorRequired(tgcLoginResponse.getCode(),
                                            tgcLoginResponse.getMsg(),
                                            tgcLoginResponse.getData().getAccount(),
                                            phoneList, phone,
                                            interCode,
                                            tgcLoginResponse.getData().getFactorList());
                                } else {
                                    Utils.logDebug(this, "getSsioIdAuth getSsoIdSuccess");
                                    iAuthorizationView.onTgcLoginSuccess(tgcLoginResponse);
                                }
                            } else if (tgcLoginResponse.getCode() == 20102) {
                                // Code 20102 shows a fixed message asking the user to log in again
                                // instead of the server's text.
                                iAuthorizationView.onTgcLoginError(tgcLoginResponse.getCode(), "tgc已过期，请重新登录");
                            } else {
                                iAuthorizationView.onTgcLoginError(tgcLoginResponse.getCode(), tgcLoginResponse.getMsg());
                            }
                        } catch (Exception e) {
                            SsoCatUtil.reportPv("sso_get_ssoid_auth", 2, startTime);
                            iAuthorizationView.onTgcLoginError(-3, "未知错误");
                            Utils.logException(e);
                        }
                    }

                    @Override
                    public void onFailure(String msg) {
                        // Transport failures are reported with code 3 and shown to the view as
                        // error -1 with the failure text.
                        SsoCatUtil.reportPv("sso_get_ssoid_auth", 3, startTime);
                        Utils.logDebug(this, "降级到新版大象登录流程" + msg);
                        if (viewRef != null) {
                            IAuthorizationView iAuthorizationView = viewRef.get();
                            if (iAuthorizationView != null) {
                                iAuthorizationView.onTgcLoginError(-1, msg);
                            }
                        }
                    }

                    @Override
                    public void onStart(Disposable d) {
                        // Adding the subscription lets clearDisposables dispose it.
                        disposables.add(d);
                    }
                });
    }

    /**
     * Same exchange as above, but with a request context whose source and biz id are sig and
     * token. Risk headers are read under the keys "u", "uu" and "al". A null map is replaced by an
     * empty one, so any missing key passes null.
     */
    public void getSsoIdFull(Context context, String ssoid, String sig, String token, String tgc, HashMap<String, String> riskHeads
    ) {
        TgcLoginRequest tgcLoginRequest = new TgcLoginRequest(ssoid, tgc, Utils.buildRiskRuleLoginContext(
                context, sig, token));
        Utils.logDebug(this, "getSsoId start tgc empty="+TextUtils.isEmpty(tgc));
        if (riskHeads == null) {
            riskHeads = new HashMap<>();
        }

        long startTime = SystemClock.uptimeMillis();
        authorizationBiz.getSsoIdWithParams(tgcLoginRequest, riskHeads.get("u"),
                riskHeads.get("uu"),
                riskHeads.get("al")).compose(
                RxHelper.singleModeThread())
                .subscribe(new KNetObserver<TgcLoginResponse>() {
                    @Override
                    public void onResult(TgcLoginResponse tgcLoginResponse) {
                        try {
                            // Unlike getSsoIdAuthByTgc, the code is logged and reported before the
                            // view check, so results still reach SsoCatUtil after the view is
                            // gone.
                            Utils.logDebug(this, "getSsoId onResult code=" + tgcLoginResponse.getCode());
                            SsoCatUtil.reportPv("sso_get_ssoid", tgcLoginResponse.getCode(), startTime);

                            if (viewRef == null) {
                                return;
                            }
                            IAuthorizationView iAuthorizationView = viewRef.get();
                            if (iAuthorizationView == null) {
                                return;
                            }
                            if (tgcLoginResponse.getCode() == 200) {
                                iAuthorizationView.onTgcLoginSuccess(tgcLoginResponse);
                            } else if (tgcLoginResponse.getCode() == 302) {
                                iAuthorizationView.showAuthorizationMessage(tgcLoginResponse
                                        .getData().getRedirectUrl());
                            } else {
                                iAuthorizationView.onTgcLoginError(tgcLoginResponse.getCode(), tgcLoginResponse.getMsg());
                            }
                        } catch (Exception e) {
                            SsoCatUtil.reportPv("sso_get_ssoid", 2, startTime);
                            // The exception can come before the view lookup in the try block, so
                            // the view is resolved again here and skipped if gone.
                            IAuthorizationView iAuthorizationView = viewRef == null ? null : viewRef.get();
                            if (iAuthorizationView != null) {
                                iAuthorizationView.onTgcLoginError(-3, "未知错误");
                            }
                            Utils.logException(e);
                        }
                    }

                    @Override
                    public void onFailure(String msg) {
                        SsoCatUtil.reportPv("sso_get_ssoid", 3, startTime);
                        Utils.logDebug(this, "降级到新版大象登录流程" + msg);
                        if (viewRef != null) {
                            IAuthorizationView iAuthorizationView = viewRef.get();
                            if (iAuthorizationView != null) {
                                iAuthorizationView.onTgcLoginError(-1, msg);
                            }
                        }

                    }

                    @Override
                    public void onStart(Disposable d) {
                        disposables.add(d);
                    }
                });
    }


    /**
     * Only drops the view; requests already subscribed keep running and their callbacks return
     * early. Call clearDisposables to dispose them.
     */
    public void detachView() {
        this.viewRef = null;
    }

    /**
     * Convenience form with empty sig and token and an empty risk map, so the u, uu and al headers
     * are all passed as null.
     */
    public void getSsoIdWithTgc(Context context, String ssoid, String tgc) {
        getSsoIdFull(context, ssoid, "", "", tgc, new HashMap<>());
    }


}
