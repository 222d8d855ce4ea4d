/*
 * Produces the monitoring record for one price calculation: chained setters collect the fields,
 * and build turns them into a CommonBusinessInfo with the ORDER_CALCULATE_MODULE type. newBuilder
 * and the implicit public constructor both give a fresh instance, and setters can be called in any
 * order before build. Fields left alone arrive as null or 0, and extras stays null unless
 * setExtras provides a map. build maps each field to a fixed slot and gives the business id a
 * fallback.
 */
package com.sankuai.ng.business.common.monitor.bean.manage;

import com.sankuai.ng.business.common.monitor.bean.base.CommonBusinessInfo;
import com.sankuai.ng.commonutils.StringUtils;

import java.util.Map;

/**
 * @description: 算价
 */
public class OrderCalculateBuilder {

    /**
     * 业务单号
     */
    private String title;

    /**
     * 业务号，默认与业务单号相同
     */
    private String subTitle;

    /**
     * 操作人详情(可选）
     */
    private String content;

    /**
     * 备注
     */
    private String remark;

    /**
     * 开始时间
     */
    private long startTime;

    /**
     * 结束时间
     */
    private long endTime;

    /**
     * 结果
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
        businessInfo.setModuleType(ManageModuleEnum.ORDER_CALCULATE_MODULE.getType());//设置模块type
        // The order number fills orderId. The business id is subTitle, or title when
        // StringUtils.isEmpty reports subTitle empty. For example, title "A4" with subTitle "Z9"
        // gives businessId "Z9", and with an empty subTitle "A4".
        businessInfo.setOrderId(title); // 业务单号
        //业务号(可选）, 默认与业务单号相同
        businessInfo.setBusinessId(StringUtils.isEmpty(subTitle) ? title : subTitle);
        //操作人详情（可选）
        businessInfo.setTraceId(content);
        //备注
        businessInfo.setAction(remark);
        businessInfo.setEventTime(startTime);// 开始时间
        // costTime receives endTime directly; build subtracts nothing from it.
        businessInfo.setCostTime(endTime);// 结束时间
        businessInfo.setResult(count);// 结果
        // The operator is stored in errMsg and the device id in desc, so downstream readers must
        // decode those slots this way.
        businessInfo.setErrMsg(operator);
        businessInfo.setDesc(deviceId);
        businessInfo.setContext(extras);
        return businessInfo;
    }

    public static OrderCalculateBuilder newBuilder() {
        return new OrderCalculateBuilder();
    }

    public OrderCalculateBuilder setRemark(String remark) {
        this.remark = remark;
        return this;
    }

    public OrderCalculateBuilder setSubTitle(String subTitle) {
        this.subTitle = subTitle;
        return this;
    }

    public OrderCalculateBuilder setExtras(Map<String, Object> extras) {
        // Keeps the caller's map by reference; calling it twice leaves only the second map.
        this.extras = extras;
        return this;
    }

    public OrderCalculateBuilder setEndTime(long endTime) {
        this.endTime = endTime;
        return this;
    }

    public OrderCalculateBuilder setDeviceId(String deviceId) {
        this.deviceId = deviceId;
        return this;
    }

    public OrderCalculateBuilder setOperator(String operator) {
        this.operator = operator;
        return this;
    }

    public OrderCalculateBuilder setStartTime(long startTime) {
        this.startTime = startTime;
        return this;
    }

    public OrderCalculateBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public OrderCalculateBuilder setCount(int count) {
        this.count = count;
        return this;
    }

    public OrderCalculateBuilder setContent(String content) {
        this.content = content;
        return this;
    }
}
