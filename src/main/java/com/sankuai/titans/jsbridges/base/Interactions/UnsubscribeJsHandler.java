/*
 * Cancels a page's subscription to a broadcast action. unsubscribe removes the action from the
 * host's own subscriber registry, then from the context's subscribe center for this host, and then
 * replies to the page.
 */
package com.sankuai.titans.jsbridges.base.Interactions;

import com.sankuai.titans.protocol.jsbridge.DeprecatedJsBridge;
import com.sankuai.titans.protocol.jsbridge.RespResult;
import com.sankuai.titans.protocol.webcompat.jshost.AbsJsHost;

/**
 * <pre>
 * api 作用：订阅广播，取消订阅
 * 接口参数：{
 "action": "refresh_order"  //订阅的广播类型
 }
 * </pre>
 */
@SuppressWarnings("unused")
public class UnsubscribeJsHandler extends DeprecatedJsBridge {

    @Override
    protected void doExecAsync(Object param) {
        final Void ss = (Void) param;
        unsubscribe(ss);
    }

    protected void unsubscribe(Void param) {
        // No arguments means nothing is removed and no reply is sent.
        if (argsJson == null) return;
        String action = argsJson.optString("action");

        jsHost().getSubscriberRegistry().unregister(action);
        final AbsJsHost host = jsHost();
        host.getTitansContext().getSubscribeCenter().unsubscribe(action, host);

        jsCallback(new RespResult.Builder().build());
    }
}
