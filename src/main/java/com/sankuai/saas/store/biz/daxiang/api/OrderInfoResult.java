/*
 * Wrapper for the fetchOrderInfo reply, holding one order, not a list.
 */
package com.sankuai.saas.store.biz.daxiang.api;

import androidx.annotation.Keep;

@Keep
public class OrderInfoResult {

    public OrderInfo latestOrder;

}
