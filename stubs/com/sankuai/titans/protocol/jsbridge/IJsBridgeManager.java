// Stand-in for the web container's bridge manager: asks the bridge access server which pages may call the bridges.
package com.sankuai.titans.protocol.jsbridge;

import com.dianping.titans.js.jshandler.BaseJsHandler;

import java.util.List;

public interface IJsBridgeManager {

    void requestBridgeAccess(BaseJsHandler bridge, String accessKey, IBridgeAccessCallback callback);

    interface IBridgeAccessCallback {

        /** The pages granted access. */
        void onSuccess(List<String> urls);

        void onFail();
    }
}
