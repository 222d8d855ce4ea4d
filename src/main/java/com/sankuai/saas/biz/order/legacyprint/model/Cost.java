/*
 * Carries the order's money amounts as text: paid, goods total, discount, delivery and packaging.
 */
package com.sankuai.saas.biz.order.legacyprint.model;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public class Cost implements Serializable {
    public String paidAmount;
    public String goodsTotalAmount;
    public String discountAmount;
    public String deliveryCost;
    public String packagingCost;
}
