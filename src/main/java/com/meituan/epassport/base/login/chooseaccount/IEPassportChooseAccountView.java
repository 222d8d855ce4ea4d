/*
 * Callbacks that the choose-account presenter calls on its screen: login success or failure,
 * showing the account list, and the results of the WeChat and nation binding requests.
 */
package com.meituan.epassport.base.login.chooseaccount;

import com.meituan.epassport.base.network.model.NeedAcctSwitch;
import com.meituan.epassport.base.network.model.TokenBaseModel;
import com.meituan.epassport.base.ui.IView;

import java.util.List;

public interface IEPassportChooseAccountView extends IView{

    void onLoginSuccess(TokenBaseModel loginInfo);

    void showAccountList(List<NeedAcctSwitch> accountList);

    void showLoginError(Throwable e);

    void onWxBindSuccess();

    void onWxBindError(Throwable throwable);

    void onNationBindSuccess();

    void onNationBindError(Throwable throwable);

}
