/*
 * Password authentication through the login host. It wraps the account, the randomStr2 value and
 * the risk context into a PwdAuthRequest and returns the service's Observable unchanged.
 */
package com.meituan.ssologin.biz.impl;

import com.meituan.ssologin.biz.api.BaseBiz;
import com.meituan.ssologin.biz.api.IAccountAuthBiz;
import com.meituan.ssologin.entity.RiskRuleLoginContext;
import com.meituan.ssologin.entity.request.PwdAuthRequest;
import com.meituan.ssologin.entity.response.LoginResponse;

import io.reactivex.Observable;

public class AccountAuthBiz extends BaseBiz implements IAccountAuthBiz {

    @Override
    public Observable<LoginResponse> authenticatePassword(String account, String randomStr2, RiskRuleLoginContext riskRuleLoginContext) {
        // A new request object is built on each call; nothing is kept between authentications.
        return getLoginService().pwdAuth(new PwdAuthRequest(account, randomStr2, riskRuleLoginContext));
    }
}
