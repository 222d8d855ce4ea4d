package com.sankuai.saas.store.biz.daxiang.api.v2;

import androidx.annotation.Keep;

import java.util.Map;

/**
 * 门店渠道信息
 */
@Keep
public class IMChannelPoiPubInfo {

    // poi ID
    public int poiId;

    // poi name
    public String poiName;

    // poi渠道信息：key-渠道id，value-发布服务号信息。
    public Map<String, IMChannelPubInfo> channelPubInfoMap;

}
