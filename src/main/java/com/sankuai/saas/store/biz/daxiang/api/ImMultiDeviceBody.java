/*
 * JSON request body shared by the two multi-device calls in Api.
 */
package com.sankuai.saas.store.biz.daxiang.api;

import androidx.annotation.Keep;

@Keep
public class ImMultiDeviceBody {
    public String storeId;

    public String entityType;

    public boolean multiDeviceAccount;
}
