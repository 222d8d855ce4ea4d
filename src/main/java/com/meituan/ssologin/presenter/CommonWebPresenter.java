/*
 * Runs the assisted-login exchange for a web view. checkAssisted fetches an assisted request and
 * sends its URL to the view. loginAssisted then logs in with the ticket from that stored response.
 * The two calls share the assistedResponse field, so loginAssisted must follow a successful
 * checkAssisted. Each call times itself for SsoCatUtil, routes results through
 * RxHelper.singleModeThread with the view, and adds its subscription to the inherited disposables.
 */
package com.meituan.ssologin.presenter;

import android.os.SystemClock;

import com.meituan.ssologin.biz.impl.LoginBiz;
import com.meituan.ssologin.entity.RiskRuleLoginContext;
import com.meituan.ssologin.entity.request.LoginUserVO;
import com.meituan.ssologin.entity.response.AssociateAssistedRequestCodeResponseVO;
import com.meituan.ssologin.entity.response.LoginResponse;
import com.meituan.ssologin.retrofit.KNetObserver;
import com.meituan.ssologin.retrofit.RxHelper;
import com.meituan.ssologin.utils.Utils;
import com.meituan.ssologin.utils.ssocat.SsoCatUtil;
import com.meituan.ssologin.view.api.ICommonWebView;

import io.reactivex.disposables.Disposable;

public class CommonWebPresenter extends BasePresenter {

    private ICommonWebView view;
    private LoginBiz loginBiz;

    /**
     * Set only by a 200 reply to checkAssisted; loginAssisted reads its ticket, and
     * getAssistedResponse exposes it.
     */
    private AssociateAssistedRequestCodeResponseVO assistedResponse;

    public CommonWebPresenter(ICommonWebView view) {
        this.view = view;
        this.loginBiz = new LoginBiz();
    }

    public void checkAssisted(String tgc) {
        long startTime = SystemClock.uptimeMillis();
        loginBiz.checkAssisted2(tgc).compose(
                RxHelper.singleModeThread(view))
                .subscribe(new KNetObserver<AssociateAssistedRequestCodeResponseVO>() {

                    @Override
                    public void onResult(AssociateAssistedRequestCodeResponseVO associateAssistedRequestCodeResponseVO) {
                        SsoCatUtil.reportPv("sso_check_sociate_assisted", associateAssistedRequestCodeResponseVO.getCode(), startTime);
                        // An exception while reading the reply, such as missing data, is reported
                        // with code 2 and logged, and the view gets no further callback.
                        try {
                            if (associateAssistedRequestCodeResponseVO.getCode() == 200) {
                                Utils.logDebug("CommonWebPresenter", "checkAssisted url=" + associateAssistedRequestCodeResponseVO.getData().getUrl());
                                // Stored before the view is notified, so the ticket is available
                                // as soon as onWebMessage runs.
                                assistedResponse = associateAssistedRequestCodeResponseVO;
                                view.onWebMessage(associateAssistedRequestCodeResponseVO.getData().getUrl());

                            } else {
                                view.onError(associateAssistedRequestCodeResponseVO.getCode(), associateAssistedRequestCodeResponseVO.getMsg());
                                Utils.logDebug("CommonWebPresenter", "checkAssisted code=" + associateAssistedRequestCodeResponseVO.getCode());
                            }
                        }catch (Exception e){
                            SsoCatUtil.reportPv("sso_check_sociate_assisted", 2, startTime);
                            Utils.logException(e);
                        }
                    }

                    @Override
                    public void onFailure(String msg) {
                        SsoCatUtil.reportPv("sso_check_sociate_assisted", 3, startTime);
                        // Any transport failure shows a fixed network-disconnected message instead
                        // of the failure text.
                        view.onError(-1, "网络已断开，请连接后重试");
                    }

                    @Override
                    public void onStart(Disposable d) {
                        disposables.add(d);
                    }
                });
    }

    /**
     * Precondition: checkAssisted has stored a 200 reply; otherwise assistedResponse is null and
     * building the LoginUserVO throws before any request is sent.
     */
    public void loginAssisted(String account, RiskRuleLoginContext riskRuleLoginContext) {
        Utils.logDebug(this, "loginAssisted account="+account);
        LoginUserVO loginUserVO = new LoginUserVO(riskRuleLoginContext
                , account, assistedResponse.getData().getTicket());
        long startTime = SystemClock.uptimeMillis();
        loginBiz.loginAssist(loginUserVO).compose(
                RxHelper.singleModeThread(view))
                .subscribe(new KNetObserver<LoginResponse>() {
                    @Override
                    public void onResult(LoginResponse loginResponse) {
                        SsoCatUtil.reportPv("sso_auth_associate_assisted", loginResponse.getCode(), startTime);
                        Utils.logDebug(this, "loginAssisted code="+loginResponse.getCode());
                        if (loginResponse.getCode() == 200) {
                            view.onWebLoginSuccess(loginResponse);
                        } else if(loginResponse.getCode() == 200242){
                            view.onUrlLoaded(loginResponse.getData().getTodoCheckUrl() == null ? "" : loginResponse.getData().getTodoCheckUrl());
                        } else {
                            // Other codes go to onWebError with the server's message.
                            view.onWebError(loginResponse.getCode(), loginResponse.getMsg());
                            Utils.logDebug(this, "checkYodaCode ="+loginResponse.getCode());
                        }
                    }

                    @Override
                    public void onFailure(String msg) {
                        // Failures report code 3 and show a fixed network-error message.
                        SsoCatUtil.reportPv("sso_auth_associate_assisted", 3, startTime);
                        view.onWebError(-1, "网络异常");
                    }

                    @Override
                    public void onStart(Disposable d) {
                        disposables.add(d);
                    }
                });
    }

    /**
     * Returns null until checkAssisted has received a 200 reply.
     */
    public AssociateAssistedRequestCodeResponseVO getAssistedResponse() {
        return assistedResponse;
    }
}
