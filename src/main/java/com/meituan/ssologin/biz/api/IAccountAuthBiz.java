/*
 * Contract for password authentication of an account, returning the login result as an RxJava
 * Observable for the caller to subscribe to.
 */
package com.meituan.ssologin.biz.api;

import com.meituan.ssologin.entity.RiskRuleLoginContext;
import com.meituan.ssologin.entity.response.LoginResponse;

import io.reactivex.Observable;

public interface IAccountAuthBiz {

    Observable<LoginResponse> authenticatePassword(String account, String randomStr2, RiskRuleLoginContext riskRule);
}
