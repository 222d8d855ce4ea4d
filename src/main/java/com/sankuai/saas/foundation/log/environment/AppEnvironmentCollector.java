/*
 * Reports app identity. The dynamic part is rebuilt per message and carries uuid and push token;
 * the static part carries the version code, the channel as flavor and whether the build is beta.
 */
package com.sankuai.saas.foundation.log.environment;

import com.alibaba.fastjson.JSONObject;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.foundation.log.Message;
import com.sankuai.saas.foundation.push.PushService;
import com.sankuai.saas.framework.BundlePlatform;

public class AppEnvironmentCollector implements EnvironmentCollector {

    @Override
    public JSONObject collectDynamic(Message msg) {
        // Called on every message, so the uuid reflects its value at the time of that message.
        String uuid = SaContext.getUuidAndReportIfEmpty();

        String pushToken = BundlePlatform.getService(PushService.class).getPushToken();

        JSONObject appJO = new JSONObject();
        appJO.put("uuid", uuid);
        appJO.put("pushToken", pushToken);
        return appJO;
    }

    @Override
    public JSONObject collectStatic() {
        JSONObject appJO = new JSONObject();
        appJO.put("version", SaContext.getEffectiveVersionCode());
        appJO.put("flavor", SaContext.getAppChannel());
        appJO.put("debug", SaContext.isBeta());
        return appJO;
    }
}
