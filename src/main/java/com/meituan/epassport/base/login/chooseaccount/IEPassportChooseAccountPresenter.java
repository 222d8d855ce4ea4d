/*
 * Contract for the choose-account presenter: three login entry points, one per login type, each
 * taking the phone data and the chosen account's ticket, plus a call that hands the account list
 * to the view.
 */
package com.meituan.epassport.base.login.chooseaccount;

import com.meituan.epassport.base.IBasePresenter;
import com.meituan.epassport.base.login.model.MobileInfoNew;
import com.meituan.epassport.base.network.model.NeedAcctSwitch;

import java.util.List;

public interface IEPassportChooseAccountPresenter extends IBasePresenter {

    void loginDefault(MobileInfoNew mobileInfoNew, String ticket);

    void loginWx(MobileInfoNew mobileInfoNew, String ticket, String wxCode);

    void loginNation(MobileInfoNew mobileInfoNew, String ticket, String nationTicket);

    void setAccountList(List<NeedAcctSwitch> accountList);

}
