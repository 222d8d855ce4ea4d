/*
 * Builds the monitoring record for one print job: chained setters gather the fields, and build
 * packs them into a CommonBusinessInfo with the ORDER_PRINTER_MODULE type. Callers get an instance
 * from newBuilder or the implicit public constructor and can set fields in any order. Fields left
 * unset reach the info as null or 0, and extras remains null unless setExtras is called. build
 * writes each field into one fixed slot and defaults the business id to the order number.
 */
package com.sankuai.ng.business.common.monitor.bean.manage;

import com.sankuai.ng.business.common.monitor.bean.base.CommonBusinessInfo;
import com.sankuai.ng.commonutils.StringUtils;

import java.util.Map;

/**
 * @description: 打印
 */
public class OrderPrinterBuilder {

    /**
     * 业务单号
     */
    private String title;

    /**
     * 业务号（可选）默认与业务单号相同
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
     * 打印开始时间
     */
    private long startTime;

    /**
     * 打印结束时间
     */
    private long endTime;

    /**
     * 打印结果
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
        businessInfo.setModuleType(ManageModuleEnum.ORDER_PRINTER_MODULE.getType());//设置模块type
        // The order number is stored as orderId. The business id is subTitle, or title when
        // StringUtils.isEmpty says subTitle is empty. For example, title "N8" with subTitle "L3"
        // gives businessId "L3", while an empty subTitle gives "N8".
        businessInfo.setOrderId(title); // 业务单号
        //业务号 默认与业务单号相同
        businessInfo.setBusinessId(StringUtils.isEmpty(subTitle) ? title : subTitle);
        //操作人详情（可选）
        businessInfo.setTraceId(content);
        //备注（可选）
        businessInfo.setAction(remark);
        businessInfo.setEventTime(startTime);// 打印开始时间
        // endTime is passed to costTime unchanged; no elapsed time is derived from startTime.
        businessInfo.setCostTime(endTime);// 打印结束时间
        businessInfo.setResult(count);// 打印结果
        // The errMsg slot holds the operator and the desc slot holds the device id, not an error
        // message or a description.
        businessInfo.setErrMsg(operator);
        businessInfo.setDesc(deviceId);
        businessInfo.setContext(extras);
        return businessInfo;
    }

    public static OrderPrinterBuilder newBuilder() {
        return new OrderPrinterBuilder();
    }

    public OrderPrinterBuilder setRemark(String remark) {
        this.remark = remark;
        return this;
    }

    public OrderPrinterBuilder setSubTitle(String subTitle) {
        this.subTitle = subTitle;
        return this;
    }

    public OrderPrinterBuilder setExtras(Map<String, Object> extras) {
        // Stores the caller's map reference rather than merging, so a second call replaces the
        // first map outright.
        this.extras = extras;
        return this;
    }

    public OrderPrinterBuilder setEndTime(long endTime) {
        this.endTime = endTime;
        return this;
    }

    public OrderPrinterBuilder setDeviceId(String deviceId) {
        this.deviceId = deviceId;
        return this;
    }

    public OrderPrinterBuilder setOperator(String operator) {
        this.operator = operator;
        return this;
    }

    public OrderPrinterBuilder setStartTime(long startTime) {
        this.startTime = startTime;
        return this;
    }

    public OrderPrinterBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public OrderPrinterBuilder setCount(int count) {
        this.count = count;
        return this;
    }

    public OrderPrinterBuilder setContent(String content) {
        this.content = content;
        return this;
    }
}
