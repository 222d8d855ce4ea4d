/*
 * Plain data holder for one store's identifiers, name, address, tenant and entity details; @Keep
 * stops code shrinking from removing or renaming it.
 */
package com.sankuai.saas.biz.account.trantor.model;

import android.support.annotation.Keep;

@Keep
public class Store {

    public String payMerchantId;

    public String poiName;

    public String poiId;

    public String wmPoiId;

    public String outPoiId;

    public String poiAddress;

    public String tenantId;

    public int entityType;

    public String entityId;

    public Object poiStatus;

}
