/*
 * Loads and verifies image captchas for an ICaptchaView over two back-end flows chosen by the
 * captchaType given at construction. The login flow is used when it equals
 * ImgAuthCodeFragment.defaultFrom, and otherwise the IAM flow keyed by the device id. loadCaptcha
 * and verifyCaptcha dispatch between them. Each loader or verifier times its call for SsoCatUtil,
 * maps codes onto the view and adds its subscription to the inherited disposables. Code 20034 in
 * any of them calls needDegraded.
 */
package com.meituan.ssologin.presenter;

import android.content.Context;
import android.os.SystemClock;

import com.meituan.ssologin.biz.api.IImgCaptchaBiz;
import com.meituan.ssologin.biz.impl.ImgCaptchaBiz;
import com.meituan.ssologin.entity.AppInfo;
import com.meituan.ssologin.entity.RiskRuleLoginContext;
import com.meituan.ssologin.entity.request.CaptchaRequest;
import com.meituan.ssologin.entity.request.VerifyIamImgCaptchaRequest;
import com.meituan.ssologin.entity.response.CheckCaptchaResponse;
import com.meituan.ssologin.entity.response.IamBaseResponse;
import com.meituan.ssologin.entity.response.IamImgCaptchaResponse;
import com.meituan.ssologin.entity.response.LoginImgCaptchaResponse;
import com.meituan.ssologin.retrofit.KNetObserver;
import com.meituan.ssologin.retrofit.RxHelper;
import com.meituan.ssologin.utils.Utils;
import com.meituan.ssologin.utils.ssocat.SsoCatUtil;
import com.meituan.ssologin.view.api.ICaptchaView;
import com.meituan.ssologin.view.fragment.ImgAuthCodeFragment;

import io.reactivex.disposables.Disposable;

public class ImgCaptchaPresenter extends BasePresenter {

    private ICaptchaView view;
    private IImgCaptchaBiz captchaBiz;
    /**
     * Fixed at construction; decides which flow both loadCaptcha and verifyCaptcha use.
     */
    private int captchaType;

    public ImgCaptchaPresenter(ICaptchaView view, int captchaType) {
        this.view = view;
        this.captchaType = captchaType;
        this.captchaBiz = new ImgCaptchaBiz();
    }

    private void loadIamImgCaptcha(String deviceId) {
        long startTime = SystemClock.uptimeMillis();
        // Loads use RxHelper.singleModeThread without the view, unlike the verify calls.
        captchaBiz.getIamImgCaptcha(deviceId)
                .compose(RxHelper.singleModeThread())
                .subscribe(new KNetObserver<IamImgCaptchaResponse>() {

                    @Override
                    public void onResult(IamImgCaptchaResponse captchaResponse) {
                        SsoCatUtil.reportPv("sso_get_pass_captcha", captchaResponse.getStatus(), startTime);
                        // IAM replies carry a status; on any non-200 status the error object's
                        // code decides between degrading and a retry prompt.
                        if (captchaResponse.getStatus() == 200) {
                            view.showCaptchaImage(captchaResponse.getData().getCaptcha());
                        } else if(captchaResponse.getError().getCode() == 20034){
                            view.needDegraded();
                        } else {
                            view.showCaptchaRefreshed("获取验证码失败，请重试");
                        }
                    }

                    @Override
                    public void onFailure(String msg) {
                        SsoCatUtil.reportPv("sso_get_pass_captcha", 3, startTime);
                        // A failed request gives the same retry prompt as a non-200 reply, with
                        // code 3 reported.
                        view.showCaptchaRefreshed("获取验证码失败，请重试");
                    }

                    @Override
                    public void onStart(Disposable d) {
                        disposables.add(d);
                    }
                });
    }

    private void loadLoginImgCaptcha(RiskRuleLoginContext riskRuleLoginContext) {
        // The login captcha request wraps only the risk context.
        CaptchaRequest captchaRequest = new CaptchaRequest(riskRuleLoginContext);
        long startTime = SystemClock.uptimeMillis();
        captchaBiz.getLoginImgCaptcha(captchaRequest)
                .compose(RxHelper.singleModeThread())
                .subscribe(new KNetObserver<LoginImgCaptchaResponse>() {

                    @Override
                    public void onResult(LoginImgCaptchaResponse captchaResponse) {
                        // Login replies carry a single code instead of a status plus error object,
                        // so 20034 is checked on the code itself.
                        SsoCatUtil.reportPv("sso_get_captcha", captchaResponse.getCode(), startTime);
                        if (captchaResponse.getCode() == 200) {
                            view.showCaptchaImage(captchaResponse.getData().getCaptcha());
                        } else if(captchaResponse.getCode() == 20034){
                            view.needDegraded();
                        } else {
                            view.showCaptchaRefreshed("获取验证码失败，请重试");
                        }
                    }

                    @Override
                    public void onFailure(String msg) {
                        SsoCatUtil.reportPv("sso_get_captcha", 3, startTime);
                        view.showCaptchaRefreshed("获取验证码失败，请重试");
                    }

                    @Override
                    public void onStart(Disposable d) {
                        disposables.add(d);
                    }
                });
    }

