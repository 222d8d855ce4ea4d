/*
 * Runs the phone rebinding steps through one EPassportRebindPhonePresenter that reports back to
 * this adapter as its view. requestCode and verifySmsCode work against the old phone, and
 * requestSmsCode and bindPhone work against the new one. Success callbacks resolve the promise
 * with fastjson text of an EPassportError with errorCode 0, most failures reject through onError,
 * and either way destroy releases the presenter. A bind refused with the already-bound code does
 * not settle the promise; instead it opens a dialog that, if confirmed, resends the stored bind
 * parameters with forcebind set to 1.
 */
package com.sankuai.saas.biz.account.trantor.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSON;
import com.meituan.epassport.base.ParamsManager;
import com.meituan.epassport.base.network.errorhandling.ServerException;
import com.meituan.epassport.manage.bindphone.EPassportRebindPhonePresenter;
import com.meituan.epassport.manage.bindphone.IEPassportRebindPhoneView;
import com.meituan.epassport.manage.customer.model.CustomerAccountInfo;
import com.meituan.epassport.manage.forgot.model.BizInfoResult;
import com.sankuai.saas.biz.account.trantor.model.EPassportError;
import com.sankuai.saas.biz.common.bridge.MRNPromise;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.common.util.ui.DialogUtils;

import java.util.HashMap;
import java.util.Map;

public class EPassportBindPhoneAdapter extends AbsEPassportAdapter implements IEPassportRebindPhoneView {

    /**
     * 该手机号已被绑定错误码
     */
    private static final int phoneConflictCode = 1018;

    private EPassportRebindPhonePresenter presenter;
    /**
     * Filled only by bindPhone and read by the force-bind dialog, so that dialog depends on
     * bindPhone having run on this adapter first.
     */
    private Map<String, String> params;

    public EPassportBindPhoneAdapter(Activity activity, MRNPromise promise) {
        super(activity, promise);
        presenter = new EPassportRebindPhonePresenter(this);
    }

    @Override
    public void destroy() {
        presenter.onDestroy();
    }

    @Override
    public void showAccountChoices(CustomerAccountInfo customerAccountInfo) {

    }

    @Override
    public void onBindSuccess(String s, String s1) {
        EPassportError error = new EPassportError();
        error.errorCode = 0;
        error.errorMessage = s1;

        onSuccess(JSON.toJSONString(error));
    }

    @Override
    public void showBizAccount(BizInfoResult bizInfoResult) {
        EPassportError error = new EPassportError();
        error.errorCode = 0;
        // The login phone from the lookup is returned in errorMessage.
        error.errorMessage = bizInfoResult.getLoginPhone();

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
    public void hideLoading() {
        setLoading(false);
    }

    @Override
    public void showAccountError(Throwable throwable) {
        if (throwable instanceof ServerException) {
            ServerException e = (ServerException) throwable;
            // The dialog is shown in addition to the rejection below, with the server message, or
            // a fallback text when that message is empty.
            if (e.code == 2015) {
                String message = e.message;
                showServiceDialog(TextUtils.isEmpty(message) ? "账号有风险, 暂时无法操作" : message);
            }
        }

        onError(throwable);
    }

    private void showServiceDialog(String msg) {
        DialogUtils.showDialog(new AlertDialog.Builder(SaContext.getContext())
                .setTitle("请致电商服")
                .setMessage(msg)
                .setPositiveButton("我知道了", (dialog, which) -> DialogUtils.dismissDialog((Dialog) dialog))
                .create());
    }

    @Override
    public void showLoading() {
        setLoading(true);
    }

    @Override
    public void showBindError(Throwable throwable) {
        if (throwable instanceof ServerException) {
            ServerException e = (ServerException) throwable;
            // Stops here without rejecting, so the promise stays open for the outcome of the
            // force-bind request.
            if (e.code == phoneConflictCode) {
                showForceBindDialog(params, e.message);
                return;
            }
        }

        onError(throwable);
    }

    @Override
    public void showForceBindDialog(Map<String, String> params, String message) {
        // Cancelling only dismisses the dialog and leaves the promise unsettled.
        DialogUtils.showDialog(new AlertDialog.Builder(getFragmentActivity())
                .setTitle("提示")
                .setMessage(message)
                .setPositiveButton(
                        "确认",
                        (dialog, which) -> {
                            // Overwrites the forcebind value 0 that bindPhone stored, then sends
                            // the whole map again.
                            params.put("forcebind", String.valueOf(1));
                            presenter.verifyNewMobile2(params);
                        })
                .setNegativeButton("取消", (dialog1, which1) -> DialogUtils.dismissDialog((Dialog) dialog1))
                .create());
    }

    @Override
    public void showPhoneBoundError(Throwable throwable) {

    }

    @Override
    public void showSendNewSmsError(Throwable throwable) {
        // Verification-code errors are shown as a toast and end handling here; any other error
        // rejects.
        if (handleVerifyCodeError(throwable)) return;

        onError(throwable);
    }

    @Override
    public void showSendNewSmsSuccess() {
        EPassportError error = new EPassportError();
        error.errorCode = 0;
        error.errorMessage = "验证码发送成功";

        onSuccess(JSON.toJSONString(error));
    }

    @Override
    public void showSendOldSmsError(Throwable throwable) {
        if (handleVerifyCodeError(throwable)) return;

        onError(throwable);
    }

    @Override
    public void showSendOldSmsSuccess() {
        // Gives the same result shape as the other successes: errorCode 0 with a fixed message.
        resolveWithError(0, "验证码发送成功");
    }

    @Override
    public void showVerifyOldError(Throwable throwable) {
        onError(throwable);
    }

    @Override
    public void showVerifyOldSuccess() {
        EPassportError error = new EPassportError();
        error.errorCode = 0;
        error.errorMessage = "验证成功";

        onSuccess(JSON.toJSONString(error));
    }

    @Override
    public void onVerifyCodeReceived(String s) {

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

    /**
     * 获取新手机号的短信校验码
     */
    public void requestSmsCode(String newMobile) {
        presenter.sendNewSmsCode(86, newMobile);
    }

    /**
     * 向老手机发送验证码
     */
    public void requestCode(String oldMobile) {
        presenter.sendOldSmsCodeLegacy(86, oldMobile);
    }


    public void verifySmsCode(String oldMobile, String sms_code) {
        presenter.verifyOldSmsCodeLegacy(86, oldMobile, sms_code);
    }


    /**
     * 绑定手机号
     * @param mobile    新手机号
     * @param sms_code  校验码
     */
    public void bindPhone(String mobile, String sms_code) {
        // A new map on each call, holding the same values as the presenter call so that a forced
        // retry can resend them.
        params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("verify_event", "6");
        params.put("sms_code", sms_code);
        params.put("intercode", String.valueOf(86));
        params.put("part_type", String.valueOf(ParamsManager.INSTANCE.getParams().getPartType()));
        params.put("forcebind", String.valueOf(0));

        presenter.bindPhone(86, mobile, sms_code, 0);
    }

    /**
     * Resolves with errorCode 0 and no message; neither argument is put into the result.
     */
    public void onBindSuccess2(String phone, String token) {
        EPassportError error = new EPassportError();
        error.errorCode = 0;
        onSuccess(JSON.toJSONString(error));
    }
}
