/*
 * Drives EPassportLoginPresenter for password and SMS-code login, with this adapter as its view. A
 * received token is logged through CodeLogger with only whether each token is empty, then resolved
 * as fastjson text of the TokenBaseModel without calling destroy. When the presenter reports
 * several accounts for one mobile, an account chooser fragment is shown; its callback removes the
 * chooser and then feeds back into onTokenReceived or onError. Rejections through onError or
 * onFailure destroy the presenter.
 */
package com.sankuai.saas.biz.account.trantor.adapter;

import android.app.Activity;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.alibaba.fastjson.JSON;
import com.meituan.epassport.base.EPassportSdkManager;
import com.meituan.epassport.base.login.EPassportChoseAccountLoginCallBack;
import com.meituan.epassport.base.login.EPassportLoginPresenter;
import com.meituan.epassport.base.login.IEPassportLoginView;
import com.meituan.epassport.base.login.chooseaccount.EPassportChoseAccountFragment;
import com.meituan.epassport.base.login.model.AccountInfoNew;
import com.meituan.epassport.base.login.model.MobileInfoNew;
import com.meituan.epassport.base.network.errorhandling.ServerException;
import com.meituan.epassport.base.network.model.MobileSwitchResponse;
import com.meituan.epassport.base.network.model.TokenBaseModel;
import com.sankuai.saas.biz.common.bridge.MRNPromise;
import com.sankuai.saas.common.util.log.CodeLogger;

import java.util.HashMap;

public class EPassportLoginAdapter extends AbsEPassportAdapter implements IEPassportLoginView {

    private EPassportLoginPresenter presenter;

    public EPassportLoginAdapter(Activity activity, MRNPromise promise) {
        super(activity, promise);
        presenter = new EPassportLoginPresenter(this);
    }

    @Override
    public void destroy() {
        presenter.onDestroy();
    }

    @Override
    public void hideLoading() {
        setLoading(true);
    }

    @Override
    public void showLoading() {
        setLoading(false);
    }

    @Override
    public void onAccountError(Throwable throwable) {

    }

    @Override
    public FragmentActivity getFragmentActivity() {
        return (FragmentActivity) activity;
    }

    @Override
    public void onAccountInfo(AccountInfoNew accountInfoNew, String s) {
        // Resolves with the string "0"; the account info and the string argument are not passed
        // on.
        onSuccess(String.valueOf(0));
    }

    /**
     * 密码登录
     *
     * @param pwd 密码
     */
    public void loginByPassword(String account, String pwd) {
        presenter.loginWithAccount(account, pwd, false);
    }

    @Override
    public void onLoginStart2() {
        // Resolves with null as soon as the presenter reports the start.
        promise.resolve(null);
    }

    @Override
    public void onTokenReceived(TokenBaseModel tokenBaseModel) {
        String at = tokenBaseModel.getAccessToken().getAccessToken();
        String token = EPassportSdkManager.getToken();

        HashMap<String, Object> map = new HashMap<>();
        map.put("login", tokenBaseModel.getBizAcct().getLogin());
        // Only "null" or "not null" is logged for each token, never the token value itself.
        map.put("access_etoken", TextUtils.isEmpty(at) ? "null" : "not null");
        map.put("sdk_etoken", TextUtils.isEmpty(token) ? "null" : "not null");

        CodeLogger.reportEventAsync("epassport", "login", "success", map);

        // Resolved directly on the promise, so unlike onSuccess this does not call destroy.
        promise.resolve(JSON.toJSONString(tokenBaseModel));
    }

    @Override
    public void onLoginError(Throwable throwable) {
        if (handleVerifyCodeError(throwable)) return;

        onError(throwable);
    }

    @Override
    public void onMessageShown(String message) {
        // Only a null message gets the fallback text; an empty message is passed on as it is.
        onFailure(
                String.valueOf(5),
                message == null ? "未找到绑定的账号, 请检查输入是否有误" : message);
    }

    @Override
    public void onSwitchError(Throwable throwable) {

    }

    @Override
    public void onMobileSwitchInfo(
            MobileInfoNew mobileInfoNew,
            MobileSwitchResponse mobileSwitchResponse,
            String s,
            String cookie) {
        // The chooser is shown on the activity's support fragment manager, and both callbacks
        // return true after handling the result.
        EPassportChoseAccountFragment.showAccountChooser(
                getFragmentActivity().getSupportFragmentManager(),
                null,
                mobileInfoNew,
                mobileSwitchResponse,
                s,
                cookie,
                new EPassportChoseAccountLoginCallBack() {

                    @Override
                    public boolean onSuccess(TokenBaseModel tokenBaseModel) {
                        // When there is no activity, neither the dismissal nor the token handling
                        // happens, but true is still returned.
                        if (getFragmentActivity() != null) {
                            dismissChooseAccount();

                            EPassportLoginAdapter.this.onTokenReceived(tokenBaseModel);
                        }
                        return true;
                    }

                    @Override
                    public boolean onFailure(Throwable throwable) {
                        dismissChooseAccount();

                        // Goes through the base onError, which rejects and destroys the presenter.
                        EPassportLoginAdapter.this.onError(throwable);
                        return true;
                    }
                });
    }

    private void dismissChooseAccount() {
        FragmentManager supportFragmentManager = getFragmentActivity().getSupportFragmentManager();
        // Runs pending transactions first so that a chooser still being added can be found by its
        // tag, which is the fragment class's simple name.
        supportFragmentManager.executePendingTransactions();

        EPassportChoseAccountFragment choseAccountFragment =
                (EPassportChoseAccountFragment)
                        supportFragmentManager.findFragmentByTag(EPassportChoseAccountFragment.class.getSimpleName());
        if (choseAccountFragment != null) {
            // Allows state loss so the removal commits even after the activity has saved its
            // state.
            supportFragmentManager.beginTransaction().remove(choseAccountFragment).commitAllowingStateLoss();
        }
    }

    /**
     * 验证码登录
     *
     * @param code 校验码
     */
    public void loginBySmsCode(String mobile, String code) {
        presenter.loginByMobileCaptchaLegacy(86, mobile, code);
    }

    /**
     * 获取登录验证码
     */
    public void sendLoginSmsCode(String mobile) {
        presenter.sendSmsCode(86, mobile);
    }

    @Override
    public void onVerificationSent() {

    }

    @Override
    public void onMobileError(Throwable throwable) {
        // Verification-code errors are toasted and code 1046 errors are dropped; only other errors
        // reject the promise.
        if (handleVerifyCodeError(throwable)) return;

        if (isUnverifiedAccount(throwable)) return;

        onError(throwable);
    }

    private boolean isUnverifiedAccount(Throwable throwable) {
        if (throwable instanceof ServerException) {
            ServerException e = (ServerException) throwable;
            return e.code == 1046;
        }
        return false;
    }

    @Override
    public void onLoginEnd() {

    }
}
