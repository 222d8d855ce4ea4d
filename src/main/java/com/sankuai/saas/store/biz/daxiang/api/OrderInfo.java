/*
 * Order fields from fetchOrderInfo; the paid amount is kept as a string, not a number.
 */
package com.sankuai.saas.store.biz.daxiang.api;

import androidx.annotation.Keep;

@Keep
public class OrderInfo {

    public long createTime;

    public String actualPayAmt;

    public String channelOrderId;

    public String channelId;

    public String orderStatusDesc;
}