    /**
     * riskRuleLoginContext is used only by the login flow; the IAM flow ignores it and sends the
     * device id from AppInfo.
     */
    public void loadCaptcha(RiskRuleLoginContext riskRuleLoginContext) {
        if(captchaType == ImgAuthCodeFragment.defaultFrom){
            //登录-图形验证码
            loadLoginImgCaptcha(riskRuleLoginContext);
        }
        else{
            loadIamImgCaptcha(AppInfo.getInstance().getDeviceId());
        }
    }

    /**
     * Also callable directly; builds its request with the default risk context rather than one
     * supplied by the caller.
     */
    public void verifyIamImgCaptcha(Context context, String code, String sessionId) {
        VerifyIamImgCaptchaRequest verifyIamImgCaptchaRequest = new VerifyIamImgCaptchaRequest(
                code, sessionId, Utils.buildDefaultRiskContext(context));
        long startTime = SystemClock.uptimeMillis();
        captchaBiz.verifyIamImgCaptcha(verifyIamImgCaptchaRequest)
                .compose(RxHelper.singleModeThread(view))
                .subscribe(new KNetObserver<IamBaseResponse>() {

                    @Override
                    public void onResult(IamBaseResponse iamBaseResponse) {
                        SsoCatUtil.reportPv("sso_verify_pass_captcha", iamBaseResponse.getStatus(), startTime);
                        if (iamBaseResponse.getStatus() == 200) {
                            view.showCaptchaSuccess();
                        } else if ( iamBaseResponse.getError().getCode() == 20034){
                            view.needDegraded();
                        } else {
                            // Other IAM errors show the server's error message.
                            view.showCaptchaError(iamBaseResponse.getError().getMessage());
                        }
                    }

                    @Override
                    public void onFailure(String msg) {
                        SsoCatUtil.reportPv("sso_verify_pass_captcha", 3, startTime);
                        view.showCaptchaError("验证码校验失败，请重试");
                    }

                    @Override
                    public void onStart(Disposable d) {
                        disposables.add(d);
                    }
                });
    }

    /**
     * con is used only by the IAM flow and tgc only by the login flow.
     */
    public void verifyCaptcha(Context con, String tgc, String code, String sessionId) {
        if(captchaType == ImgAuthCodeFragment.defaultFrom){
            //登录-图形验证码
            checkCaptcha(tgc, code, sessionId);
        }
        else{
            verifyIamImgCaptcha(con, code, sessionId);
        }
    }

    /**
     * Codes are checked in order. 200 succeeds, 1000 shows a fixed retry message, and 121019 goes
     * to showCaptchaFailed with the server message. 20034 degrades, and any other code shows the
     * server message as an error.
     */
    public void checkCaptcha(String tgc, String code, String sessionId) {
        long startTime = SystemClock.uptimeMillis();
        captchaBiz.checkCaptcha2(tgc, code, sessionId)
                .compose(RxHelper.singleModeThread(view))
                .subscribe(new KNetObserver<CheckCaptchaResponse>() {

                    @Override
                    public void onResult(CheckCaptchaResponse checkCaptchaResponse) {
                        // The raw code is reported before branching, so SsoCatUtil sees every
                        // server code, including 1000 and 121019.
                        SsoCatUtil.reportPv("sso_login_check_captcha", checkCaptchaResponse.getCode(), startTime);
                        if (checkCaptchaResponse.getCode() == 200) {
                            view.showCaptchaSuccess();
                        } else if (checkCaptchaResponse.getCode() == 1000) {
                            view.showCaptchaError("验证码校验失败，请重试");
                        } else if (checkCaptchaResponse.getCode() == 121019) {
                            view.showCaptchaFailed(checkCaptchaResponse.getMsg());
                        }
                        else if(checkCaptchaResponse.getCode() == 20034){
                            view.needDegraded();
                        }
                        else {
                            view.showCaptchaError(checkCaptchaResponse.getMsg());
                        }
                    }

                    @Override
                    public void onFailure(String msg) {
                        SsoCatUtil.reportPv("sso_login_check_captcha", 3, startTime);
                        // Transport failures report code 3 and show the same fixed retry message
                        // as code 1000.
                        view.showCaptchaError("验证码校验失败，请重试");
                    }

                    @Override
                    public void onStart(Disposable d) {
                        disposables.add(d);
                    }
                });
    }
}
