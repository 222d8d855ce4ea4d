/*
 * One channel's service-account entry for a store; it is the value type in IMChannelPoiPubInfo's
 * channel map.
 */
package com.sankuai.saas.store.biz.daxiang.api.v2;

import androidx.annotation.Keep;

@Keep
public class IMChannelPubInfo {

    // 渠道服务号ID
    public long pubId;

    // 外部渠道标识
    public int imChannel;

    // 渠道空间的门店ID
    public String outerPoiId;

    // 渠道空间的门店名
    public String outerPoiName;

    // 渠道门店头像
    public String outerPoiAvatar;

}
