/*
 * Turns an IM message's JSON content into an order summary. It reads the top-level type and the
 * nested "data" object, formats the amount as yuan with two decimals, maps the numeric status to
 * text, and resolves the message's channel to a business channel id. Any failure gives null
 * instead of an exception.
 */
package com.sankuai.saas.store.biz.daxiang.model;

import androidx.annotation.Keep;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sankuai.saas.common.util.log.SaLogger;
import com.sankuai.saas.store.biz.daxiang.Channel;
import com.sankuai.saas.store.biz.daxiang.Utils;
import com.sankuai.xm.im.message.bean.GeneralMessage;

import java.io.Serializable;

@Keep
public class OrderMessage implements Serializable {

    public int type;//订单入口类型
    public String orderAmount;//订单金额
    public String orderId;//订单id
    public long orderTimeStamp;//下单时间
    public String status;//订单状态
    public String bizChannel;//业务channel

    /**
     * Returns null for a null message, for unparseable content, or when "data" is missing:
     * getJSONObject then returns null, and the next access to data throws inside the try.
     */
    public static OrderMessage convertOrderMessage(GeneralMessage message) {
        if (message == null) {
            return null;
        }
        try {
            JSONObject itemObj = (JSONObject) JSON.parse(message.getContent());
            OrderMessage orderMessage = new OrderMessage();
            JSONObject data = itemObj.getJSONObject("data");
            orderMessage.type = itemObj.getIntValue("type");
            orderMessage.orderAmount = parseOrderAmount(data);
            // The order id is read from "order_view_id", not from a key named orderId.
            orderMessage.orderId = data.getString("order_view_id");
            orderMessage.orderTimeStamp = data.getLongValue("order_time");
            // The integer status (0 when absent) is turned into display text by
            // Utils.getOrderStatusText.
            orderMessage.status = Utils.getOrderStatusText(data.getIntValue("status"));
            // When the message's channel matches no known Channel, bizChannel stays null and the
            // message is still returned.
            Channel channel = Channel.findChannel(message.getChannel());
            if (channel != null) {
                orderMessage.bizChannel = channel.getBizChannelId();
            }
            return orderMessage;
        } catch (Exception e) {
            SaLogger.errorWithThrowable("OrderMessage", "convertOrderMessage exception", e);
            return null;
        }
    }

    /**
     * For example, "12.5" becomes "¥12.50". A null or non-numeric total makes parseDouble throw;
     * that case is logged and the raw total is returned unchanged, null included.
     */
    static String parseOrderAmount(JSONObject data) {
        String total = data.getString("total");
        String amount;
        try {
            double totalF = Double.parseDouble(total);
            amount = String.format("¥%.2f", totalF);
        } catch (Exception e) {
            SaLogger.errorWithThrowable("OrderMessage", "parseOrderAmount exception", e);
            amount = total;
        }
        return amount;
    }
}
