/*
 * Groups the picked goods by booth in skus, next to overall quantity and weight kept as text.
 */
package com.sankuai.saas.biz.order.legacyprint.model;

import androidx.annotation.Keep;

import java.io.Serializable;
import java.util.List;

@Keep
public class Goods implements Serializable {
    public String totalQuantity;
    public String totalWeight;
    // skuList（decode）
    public List<PickSku> skus;
}
