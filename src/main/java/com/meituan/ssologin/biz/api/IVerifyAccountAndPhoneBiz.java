/*
 * Contract for a single check that pairs an account with a phone number, returning an Observable
 * of CheckedPhoneAndMisResponse.
 */
package com.meituan.ssologin.biz.api;

import com.meituan.ssologin.entity.request.CheckedPhoneAndMisRequest;
import com.meituan.ssologin.entity.response.CheckedPhoneAndMisResponse;

import io.reactivex.Observable;

public interface IVerifyAccountAndPhoneBiz {

    /**
     * 1. 账号加掩码 手机号 2. 手机号加掩码 mis
     * 判断远程协助码
     */
    Observable<CheckedPhoneAndMisResponse> checkedPhoneAndMis(CheckedPhoneAndMisRequest checkedPhoneAndMisRequest);
}
