/*
 * Packages one message-center event: chained setters fill the fields, and build turns them into a
 * CommonBusinessInfo with the MESSAGE_MODULE type. An instance comes from newBuilder or the
 * implicit public constructor, and the setters can run in any order. Strings never set stay null,
 * numbers stay 0, and extras is null until setExtras is called. build copies each field into a
 * fixed slot and falls back to the problem description for the business id.
 */
package com.sankuai.ng.business.common.monitor.bean.manage;

import com.sankuai.ng.business.common.monitor.bean.base.CommonBusinessInfo;
import com.sankuai.ng.commonutils.StringUtils;

import java.util.Map;

/**
 * @description: 消息中心
 */
public class MessageCenterBuilder {

    /**
     * 问题描述
     */
    private String title;

    /**
     * 版本号，为空时使用问题描述
     */
    private String subTitle;

    /**
     * 型号（可选）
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
        businessInfo.setModuleType(ManageModuleEnum.MESSAGE_MODULE.getType());//设置模块type
        // title is used as orderId. The business id is the version in subTitle, or title again
        // when StringUtils.isEmpty treats subTitle as empty. For example, title "E1" with subTitle
        // "2.3" gives businessId "2.3", while an empty subTitle gives "E1".
        businessInfo.setOrderId(title); // 问题描述
        //版本号（可选）
        businessInfo.setBusinessId(StringUtils.isEmpty(subTitle) ? title : subTitle); // 版本号放到业务ID中
        //型号（可选）
        businessInfo.setTraceId(content);
        //备注（可选）
        businessInfo.setAction(remark);
        businessInfo.setEventTime(startTime);// 开始时间
        // endTime is copied into costTime as is, not turned into an elapsed time.
        businessInfo.setCostTime(endTime);// 结束时间
        businessInfo.setResult(count);// 结果
        // operator goes into errMsg and deviceId into desc, reusing slots whose names suggest
        // other content.
        businessInfo.setErrMsg(operator);
        businessInfo.setDesc(deviceId);
        businessInfo.setContext(extras);
        return businessInfo;
    }

    public static MessageCenterBuilder newBuilder() {
        return new MessageCenterBuilder();
    }

    public MessageCenterBuilder setRemark(String remark) {
        this.remark = remark;
        return this;
    }

    public MessageCenterBuilder setSubTitle(String subTitle) {
        this.subTitle = subTitle;
        return this;
    }

    public MessageCenterBuilder setExtras(Map<String, Object> extras) {
        // Stores the given map reference without copying it, so a second call discards the first
        // map.
        this.extras = extras;
        return this;
    }

    public MessageCenterBuilder setEndTime(long endTime) {
        this.endTime = endTime;
        return this;
    }

    public MessageCenterBuilder setDeviceId(String deviceId) {
        this.deviceId = deviceId;
        return this;
    }

    public MessageCenterBuilder setOperator(String operator) {
        this.operator = operator;
        return this;
    }

    public MessageCenterBuilder setStartTime(long startTime) {
        this.startTime = startTime;
        return this;
    }

    public MessageCenterBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public MessageCenterBuilder setCount(int count) {
        this.count = count;
        return this;
    }

    public MessageCenterBuilder setContent(String content) {
        this.content = content;
        return this;
    }

}
