/*
 * Password reset through the IAM host. The prepared ResetPasswordRequest is forwarded unchanged,
 * and the IAM service's Observable of IamBaseResponse is returned to the caller.
 */
package com.meituan.ssologin.biz.impl;

import com.meituan.ssologin.biz.api.BaseBiz;
import com.meituan.ssologin.biz.api.IResetPasswordBiz;
import com.meituan.ssologin.entity.request.ResetPasswordRequest;
import com.meituan.ssologin.entity.response.IamBaseResponse;

import io.reactivex.Observable;

public class ResetPasswordBiz extends BaseBiz implements IResetPasswordBiz {
    @Override
    public Observable<IamBaseResponse> resetPassword(ResetPasswordRequest resetPasswordRequest) {
        return getIamService().resetPassword(resetPasswordRequest);
    }
}
