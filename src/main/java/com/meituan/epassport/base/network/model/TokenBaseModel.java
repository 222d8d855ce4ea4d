/*
 * Extends DataBaseModel with an AccessToken, a NeedChangeModel and an AccountInfo, each behind a
 * plain getter and setter and null until set. It is the model passed to the login, sign-up and
 * related-account hooks, and the base of MobileSwitchResponse and NormalResponse.
 */
package com.meituan.epassport.base.network.model;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public class TokenBaseModel extends DataBaseModel implements Serializable {

    private AccessToken accessToken;

    private NeedChangeModel needChange;

    private AccountInfo bizAcct;

    public AccessToken getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public NeedChangeModel getNeedChange() {
        return needChange;
    }

    public void setNeedChange(NeedChangeModel needChange) {
        this.needChange = needChange;
    }

    public AccountInfo getBizAcct() {
        return bizAcct;
    }

    public void setBizAcct(AccountInfo bizAcct) {
        this.bizAcct = bizAcct;
    }
}
