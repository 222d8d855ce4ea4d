/*
 * Acknowledgement body for an order push, carrying the order, push type and tenant.
 */
package com.sankuai.saas.biz.order.model;

import androidx.annotation.Keep;

@Keep
public class PushAckBody {
    public String orderId;
    public String type;
    public String tenantId;

    /**
     * Takes type before orderId, unlike the field order, so callers must pass type first.
     */
    public PushAckBody(String type, String orderId, String tenantId) {
        this.type = type;
        this.orderId = orderId;
        this.tenantId = tenantId;
    }
}
