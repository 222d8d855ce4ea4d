/*
 * Reply of queryCUserInfo, listing CUserInfoResp profiles.
 */
package com.sankuai.saas.store.biz.daxiang.api.v2;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class CUsersInfoResp {
    public List<CUserInfoResp> channelUsers;
}
