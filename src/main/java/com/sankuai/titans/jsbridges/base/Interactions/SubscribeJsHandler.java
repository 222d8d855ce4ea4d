/*
 * Subscribes the calling page to a broadcast action. subscribe reads the action from the JSON
 * arguments and registers it with the context's subscribe center under this host, passing this
 * handler along, then replies to the page.
 */
package com.sankuai.titans.jsbridges.base.Interactions;

import com.sankuai.titans.protocol.jsbridge.DeprecatedJsBridge;
import com.sankuai.titans.protocol.jsbridge.RespResult;
import com.sankuai.titans.protocol.webcompat.jshost.AbsJsHost;

/**
 * <pre>
 * api 作用：订阅广播，js在本地页面
 * 接口参数：{
 "action": "refresh_order"  //订阅的广播类型
 }
 * </pre>
 */
@SuppressWarnings("unused")
public class SubscribeJsHandler extends DeprecatedJsBridge {

    @Override
    protected void doExecAsync(Object param) {
        final Void ss = (Void) param;
        subscribe(ss);
    }

    protected void subscribe(Void param) {
        // No arguments means nothing is registered and no reply is sent.
        if (argsJson == null) return;
        String action = argsJson.optString("action");

        final AbsJsHost host = jsHost();
        host.getTitansContext().getSubscribeCenter().subscribe(action, host, this);

        jsCallback(new RespResult.Builder().build());
    }
}
