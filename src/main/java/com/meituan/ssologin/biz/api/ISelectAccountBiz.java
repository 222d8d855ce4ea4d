/*
 * Contract for a two-step account choice. The first call lists the candidate accounts for the
 * request, and the second logs in with the one the user picks. Both return Observables.
 */
package com.meituan.ssologin.biz.api;

import com.meituan.ssologin.entity.request.MobileAccountListReq;
import com.meituan.ssologin.entity.request.NativeSelectMobileAccountLoginReq;
import com.meituan.ssologin.entity.response.LoginResponse;
import com.meituan.ssologin.entity.response.SelectAccountListResponse;

import io.reactivex.Observable;

public interface ISelectAccountBiz {

    /**
     * 列出账号列表
     *
     * @param accountListReq 请求
     * @return 账号列表
     */
    Observable<SelectAccountListResponse> listAccount2(MobileAccountListReq accountListReq);

    /**
     * 选择手机号账号登录
     *
     * @param selectMobileAccountLoginReq 选择手机号账号登录请求
     * @return 登录身份凭证
     */
    Observable<LoginResponse> selectAccountLogin(NativeSelectMobileAccountLoginReq selectMobileAccountLoginReq);
}
