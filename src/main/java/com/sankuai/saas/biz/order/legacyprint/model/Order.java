package com.sankuai.saas.biz.order.legacyprint.model;

import androidx.annotation.Keep;

import java.io.Serializable;

/**
 * Gson maps by field name, so names must match the incoming JSON keys exactly, including the
 * spellings of fulfillMentMsg and transferOderNo. Keep stops shrinking from renaming them.
 */
@Keep
public class Order implements Serializable {
    public boolean booking;//是否是预订单
    public boolean replaced;//是否有替换商品
    public String expectDeliveryTime;//送达时间/预约取餐时间/预约使用时间
    public String orderTime;//下单时间
    public String orderSerialNo;//订单号
    public String fulfillMentMsg;//配送信息
    public String selfFetchCode;//自提码
    public String channelLogoUrl;//渠道logo
    public String invoiceTitle;//发票抬头
    public String invoiceAmount;//发票金额
    public String invoiceTaxNo;//发票税号
    public String invoicingUrl;//开票地址
    public String storeName;//门店名称
    public boolean transferOrder; // 是否转单
    public String transferOderNo; // 转单交易单
    public int printTimes; // 打印次数
    public String viewOrderId; // 展示给顾客的订单号
    public String cancelReason;//取消原因
    /**
     * 用户信息是否有变更
     */
    public boolean hasUserInfoChanged;
    //售后退款退货后重新打印的标识
    public boolean reprintAfterRefund;

    public String orderPlatform;//订单平台编码
}
