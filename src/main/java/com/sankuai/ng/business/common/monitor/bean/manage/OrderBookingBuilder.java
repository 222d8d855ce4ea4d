/*
 * Builds the monitoring record for one order placement: chained setters fill the fields, and build
 * converts them into a CommonBusinessInfo with the ORDER_BOOKING_MODULE type. Callers take an
 * instance from newBuilder or the public default constructor and may set fields in any order.
 * Unset strings reach the info as null, unset times and results as 0, and extras as null unless
 * setExtras was called. The business id defaults to the order number.
 */
package com.sankuai.ng.business.common.monitor.bean.manage;

import com.sankuai.ng.business.common.monitor.bean.base.CommonBusinessInfo;
import com.sankuai.ng.commonutils.StringUtils;

import java.util.Map;

/**
 * @description: 下单
 */
public class OrderBookingBuilder {

    /**
     * 业务单号
     */
    private String title;

    /**
     * 业务号(可选）
     */
    private String subTitle;

    /**
     * 操作人详情（可选）
     */
    private String content;

    /**
     * 备注
     */
    private String remark;

    /**
     * 下单开始时间
     */
    private long startTime;

    /**
     * 下单结束时间
     */
    private long endTime;

    /**
     * 下单结果
     */
    private int count;

    /**
     * 操作人
     */
    private String operator;

    /**
     * 设备Id
     */
    private String deviceId;

    /**
     * 存储一些扩展内容(可选)
     */
    private Map<String, Object> extras;

    public CommonBusinessInfo build() {
        CommonBusinessInfo businessInfo = new CommonBusinessInfo();
        businessInfo.setModuleType(ManageModuleEnum.ORDER_BOOKING_MODULE.getType());//设置模块type
        // title becomes orderId. The business id is subTitle, unless StringUtils.isEmpty judges it
        // empty, in which case title is reused. For example, title "O5" with subTitle "K1" gives
        // businessId "K1"; without a usable subTitle it is "O5".
        businessInfo.setOrderId(title); // 业务单号
        //业务号(可选）,默认与业务单号相同
        businessInfo.setBusinessId(StringUtils.isEmpty(subTitle) ? title : subTitle);
        //操作人详情（可选）
        businessInfo.setTraceId(content);
        //备注
        businessInfo.setAction(remark);
        businessInfo.setEventTime(startTime);// 下单开始时间
        // endTime is placed in costTime unchanged; the duration is not calculated here.
        businessInfo.setCostTime(endTime);// 下单结束时间
        businessInfo.setResult(count);// 下单结果
        // The errMsg and desc slots carry the operator and the device id.
        businessInfo.setErrMsg(operator);
        businessInfo.setDesc(deviceId);
        businessInfo.setContext(extras);
        return businessInfo;
    }

    public static OrderBookingBuilder newBuilder() {
        return new OrderBookingBuilder();
    }

    public OrderBookingBuilder setRemark(String remark) {
        this.remark = remark;
        return this;
    }

    public OrderBookingBuilder setSubTitle(String subTitle) {
        this.subTitle = subTitle;
        return this;
    }

    public OrderBookingBuilder setExtras(Map<String, Object> extras) {
        // Holds on to the caller's map instead of merging entries, so a later call fully replaces
        // it.
        this.extras = extras;
        return this;
    }

    public OrderBookingBuilder setEndTime(long endTime) {
        this.endTime = endTime;
        return this;
    }

    public OrderBookingBuilder setDeviceId(String deviceId) {
        this.deviceId = deviceId;
        return this;
    }

    public OrderBookingBuilder setOperator(String operator) {
        this.operator = operator;
        return this;
    }

    public OrderBookingBuilder setStartTime(long startTime) {
        this.startTime = startTime;
        return this;
    }

    public OrderBookingBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public OrderBookingBuilder setCount(int count) {
        this.count = count;
        return this;
    }

    public OrderBookingBuilder setContent(String content) {
        this.content = content;
        return this;
    }


}
