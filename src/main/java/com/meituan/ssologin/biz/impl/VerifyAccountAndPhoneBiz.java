/*
 * Account and phone matching check on the login host. The request object is forwarded unchanged to
 * the service's checkedPhoneAndMis call, and its Observable is returned as is.
 */
package com.meituan.ssologin.biz.impl;

import com.meituan.ssologin.biz.api.BaseBiz;
import com.meituan.ssologin.biz.api.IVerifyAccountAndPhoneBiz;
import com.meituan.ssologin.entity.request.CheckedPhoneAndMisRequest;
import com.meituan.ssologin.entity.response.CheckedPhoneAndMisResponse;

import io.reactivex.Observable;

public class VerifyAccountAndPhoneBiz extends BaseBiz implements IVerifyAccountAndPhoneBiz {
    @Override
    public Observable<CheckedPhoneAndMisResponse> checkedPhoneAndMis(CheckedPhoneAndMisRequest checkedPhoneAndMisRequest) {
        return getLoginService().checkedPhoneAndMis(checkedPhoneAndMisRequest);
    }

}
