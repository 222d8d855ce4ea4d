/*
 * Contract for resetting a password from a ResetPasswordRequest, answered with an Observable of
 * the generic IamBaseResponse.
 */
package com.meituan.ssologin.biz.api;

import com.meituan.ssologin.entity.request.ResetPasswordRequest;
import com.meituan.ssologin.entity.response.IamBaseResponse;

import io.reactivex.Observable;

public interface IResetPasswordBiz {

    Observable<IamBaseResponse> resetPassword(ResetPasswordRequest resetPasswordRequest);
}
