/*
 * Reply of getImAccount, and base class of IMAccountWithPoiPubInfoResp.
 */
package com.sankuai.saas.store.biz.daxiang.api.v2;

import androidx.annotation.Keep;

@Keep
public class IMAccountResp {

    public String account;

    public String xmToken;
}
