/*
 * Contract the order bundle registers with the platform: start and stop order polling, acknowledge
 * order and print pushes, and printOrder overloads that return a byte array for an order's full
 * info.
 */
package com.sankuai.saas.biz.order;

import com.alibaba.fastjson.JSONObject;
import com.sankuai.saas.biz.order.legacyprint.model.PrintSceneConfig;

public interface OrderService {
    void startOrderPolling(boolean allAccount, boolean robust);

    void stopOrderPolling();

    void orderPushAck(JSONObject orderPush);

    void printPushAck(JSONObject printPush);

    void printPushAck(String printTask);

    byte[] printOrder(String orderFullInfo);

    byte[] printOrder(String orderFullInfo, PrintSceneConfig printSceneConfig);
}
