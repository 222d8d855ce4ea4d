/*
 * Profile entry in the queryCUserInfo reply; here xmUid is a long, while CUserInfoReq holds it as
 * a string.
 */
package com.sankuai.saas.store.biz.daxiang.api.v2;

import androidx.annotation.Keep;

@Keep
public class CUserInfoResp {

    // 大象uid
    public long xmUid;
    // 用户名
    public String userName;
    // 用户头像
    public String userAvatar;
    // 外部渠道标识
    public int imChannel;
}
