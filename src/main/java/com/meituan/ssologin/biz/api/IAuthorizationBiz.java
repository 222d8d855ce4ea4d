/*
 * Contract for obtaining an ssoId through authorization requests. Each method takes a
 * TgcLoginRequest and returns an Observable of TgcLoginResponse.
 */
package com.meituan.ssologin.biz.api;

import com.meituan.ssologin.entity.request.TgcLoginRequest;
import com.meituan.ssologin.entity.response.TgcLoginResponse;

import io.reactivex.Observable;

public interface IAuthorizationBiz {

    /**
     * 授权接口：获取 ssoId
     */
    Observable<TgcLoginResponse> getSsoId2(TgcLoginRequest tgcLoginRequest);

    /**
     * Same exchange as getSsoId2, but it also sends an approval reason and the device's name and
     * category.
     */
    Observable<TgcLoginResponse> getSsoIdWithParams(TgcLoginRequest tgcLoginRequest, String approvalReason, String deviceName, String deviceCategory);

    /**
     * 授权接口：确认授权
     */
    Observable<TgcLoginResponse> getSsoIdAuth2(TgcLoginRequest tgcLoginRequest);

}
