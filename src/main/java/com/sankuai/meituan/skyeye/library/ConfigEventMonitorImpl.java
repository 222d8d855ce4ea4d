/*
 * Turns each router configuration event into a flat map and logs it to Babel under the
 * route_config_Event tag. Before SkyeyeCenter is initialized, the map goes to CacheManager
 * instead, and flushCachedReports later replays it to Babel with the same log builder. Any
 * exception while building or sending is swallowed, so a malformed event never reaches the caller.
 */
package com.sankuai.meituan.skyeye.library;

import com.google.gson.Gson;
import com.meituan.android.common.babel.Babel;
import com.meituan.android.common.kitefly.Log;
import com.sankuai.meituan.router.event.ConfigEvent;
import com.sankuai.meituan.router.event.ConfigEventListener;
import com.sankuai.meituan.skyeye.library.core.CacheManager;
import com.sankuai.meituan.skyeye.library.core.SkyeyeCenter;

import java.util.HashMap;
import java.util.Map;

public class ConfigEventMonitorImpl implements ConfigEventListener {
    @Override
    public void onConfigEvent(ConfigEvent configEvent) {
        if (configEvent == null)
            return;

        try {
            Map<String, Object> data = new HashMap<>();
            data.put("originPage", configEvent.originActivity);
            data.put("originUri", configEvent.originUri);
            data.put("srcPage", configEvent.srcActivity);
            data.put("srcUri", configEvent.srcUri);
            // needTransfer is always 1 for these events.
            data.put("needTransfer", 1);
            data.put("targetPage", configEvent.targetActivity);
            data.put("targetUri", configEvent.targetUri);
            // params is sent as a JSON string, not as a nested map.
            data.put("params", new Gson().toJson(configEvent.params));
            data.put("dataFrom", configEvent.dataFrom);

            //打点最终跳转url
            data.put("targetFinalUri", configEvent.targetFinalUri);
            //打点最终跳转activity
            data.put("targetFinalPage", configEvent.targetFinalActivity);

            if (SkyeyeCenter.isInitialized())
                Babel.log(new Log.Builder("路由降级事件监控").reportChannel("met_babel_android").tag("route_config_Event").optional(data).build());
            else
                CacheManager.getInstance().cacheBabelEvent(data);
        } catch (Exception ignore) {
        }
    }
}
