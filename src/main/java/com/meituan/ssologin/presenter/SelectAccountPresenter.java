/*
 * Drives the screen where one of several accounts tied to a mobile number is chosen.
 * loadAccountList fetches the accounts, selectAccountLogin logs in with the chosen one and a
 * captcha id, and thirdPartyLogin logs in through a named channel. Each call sends its request
 * through SelectAccountBiz or LoginBiz and reports the outcome with SsoCatUtil.reportPv. It maps
 * the response to ISelectAccountLoginView callbacks itself, with its own code table rather than
 * LoginPresenter's, and adds its Disposable to the inherited disposables collection.
 */
package com.meituan.ssologin.presenter;

import android.content.Context;
import android.os.SystemClock;

import com.meituan.ssologin.SsoLoginAgent;
import com.meituan.ssologin.biz.impl.LoginBiz;
import com.meituan.ssologin.biz.impl.SelectAccountBiz;
import com.meituan.ssologin.entity.RiskRuleLoginContext;
import com.meituan.ssologin.entity.request.AccountChannelLoginRequest;
import com.meituan.ssologin.entity.request.MobileAccountListReq;
import com.meituan.ssologin.entity.request.NativeSelectMobileAccountLoginReq;
import com.meituan.ssologin.entity.response.LoginResponse;
import com.meituan.ssologin.entity.response.SelectAccountListResponse;
import com.meituan.ssologin.retrofit.KNetObserver;
import com.meituan.ssologin.retrofit.RxHelper;
import com.meituan.ssologin.utils.Utils;
import com.meituan.ssologin.utils.ssocat.SsoCatUtil;
import com.meituan.ssologin.view.api.ISelectAccountLoginView;

import io.reactivex.disposables.Disposable;

public class SelectAccountPresenter extends BasePresenter {

    private ISelectAccountLoginView view;
    private SelectAccountBiz selectAccountBiz;
    /**
     * Used only for thirdPartyLogin; account listing and selection go through selectAccountBiz.
     */
    private LoginBiz loginBiz;

    public SelectAccountPresenter(ISelectAccountLoginView view) {
        this.view = view;
        this.selectAccountBiz = new SelectAccountBiz();
        this.loginBiz = new LoginBiz();
    }

    /**
     * Builds the risk context from the Context. Code 200 hands the whole response to the view,
     * while a non-200 message and a transport error both go to onAccountSelected.
     */
    public void loadAccountList(Context context, String mobile, String interCode, String accountId) {
        MobileAccountListReq request = new MobileAccountListReq(mobile, interCode, accountId,
                Utils.buildDefaultRiskContext(context));
        final long startTime = SystemClock.uptimeMillis();
        selectAccountBiz.listAccount2(request)
                .compose(RxHelper.singleModeThread(this.view))
                .subscribe(new KNetObserver<SelectAccountListResponse>() {
                    @Override public void onResult(SelectAccountListResponse response) {
                        SsoCatUtil.reportPv("sso_load_account_list", response.getCode(), startTime);
                        Utils.logDebug(this, "getSelectAccountList onResult code : " + response.getCode());
                        if (response.getCode() == 200) {
                            view.onAccountListLoaded(response);
                        } else {
                            view.onAccountSelected(response.getMsg());
                        }
                    }

                    @Override public void onFailure(String err) {
                        SsoCatUtil.reportPv("sso_load_account_list", 3, startTime);
                        Utils.logDebug(this, "getSelectAccountList onFailure error : " + err);
                        view.onAccountSelected(err);
                    }

                    @Override public void onStart(Disposable d) {
                        disposables.add(d);
                    }
                });
    }

