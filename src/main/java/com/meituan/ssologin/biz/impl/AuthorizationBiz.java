package com.meituan.ssologin.biz.impl;

import com.meituan.ssologin.biz.api.BaseBiz;
import com.meituan.ssologin.biz.api.IAuthorizationBiz;
import com.meituan.ssologin.entity.request.AuthH5ApproveRequest;
import com.meituan.ssologin.entity.request.TgcLoginRequest;
import com.meituan.ssologin.entity.response.AuthH5ApproveResponse;
import com.meituan.ssologin.entity.response.TgcLoginResponse;

import io.reactivex.Observable;

/**
 * 授权相关的 API 接口
 */
public class AuthorizationBiz extends BaseBiz implements IAuthorizationBiz {
    /**
     * h5 授权登录使用 ssoId 换票
     * @param tgcLoginRequest 登陆信息
     */
    @Override
    public Observable<TgcLoginResponse> getSsoId2(TgcLoginRequest tgcLoginRequest) {
        // Empty strings stand in for the approval reason and device details, so plain exchange and
        // application share one service call.
        return getLoginService().getSsoId(tgcLoginRequest, "", "", "");
    }

    /**
     * 申请授权换票
     * @param approvalReason 申请理由
     * @param deviceName 设备名称
     * @param deviceCategory 设备描述
     */
    @Override
    public Observable getSsoIdWithParams(final TgcLoginRequest tgcLoginRequest, String approvalReason, String deviceName, String deviceCategory) {
        // Same service call as getSsoId2, but with the caller's reason and device details.
        return getLoginService().getSsoId(tgcLoginRequest, approvalReason, deviceName, deviceCategory);
    }

    /**
     * 授权用户接口
     * @param tgcLoginRequest 授权接口
     */
    @Override
    public Observable<TgcLoginResponse> getSsoIdAuth2(final TgcLoginRequest tgcLoginRequest) {
        // Confirms the authorization through a separate service method. The request is passed
        // through.
        return getLoginService().getSsoIdAuth(tgcLoginRequest);
    }

    /**
     * 授权用户接口
     * @param authH5ApproveRequest 授权要求
     * @param approvalReason 申请理由
     * @param deviceName 设备名称
     * @param deviceCategory 设备描述
     */
    public Observable<AuthH5ApproveResponse> getAuthH5Approve(final AuthH5ApproveRequest authH5ApproveRequest, String approvalReason, String deviceName, String deviceCategory) {
        // Not declared in IAuthorizationBiz, so callers need the concrete AuthorizationBiz type to
        // reach it.
        return getLoginService().getAuthApprove(authH5ApproveRequest, approvalReason, deviceName, deviceCategory);
    }
}
