/*
 * Reply of getPoiPubInfo, holding the store list without the account fields.
 */
package com.sankuai.saas.store.biz.daxiang.api.v2;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class IMPoiPubInfoResp {

    public List<IMChannelPoiPubInfo> poiPubList;
}