    /**
     * Takes the caller's risk context and adds the client id from SsoLoginAgent's builder. A 200
     * reply is split by data type, and a type other than pass, auth or lock calls no callback.
     * Other codes are grouped: 20020 and 20024 only hide the loading, and 20025 and 20026 both
     * count as a captcha error. 20022 and 20003 show the message, 20034 asks for degradation, and
     * anything else goes to onSelectPhone.
     */
    public void selectAccountLogin(String account, String mobile, String interCode, String captchaId,
                                   final RiskRuleLoginContext riskKey) {
        NativeSelectMobileAccountLoginReq request =
                new NativeSelectMobileAccountLoginReq(account, mobile, interCode, captchaId, SsoLoginAgent.getInstance().getBuilder().getClientId(),
                        riskKey);
        final long startTime = SystemClock.uptimeMillis();
        selectAccountBiz.selectAccountLogin(request)
                .compose(RxHelper.singleModeThread(this.view))
                .subscribe(new KNetObserver<LoginResponse>() {
                    @Override public void onResult(LoginResponse response) {
                        Utils.logDebug(this, "selectAccountLogin onResult code : " + response.getCode());
                        SsoCatUtil.reportPv("sso_login_select_account", response.getCode(), startTime);
                        if (response.getCode() == 200) {
                            if ("pass".equals(response.getData().getType())) {
                                view.onSelectLoginSuccess(response);
                            } else if ("auth".equals(response.getData().getType())) {
                                // Only the auth ways and factor list are passed; unlike
                                // LoginPresenter's auth branch, no mobile or international code is
                                // sent.
                                view.onAccountsLoaded(response.getData().getAuthWay(), response.getData()
                                        .getFactorList());
                            } else if ("lock".equals(response.getData().getType())) {
                                view.onCaptchaVerified(response.getMsg());
                            }
                        } else if (response.getCode() == 20020
                                || response.getCode() == 20024) {
                            view.hideSelectLoading();
                        } else if (response.getCode() == 20025 || response.getCode() == 20026) {
                            view.onCaptchaError(response.getMsg());
                        } else if (response.getCode() == 20022 || response.getCode() == 20003) {
                            view.showSelectInfo(response.getMsg());
                        } else if (response.getCode() == 20034) {
                            view.needDegraded();
                        } else if (response.getCode() == 200242) {
                            view.showSelectMessage(response.getData().getTodoCheckUrl() == null ?
                                    "" : response.getData().getTodoCheckUrl());
                        } else {
                            view.onSelectPhone(response.getMsg());
                        }
                    }

                    // A transport failure is reported with the fixed code 3, and its text shares
                    // onSelectPhone with unlisted server codes.
                    @Override public void onFailure(String err) {
                        SsoCatUtil.reportPv("sso_login_select_account", 3, startTime);
                        view.onSelectPhone(err);
                    }

                    @Override public void onStart(Disposable d) {
                        disposables.add(d);
                    }
                });
    }

    /**
     * Sends the same request as LoginPresenter.thirdPartyLogin but maps the reply much more
     * coarsely. Any 200 counts as success whatever the data type, so no auth factor or lock step
     * is shown. Every other code goes to onSelectPhone with the server message.
     */
    public void thirdPartyLogin(String channel, RiskRuleLoginContext riskKey) {
        final long startTime = SystemClock.uptimeMillis();
        AccountChannelLoginRequest request =
                new AccountChannelLoginRequest(channel, SsoLoginAgent.getInstance().getBuilder().getClientId(), riskKey);
        loginBiz.checkThirdLogin(request)
                .compose(RxHelper.singleModeThread(this.view))
                .subscribe(new KNetObserver<LoginResponse>() {
                    @Override
                    public void onResult(LoginResponse response) {
                        SsoCatUtil.reportPv("sso_login_auth_third", response.getCode(), startTime);
                        if (response.getCode() == 200) {
                            view.onSelectLoginSuccess(response);
                        } else {
                            view.onSelectPhone(response.getMsg());
                        }
                    }

                    @Override
                    public void onFailure(String error) {
                        SsoCatUtil.reportPv("sso_login_auth_third", 3, startTime);
                        // Transport failures reach the same onSelectPhone callback as server
                        // errors, after a report with the fixed code 3.
                        view.onSelectPhone(error);
                    }

                    @Override
                    public void onStart(Disposable d) {
                        disposables.add(d);
                    }
                });
    }
}
