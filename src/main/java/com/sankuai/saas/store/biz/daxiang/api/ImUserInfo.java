/*
 * JSON request body for fetchOrderInfo, naming the user and the store.
 */
package com.sankuai.saas.store.biz.daxiang.api;

import androidx.annotation.Keep;

@Keep
public class ImUserInfo {

    // 用户id
    public String userId;

    // 门店信息
    public String poiId;
}
