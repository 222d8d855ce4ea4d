/*
 * Records one payment for monitoring: chained setters fill the fields, and build converts them
 * into a CommonBusinessInfo with the ORDER_PAY_MODULE type. An instance comes from newBuilder or
 * the public default constructor, and the fields have no required setting order. Any field not set
 * passes null or 0 into the info, and extras is null unless setExtras was called. The business id
 * falls back to the order number when no separate value is given.
 */
package com.sankuai.ng.business.common.monitor.bean.manage;

import com.sankuai.ng.business.common.monitor.bean.base.CommonBusinessInfo;
import com.sankuai.ng.commonutils.StringUtils;

import java.util.Map;

/**
 * @description: 支付
 */
public class OrderPayBuilder {

    /**
     * 业务单号
     */
    private String title;

    /**
     * 业务号，默认与业务单号相同
     */
    private String subTitle;

    /**
     * 操作人详情（可选）
     */
    private String content;

    /**
     * 备注（可选）
     */
    private String remark;

    /**
     * 支付开始时间
     */
    private long startTime;

    /**
     * 支付结束时间
     */
    private long endTime;

    /**
     * 支付结果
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
        businessInfo.setModuleType(ManageModuleEnum.ORDER_PAY_MODULE.getType());//设置模块type
        // title is stored as orderId. The business id is subTitle unless StringUtils.isEmpty finds
        // it empty, then title. For example, title "R2" with subTitle "T6" gives businessId "T6";
        // an empty subTitle makes it "R2".
        businessInfo.setOrderId(title); // 业务单号
        //业务号 默认与业务单号相同
        businessInfo.setBusinessId(StringUtils.isEmpty(subTitle) ? title : subTitle);
        //操作人详情（可选）
        businessInfo.setTraceId(content);
        //备注（可选）
        businessInfo.setAction(remark);
        businessInfo.setEventTime(startTime);// 支付开始时间
        // endTime becomes costTime without any arithmetic, so it holds the end time rather than a
        // duration.
        businessInfo.setCostTime(endTime);// 支付结束时间
        businessInfo.setResult(count);// 支付结果
        // errMsg carries the operator and desc carries the device id.
        businessInfo.setErrMsg(operator);
        businessInfo.setDesc(deviceId);
        businessInfo.setContext(extras);
        return businessInfo;
    }

    public static OrderPayBuilder newBuilder() {
        return new OrderPayBuilder();
    }

    public OrderPayBuilder setRemark(String remark) {
        this.remark = remark;
        return this;
    }

    public OrderPayBuilder setSubTitle(String subTitle) {
        this.subTitle = subTitle;
        return this;
    }

    public OrderPayBuilder setExtras(Map<String, Object> extras) {
        // Assigns the caller's map directly instead of copying it, and a repeated call replaces
        // the previous map.
        this.extras = extras;
        return this;
    }

    public OrderPayBuilder setEndTime(long endTime) {
        this.endTime = endTime;
        return this;
    }

    public OrderPayBuilder setDeviceId(String deviceId) {
        this.deviceId = deviceId;
        return this;
    }

    public OrderPayBuilder setOperator(String operator) {
        this.operator = operator;
        return this;
    }

    public OrderPayBuilder setStartTime(long startTime) {
        this.startTime = startTime;
        return this;
    }

    public OrderPayBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public OrderPayBuilder setCount(int count) {
        this.count = count;
        return this;
    }

    public OrderPayBuilder setContent(String content) {
        this.content = content;
        return this;
    }
}
