/*
 * Contract for choosing an account before login, joined with the captcha result callbacks and
 * IBaseView. It shows hints, errors and messages and loads the account list. It reports the chosen
 * account or phone, the login result and a degrade signal.
 */
package com.meituan.ssologin.view.api;

import com.meituan.ssologin.entity.AuthFactor;
import com.meituan.ssologin.entity.response.LoginResponse;
import com.meituan.ssologin.entity.response.SelectAccountListResponse;
import com.meituan.ssologin.retrofit.IBaseView;

import java.util.List;

public interface ISelectAccountLoginView extends ICaptchaBaseView, IBaseView {

    void showSelectHint(String msg);

    void showAccountSelect();

    void showSelectInfo(String msg);

    void onAccountListLoaded(SelectAccountListResponse response);

    void showSelectError(String msg);

    void onSelectLoginSuccess(LoginResponse response);

    void showSelectMessage(String msg);

    /**
     * Passes the account names together with the auth factors that go with them.
     */
    void onAccountsLoaded(List<String> account, List<AuthFactor> factors);

    void onSelectPhone(String phone);

    void hideSelectLoading();

    void onAccountSelected(String account);

    void onSelectLoginError(int code, String msg);

    void needDegraded();
}
