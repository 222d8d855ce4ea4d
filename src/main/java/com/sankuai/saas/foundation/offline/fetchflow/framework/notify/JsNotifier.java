/*
 * Sends a fetch result to JavaScript over two channels in turn. The first is a KNBService publish
 * whose payload names the event in "action"; the second is an MSI event published under the event
 * name itself. notifyDataReceived adds the code to both payloads, and notifyDataUpdate leaves it
 * out.
 */
package com.sankuai.saas.foundation.offline.fetchflow.framework.notify;

import com.google.gson.JsonObject;
import com.meituan.msi.MSI;
import com.sankuai.saas.foundation.knb.KNBService;
import com.sankuai.saas.foundation.offline.fetchflow.framework.util.FetchFlowLogger;
import com.sankuai.saas.framework.BundlePlatform;

/**
 * js通信类
 */
public class JsNotifier {

    private static final String TAG = "JsNotifier";

    /**
     * 发送数据接收通知（含 code）
     */
    public void notifyDataReceived(String eventName, int code, String data) {
        FetchFlowLogger.reportNormal(TAG, "Notifying data Received for event: " + eventName);

        JsonObject dataToKnb = new JsonObject();
        dataToKnb.addProperty("action", eventName);
        // data is added as a string property, so JSON content reaches listeners as text that they
        // must parse again.
        dataToKnb.addProperty("data", data);
        dataToKnb.addProperty("code", code);

        KNBService service = BundlePlatform.getService(KNBService.class);
        service.publish(dataToKnb);

        JsonObject dataToMsi = new JsonObject();
        dataToMsi.addProperty("data", data);
        dataToMsi.addProperty("code", code);

        // MSI gets the event name as its own argument, so its payload carries no action field.
        MSI.publishEvent(eventName, "offline", dataToMsi);
    }

    /**
     * 发送数据更新通知
     */
    public void notifyDataUpdate(String eventName, String data) {
        FetchFlowLogger.reportNormal(TAG, "Notifying data update for event: " + eventName);

        JsonObject dataToKnb = new JsonObject();
        dataToKnb.addProperty("action", eventName);
        dataToKnb.addProperty("data", data);

        KNBService service = BundlePlatform.getService(KNBService.class);
        service.publish(dataToKnb);

        JsonObject dataToMsi = new JsonObject();
        dataToMsi.addProperty("data", data);

        MSI.publishEvent(eventName, "offline", dataToMsi);
    }
}
