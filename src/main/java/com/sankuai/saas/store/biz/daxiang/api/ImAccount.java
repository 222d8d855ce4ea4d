/*
 * Reply of getWmPoiXmAccount, holding a store id and name plus an account and token.
 */
package com.sankuai.saas.store.biz.daxiang.api;

import androidx.annotation.Keep;

@Keep
public class ImAccount {
    public String wmPoiId;

    public String wmPoiName;

    public String account;

    public String xmToken;

}
