// Stand-in for the web container's bridge manager, a bridge access server: there is no such server here, so every request fails.
package com.sankuai.titans.protocol.jsbridge;

import com.dianping.titans.js.jshandler.BaseJsHandler;

public class BridgeAccessManager implements IJsBridgeManager {

    @Override
    public void requestBridgeAccess(BaseJsHandler bridge, String accessKey, IBridgeAccessCallback callback) {
        if (callback != null) {
            callback.onFail();
        }
    }
}
