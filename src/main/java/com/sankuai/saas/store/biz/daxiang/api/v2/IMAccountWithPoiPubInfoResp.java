/*
 * Reply of getImAccountWithPoiInfo: the inherited account and token plus a store channel list.
 */
package com.sankuai.saas.store.biz.daxiang.api.v2;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class IMAccountWithPoiPubInfoResp extends IMAccountResp {

    public List<IMChannelPoiPubInfo> poiPubList;

}
