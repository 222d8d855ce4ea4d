/*
 * Account selection on the login host. listAccount2 fetches the candidate accounts, and
 * selectAccountLogin logs in with the chosen one. Both forward their request objects unchanged and
 * return the service Observable.
 */
package com.meituan.ssologin.biz.impl;

import com.meituan.ssologin.biz.api.BaseBiz;
import com.meituan.ssologin.biz.api.ISelectAccountBiz;
import com.meituan.ssologin.entity.request.MobileAccountListReq;
import com.meituan.ssologin.entity.request.NativeSelectMobileAccountLoginReq;
import com.meituan.ssologin.entity.response.LoginResponse;
import com.meituan.ssologin.entity.response.SelectAccountListResponse;

import io.reactivex.Observable;

public class SelectAccountBiz extends BaseBiz implements ISelectAccountBiz {
    @Override
    public Observable<SelectAccountListResponse> listAccount2(MobileAccountListReq accountListReq) {
        // The interface method listAccount2 maps onto the service's listAccount.
        return getLoginService().listAccount(accountListReq);
    }

    @Override
    public Observable<LoginResponse> selectAccountLogin(NativeSelectMobileAccountLoginReq selectMobileAccountLoginReq) {
        return getLoginService().selectAccountLogin(selectMobileAccountLoginReq);
    }
}
