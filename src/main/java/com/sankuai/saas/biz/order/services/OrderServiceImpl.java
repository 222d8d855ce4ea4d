/*
 * Exposes the order bundle as a service. Print JSON is turned into printer bytes: one shared Gson
 * instance parses it into LegacyPrintMsg, and PrintTemplate builds the bytes from that. The second
 * printOrder variant lets the caller replace the parsed scene config before the bytes are built.
 * Push acknowledgements and polling start and stop are handed to the OrderManager singleton, and
 * the class keeps no state of its own beyond the parser.
 */
package com.sankuai.saas.biz.order.services;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.sankuai.saas.biz.order.OrderManager;
import com.sankuai.saas.biz.order.OrderService;
import com.sankuai.saas.biz.order.legacyprint.PrintTemplate;
import com.sankuai.saas.biz.order.legacyprint.model.LegacyPrintMsg;
import com.sankuai.saas.biz.order.legacyprint.model.PrintSceneConfig;
import com.sankuai.saas.framework.annotation.Service;
import com.sankuai.saas.framework.service.ABundleService;

@Service(service = OrderService.class)
public class OrderServiceImpl extends ABundleService implements OrderService {
    private static final Gson gson = new Gson();

    @Override
    public byte[] printOrder(String printJson) {
        // Gson returns null for null or empty input, and that null is passed straight to
        // buildPrintData.
        LegacyPrintMsg printMsg = gson.fromJson(printJson, LegacyPrintMsg.class);
        return PrintTemplate.getInstance().buildPrintData(printMsg);
    }

    @Override
    public byte[] printOrder(String printJson, PrintSceneConfig config) {
        LegacyPrintMsg printMsg = gson.fromJson(printJson, LegacyPrintMsg.class);
        //场景中模块传入的场景配置重新覆盖
        if (config != null) {
            printMsg.config = config;
        }
        return PrintTemplate.getInstance().buildPrintData(printMsg);
    }

    @Override
    public void orderPushAck(JSONObject orderJson) {
        OrderManager.getInstance().handleOrderPush(orderJson);
    }

    @Override
    public void printPushAck(JSONObject printJson) {
        OrderManager.getInstance().handlePrintPush(printJson);
    }

    /**
     * This overload passes the raw string to sendPrintPushAck, while the JSONObject overload goes
     * through handlePrintPush.
     */
    @Override
    public void printPushAck(String jsonString) {
        OrderManager.getInstance().sendPrintPushAck(jsonString);
    }

    @Override
    public void startOrderPolling(boolean isHighPriorityTask, boolean isPerformPolling) {
        OrderManager.getInstance().startOrderPolling(isHighPriorityTask, isPerformPolling);
    }

    @Override
    public void stopOrderPolling() {
        OrderManager.getInstance().stopOrderPolling();
    }
}
