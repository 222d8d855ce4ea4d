/*
 * Submits a password reset and routes the answer to an IResetPasswordView. The request combines
 * the account, the new password, the code, the device id from AppInfo and a default risk context
 * built from the given Context. The outcome is reported with SsoCatUtil.reportPv, and the
 * subscription's Disposable is added to the inherited disposables collection.
 */
package com.meituan.ssologin.presenter;

import android.content.Context;
import android.os.SystemClock;

import com.meituan.ssologin.biz.api.IResetPasswordBiz;
import com.meituan.ssologin.biz.impl.ResetPasswordBiz;
import com.meituan.ssologin.entity.AppInfo;
import com.meituan.ssologin.entity.request.ResetPasswordRequest;
import com.meituan.ssologin.entity.response.IamBaseResponse;
import com.meituan.ssologin.retrofit.KNetObserver;
import com.meituan.ssologin.retrofit.RxHelper;
import com.meituan.ssologin.utils.Utils;
import com.meituan.ssologin.utils.ssocat.SsoCatUtil;
import com.meituan.ssologin.view.api.IResetPasswordView;

import io.reactivex.disposables.Disposable;

public class ResetPasswordPresenter extends BasePresenter {
    private IResetPasswordView view;
    private IResetPasswordBiz resetPasswordBiz;

    public ResetPasswordPresenter(IResetPasswordView view) {
        this.view = view;
        this.resetPasswordBiz = new ResetPasswordBiz();
    }

    /**
     * The risk context is built here from the Context rather than passed in, unlike the login
     * presenters.
     */
    public void resetPassword(Context context, String account, String pwd, String code) {
        ResetPasswordRequest request = new ResetPasswordRequest(account, pwd, code, AppInfo.getInstance().getDeviceId(),
                Utils.buildDefaultRiskContext(context));
        final long startTime = SystemClock.uptimeMillis();
        resetPasswordBiz.resetPassword(request).compose(RxHelper.singleModeThread(this.view))
                .subscribe(new KNetObserver<IamBaseResponse>() {
                    @Override public void onResult(IamBaseResponse response) {
                        // This response type carries a status rather than a code, so the status is
                        // what gets reported and tested.
                        SsoCatUtil.reportPv("sso_password_reset", response.getStatus(), startTime);
                        if (response.getStatus() == 200) {
                            view.onResetDone();
                        } else if (response.getError().getCode() == 300012) {
                            view.showResetMessage(response.getError().getMessage());
                        } else if (response.getError().getCode() == 20034) {
                            view.needDegraded();
                        } else {
                            view.onResetSent(response.getError().getMessage());
                        }
                    }

                    // A transport failure is reported with the fixed code 3, and its text goes to
                    // the same onResetSent used for server errors.
                    @Override public void onFailure(String err) {
                        SsoCatUtil.reportPv("sso_password_reset", 3, startTime);
                        view.onResetSent(err);
                    }

                    @Override public void onStart(Disposable d) {
                        disposables.add(d);
                    }
                });
    }

}
