/*
 * Three presenters, one per find-password step, all report back to this adapter as their view, and
 * each public method starts one step. Results are resolved as fastjson text of an EPassportError
 * whose extras is the shared params map, so the page gets back everything collected so far.
 * Settling through onSuccess, onError or onFailure then destroys all three presenters. A failed
 * mask-mobile lookup is resolved with errorCode -1 instead of being rejected.
 */
package com.sankuai.saas.biz.account.trantor.adapter;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSON;
import com.meituan.epassport.base.network.errorhandling.ServerException;
import com.meituan.epassport.manage.customer.model.CustomerAccountInfo;
import com.meituan.epassport.manage.forgot.contract.ResetPasswordConstract;
import com.meituan.epassport.manage.forgot.contract.VerifyAccountContract;
import com.meituan.epassport.manage.forgot.contract.VerifySmsCodeForAccountContract;
import com.meituan.epassport.manage.forgot.presenter.EPassportResetPasswordPresenter;
import com.meituan.epassport.manage.forgot.presenter.EPassportVerifyAccountPresenter;
import com.meituan.epassport.manage.forgot.presenter.EPassportVerifySmsCodeForAccountPresenter;
import com.sankuai.saas.biz.account.trantor.model.EPassportError;
import com.sankuai.saas.biz.common.bridge.MRNPromise;

import java.util.HashMap;
import java.util.Map;

/**
 * Implements the three presenter views of the find-password steps. Each call gets a new adapter:
 * params starts from the extras the page hands back from the earlier steps, collects account,
 * sms_code and newpassword, and every success result carries the whole map as data.
 */
public class EPassportFindPasswordAdapter extends AbsEPassportAdapter implements VerifyAccountContract.View, VerifySmsCodeForAccountContract.View, ResetPasswordConstract.View {

    private Map<String, String> params;

    private EPassportVerifyAccountPresenter verifyAccountPresenter;
    private EPassportVerifySmsCodeForAccountPresenter verifySmsCodePresenter;
    private EPassportResetPasswordPresenter resetPasswordPresenter;

    public EPassportFindPasswordAdapter(Activity activity, MRNPromise promise) {
        super(activity, promise);

        // Created here so every step can add to it without a null check.
        params = new HashMap<>();

        verifyAccountPresenter = new EPassportVerifyAccountPresenter(this);
        verifySmsCodePresenter = new EPassportVerifySmsCodeForAccountPresenter(this);
        resetPasswordPresenter = new EPassportResetPasswordPresenter(this);
    }

    @Override
    public void destroy() {
        verifyAccountPresenter.onDestroy();
        resetPasswordPresenter.onDestroy();
        verifySmsCodePresenter.onDestroy();
    }

    @Override
    public void onResetPasswordSuccess() {
        EPassportError error = new EPassportError();
        error.errorCode = 0;
        error.extras = this.params;

        onSuccess(JSON.toJSONString(error));
    }

    @Override
    public void showFindError(Throwable throwable) {

    }

    @Override
    public FragmentActivity getFragmentActivity() {
        return (FragmentActivity) activity;
    }

    @Override
    public void showAccountChoices(CustomerAccountInfo customerAccountInfo) {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void showLoading() {

    }

    @Override
    public void onSendSmsSuccess2() {
        EPassportError error = new EPassportError();
        error.errorCode = 0;
        error.extras = this.params;

        onSuccess(JSON.toJSONString(error));
    }

    @Override
    public void showResetPasswordError(Throwable throwable) {
        onError(throwable);
    }

    @Override
    public void showSendSmsError2(Throwable throwable) {
        onError(throwable);
    }

    @Override
    public void showMaskMobile(String mobile) {
        EPassportError error = new EPassportError();
        error.errorCode = 0;

        // Recorded in params so the page gets the masked mobile back among the extras, next to the
        // account stored by submitAccount.
        params.put("mask_mobile", mobile);
        error.extras = this.params;

        onSuccess(JSON.toJSONString(error));
    }

    @Override
    public void showGetMaskMobileError(Throwable throwable) {
        // Resolves rather than rejects: the page reads errorCode -1 and the exception message, and
        // the extras are kept.
        EPassportError error = new EPassportError();
        error.errorCode = -1;
        error.extras = this.params;
        error.errorMessage = throwable.getMessage();

        onSuccess(JSON.toJSONString(error));
    }

    public void verifyAccount(String account) {
        verifyAccountPresenter.sendSmsCode(account);
    }

    public void submitAccount(String account, Map<String, String> param) {
        // Stored before the lookup so that the result of showMaskMobile carries it.
        params.put("account", account);
        verifySmsCodePresenter.getMaskMobile2(account);
    }


    public void submitSmsCode(String smsCode, String account, Map<String, String> param) {
        // The page's extras go in first and the new code after, so the new code wins. For example,
        // with extras holding sms_code 111 and smsCode 222, params ends with 222.
        params.putAll(param);
        params.put("sms_code", smsCode);
        verifySmsCodePresenter.verifySmsCode(account, smsCode);
    }

    /**
     * account and sms_code come from the extras that submitAccount and submitSmsCode resolved with,
     * as the page hands them back. Without them nulls are passed to the presenter.
     */
    public void resetPassword(String password, Map<String, String> param) {
        // Same order as submitSmsCode, so the newpassword set below replaces any value of that
        // name in the extras.
        params.putAll(param);
        params.put("newpassword", password);

        // Read after the merge, so the values come from the extras or from earlier calls on this
        // same adapter.
        String account = params.get("account");
        String smsCode = params.get("sms_code");

        resetPasswordPresenter.resetPasswordByLogin(account, smsCode, password);
    }

    @Override
    public void onVerifyCodeReceived(String s) {

    }

    @Override
    public void onSendSmsSuccess() {
        EPassportError error = new EPassportError();
        error.errorCode = 0;
        error.extras = this.params;

        onSuccess(JSON.toJSONString(error));
    }

    @Override
    public void showSendSmsError(Throwable throwable) {
        if (throwable instanceof ServerException) {
            ServerException e = (ServerException) throwable;
            // Code 1007 is rejected with its own fixed message. Other server codes go on to the
            // verification-code check, and a match there is only toasted.
            if (e.code == 1007) {
                onFailure(String.valueOf(1007), "该账号暂未绑定手机号, 无法找回, 请联系业务经理");
                return;
            } else if (handleVerifyCodeError(throwable)) return;
        }

        // Reached for non-server errors and for server errors outside both cases above.
        onError(throwable);
    }

    @Override
    public void onRequestError(Throwable throwable) {

    }

    @Override
    public void onYodaSuccess(String s) {

    }

    @Override
    public void onYodaError() {

    }
}
