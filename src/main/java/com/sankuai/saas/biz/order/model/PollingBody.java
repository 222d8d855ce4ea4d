/*
 * Request body naming the store and tenant an order poll is for, both set in the constructor.
 */
package com.sankuai.saas.biz.order.model;

import androidx.annotation.Keep;

@Keep
public class PollingBody {
    public String poiId;
    public String tenantId;

    public PollingBody(String poiId, String tenantId) {
        this.poiId = poiId;
        this.tenantId = tenantId;
    }
}
