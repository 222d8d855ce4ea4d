/*
 * Base for adapters that turn EPassport SDK presenter callbacks into the result of one MRNPromise.
 * The constructor posts creation of the progress dialog to the UI thread, and later showDialog and
 * setLoading calls post their changes to that same thread, so they run after it. Each settling
 * helper (onFailure, onError, onSuccess, resolveWithError) settles the promise and then calls
 * destroy, which every subclass implements to release what it holds.
 */
package com.sankuai.saas.biz.account.trantor.adapter;

import android.app.Activity;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.meituan.epassport.base.network.errorhandling.ServerException;
import com.sankuai.saas.biz.account.trantor.model.EPassportError;
import com.sankuai.saas.biz.common.bridge.MRNPromise;
import com.sankuai.saas.common.util.ui.DialogUtils;
import com.sankuai.saas.common.util.ui.ProgressDialog;
import com.sankuai.saas.common.util.ui.ToastUtils;

public abstract class AbsEPassportAdapter {

    protected Activity activity;
    protected MRNPromise promise;

    private ProgressDialog progressDialog;

    public AbsEPassportAdapter(Activity activity, MRNPromise promise) {
        this.activity = activity;
        this.promise = promise;

        // Posted rather than run inline so the dialog is created on the UI thread even when the
        // adapter is built on another thread; when called from the UI thread it runs at once.
        activity.runOnUiThread(() -> initDialog(activity));
    }

    private void initDialog(Activity context) {
        progressDialog = new ProgressDialog(context);
        progressDialog.setTitle("请稍候");
    }

    private void setDialogVisible(boolean visible) {
        if (visible) {
            DialogUtils.showDialog(progressDialog);
        } else {
            DialogUtils.dismissDialog(progressDialog);
        }
    }

    private void showDialogWithTitle(String title, boolean visible) {
        progressDialog.setTitle(title);
        // setLoading posts a second runnable, so the visibility change happens after this title
        // change.
        setLoading(visible);
    }

    public void showDialog(String title, boolean visible) {
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(() -> showDialogWithTitle(title, visible));
    }

    public void setLoading(boolean loading) {
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(() -> setDialogVisible(loading));
    }

    /**
     * Returns true only for a ServerException whose code is in the verification range, after
     * toasting its message. For example, code 2500 toasts and returns true, while code 1018
     * returns false with no toast.
     */
    protected boolean handleVerifyCodeError(Throwable throwable) {
        boolean isVerifyCodeError = false;
        if (throwable instanceof ServerException) {
            ServerException e = (ServerException) throwable;
            // 2001~2999 为验证码相关错误
            isVerifyCodeError = e.code >= 2001 && e.code <= 2999;
            if (isVerifyCodeError) {
                String msg = e.message;
                ToastUtils.showShortToast(TextUtils.isEmpty(msg) ? "验证码获取异常" : msg);
            }
        }
        return isVerifyCodeError;
    }

    public void onFailure(String errCode, String msg) {
        this.promise.reject(errCode, msg);
        destroy();
    }

    public void onError(Throwable e) {
        String msg = e.getMessage();
        int code = -1;
        // The server code is used only when the exception message is empty; otherwise the
        // rejection code stays -1 and carries the message.
        if (TextUtils.isEmpty(msg) && (e instanceof ServerException)) {
            ServerException serverException = (ServerException) e;
            code = serverException.code;
            msg = serverException.message;
        }
        this.promise.reject(String.valueOf(code), msg);
        destroy();
    }

    public void onSuccess(String json) {
        this.promise.resolve(json);
        destroy();
    }

    public void resolveWithError(int errorCode, String msg) {
        EPassportError error = new EPassportError();
        error.errorCode = errorCode;
        error.errorMessage = msg;

        // Resolves rather than rejects, so callers receive an error-shaped object even when
        // errorCode is 0.
        this.promise.resolve(JSON.toJSONString(error));
        destroy();
    }

    public abstract void destroy();
}
