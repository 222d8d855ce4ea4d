/*
 * Request body identifying the store, tenant and entity that print info is requested for; the
 * six-argument constructor sets every field.
 */
package com.sankuai.saas.biz.order.model;

import androidx.annotation.Keep;

@Keep
public class PrintInfoBody {
    public String storeId;
    public String tenantId;
    public String offlineStoreId;
    public String entityId;
    public String entityType;
    public String wmPoiId;

    /**
     * All six arguments are Strings, so swapping two still compiles; callers must keep this exact
     * order.
     */
    public PrintInfoBody(String storeId, String tenantId, String offlineStoreId, String entityId, String entityType, String wmPoiId) {
        this.storeId = storeId;
        this.tenantId = tenantId;
        this.offlineStoreId = offlineStoreId;
        this.entityId = entityId;
        this.entityType = entityType;
        this.wmPoiId = wmPoiId;
    }
}
