/*
 * Lets a page broadcast a named action with its data. publish reads action, data and level from
 * the request's JSON arguments and sends an intent limited to this app's package, either through
 * the local broadcast manager or as a system broadcast. It then hands the same action and the full
 * arguments to the shared publish center, and finally answers the page.
 */
package com.sankuai.titans.jsbridges.base.Interactions;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.sankuai.titans.protocol.jsbridge.DeprecatedJsBridge;
import com.sankuai.titans.protocol.jsbridge.RespResult;
import com.sankuai.titans.protocol.utils.PublishCenter;

/**
 * <pre>
 * api 作用：页面发送广播到客户端及本地页面
 * 接口参数：{
 "action": "refresh_order",  //页面唤起的广播类型
 "level": 1,  //表示接收消息的范围，1: 只有本地，其他（或者不设置）=native端也会收到
 "data": {} // 发布的数据，需要自己定制
 }
 * </pre>
 */
@SuppressWarnings("unused")
public class PublishJsHandler extends DeprecatedJsBridge {

    @Override
    protected void doExecAsync(Object param) {
        final Void ss = (Void) param;
        publish(ss);
    }

    protected void publish(Void param) {
        // Without arguments nothing is sent and no callback is made, so the page gets no reply at
        // all.
        if (argsJson == null) return;
        String action = argsJson.optString("action");
        String data = argsJson.optString("data");
        // A missing level reads as 0, which takes the system-broadcast path.
        int level = argsJson.optInt("level", 0);
        final RespResult.Builder builder = new RespResult.Builder();
        try {
            Context context = jsHost().getContext();
            Intent intent = new Intent(action);
            intent.setPackage(context.getPackageName());
            intent.putExtra("data", data);

            // local or native
            if (level == 1) {
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            } else {
                context.sendBroadcast(intent);
            }
            PublishCenter.getInstance().publish(action, argsJson);
        } catch (Exception e) {
            // Any exception in the block, including one from the publish center, marks the reply
            // as failed; otherwise the builder's default status stands.
            builder.setStatus("fail");
        }
        jsCallback(builder.build());
    }
}
