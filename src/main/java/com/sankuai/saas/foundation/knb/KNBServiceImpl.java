/*
 * Publishes Gson events to the KNB JavaScript bridge.
 */
package com.sankuai.saas.foundation.knb;

import com.dianping.titans.js.JsHandlerFactory;
import com.google.gson.JsonObject;
import com.sankuai.saas.common.util.parser.JsonParser;
import com.sankuai.saas.framework.annotation.Service;
import com.sankuai.saas.framework.service.ABundleService;

import org.json.JSONObject;

@Service(service = KNBService.class)
public final class KNBServiceImpl extends ABundleService implements KNBService {

    @Override // com.sankuai.saas.foundation.knb.KNBService
    public boolean publish(JsonObject event) {
        JSONObject jsonObject;
        // The Gson object is serialised to text and re-parsed as an org.json JSONObject, the type
        // JsHandlerFactory.publish takes. The method returns false for null, for an empty object
        // such as {} (size 0), or when parsing returns null.
        if (event == null || event.size() == 0 || (jsonObject = JsonParser.parseOrgJsonObject(event.toString())) == null) {
            return false;
        }
        JsHandlerFactory.publish(jsonObject);
        return true;
    }
}
