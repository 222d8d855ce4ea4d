/*
 * One lookup entry for queryCUserInfo, pairing an id with its channel.
 */
package com.sankuai.saas.store.biz.daxiang.api.v2;

import androidx.annotation.Keep;

@Keep
public class CUserInfoReq {

    // 大象uid
    public String xmUid;
    // 外部渠道标识
    public int imChannel;

}
