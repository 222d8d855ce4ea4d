/*
 * Serves empower.getStoreInfo by returning the logged-in account's store info as a JSON string. A
 * logged-out session gets the error message "not login", and a null store info is returned as
 * "{}". Any exception from the service lookup or its calls is returned as its message.
 */
package com.sankuai.saas.extension.knb.jshandler;

import com.alibaba.fastjson.JSON;
import com.dianping.titans.js.jshandler.BaseJsHandler;
import com.sankuai.saas.biz.account.trantor.TrantorAccountService;
import com.sankuai.saas.foundation.account.AccountService;
import com.sankuai.saas.foundation.knb.annotation.JsHandler;
import com.sankuai.saas.framework.BundlePlatform;

@JsHandler(name = "empower.getStoreInfo", signature = "iFmwQTwP2NCUNxFcX5/sGDHUfR69vlaZmj9O9Z2zNsNWVMgxrzALfj2l0YBY5QdT7orm0EeafBkwX3Le2d7cDA==")
public class GetStoreInfoJsHandler extends BaseJsHandler {

    @Override
    public void exec() {
        try {
            AccountService accountService = BundlePlatform.getService(TrantorAccountService.class);
            if (!accountService.isLogin()) {
                jsCallbackErrorMsg("not login");
                return;
            }
            JSON storeInfo = accountService.getStoreInfo();
            jsCallback(storeInfo == null ? "{}" : storeInfo.toJSONString());
        } catch (Exception e) {
            jsCallbackErrorMsg(e.getMessage());
        }
    }

}
