/*
 * Provides CodeLog's extra log fields: the version code as app id, the SaContext uuid as union id,
 * and a JSON object holding a map id, the app version and the serial number.
 */
package com.sankuai.saas.foundation.log.internal;

import com.dianping.codelog.IExtraLogInfo;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.common.util.log.SaLogger;

import org.json.JSONObject;

public class CodeLogConfigImpl implements IExtraLogInfo {

    @Override
    public String getAppId() {
        return String.valueOf(SaContext.getVersionCode());
    }

    @Override
    public String getUnionId() {
        return SaContext.getUuidAndReportIfEmpty();
    }

    @Override
    public JSONObject getOptionalData() {
        JSONObject data = new JSONObject();
        try {
            // mapId is always sent as an empty string.
            data.put("mapId", "");
            data.put("appVersion", SaContext.getEffectiveVersionName());
            data.put("dpid", SaContext.getSerialNumber());
        } catch (Exception e) {
            SaLogger.debugWithThrowable("Log", "get option data fail for codelog", e);
        }
        return data;
    }

}
