/*
 * Sends the original and new password through EPassportModifyPasswordPresenter, with this adapter
 * as its view. Success resolves with fastjson text of an EPassportError with errorCode 0, and any
 * error rejects through onError. Both paths then call destroy to release the presenter.
 */
package com.sankuai.saas.biz.account.trantor.adapter;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSON;
import com.meituan.epassport.manage.modifypassword.EPassportModifyPasswordPresenter;
import com.meituan.epassport.manage.modifypassword.IEPassportModifyPasswordView;
import com.sankuai.saas.biz.account.trantor.model.EPassportError;
import com.sankuai.saas.biz.common.bridge.MRNPromise;

public class EPassportModifyPasswordAdapter extends AbsEPassportAdapter implements IEPassportModifyPasswordView {

    private EPassportModifyPasswordPresenter presenter;

    public EPassportModifyPasswordAdapter(Activity activity, MRNPromise promise) {
        super(activity, promise);
        presenter = new EPassportModifyPasswordPresenter(this);
    }

    @Override
    public void destroy() {
        presenter.onDestroy();
    }

    @Override
    public void showError(Throwable throwable) {
        onError(throwable);
    }

    @Override
    public void hideLoading() {
        setLoading(true);
    }

    @Override
    public FragmentActivity getFragmentActivity() {
        return (FragmentActivity) activity;
    }

    @Override
    public void onChangePasswordSuccess() {
        EPassportError error = new EPassportError();
        error.errorCode = 0;

        // No message is set, so errorCode 0 alone marks success.
        onSuccess(JSON.toJSONString(error));
    }

    @Override
    public void showLoading() {
        setLoading(false);
    }

    public void resetPassword(String originPwd, String newPwd) {
        presenter.resetPassword(originPwd, newPwd);
    }
}
