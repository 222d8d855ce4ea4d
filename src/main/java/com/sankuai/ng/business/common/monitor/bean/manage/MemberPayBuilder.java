/*
 * Builds the record for one member-pay redemption: chained setters fill the fields, and build
 * converts them into a CommonBusinessInfo with the MEMBER_PAY_MODULE type. An instance comes from
 * newBuilder or the public default constructor, and the setters have no required order. Any field
 * left unset passes null or 0 into the info, and extras is null until setExtras supplies a map.
 * The business id falls back to the order number when no separate one is given.
 */
package com.sankuai.ng.business.common.monitor.bean.manage;

import com.sankuai.ng.business.common.monitor.bean.base.CommonBusinessInfo;
import com.sankuai.ng.commonutils.StringUtils;

import java.util.Map;

/**
 * @description: 会员核销
 */
public class MemberPayBuilder {

    /**
     * 单号
     */
    private String title;

    /**
     * 业务号，为空时使用单号
     */
    private String subTitle;

    /**
     * 详情
     */
    private String content;

    /**
     * 交易备注
     */
    private String remark;

    /**
     * 交易开始时间
     */
    private long startTime;

    /**
     * 交易结束时间
     */
    private long endTime;

    /**
     * 交易结果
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
        businessInfo.setModuleType(ManageModuleEnum.MEMBER_PAY_MODULE.getType());//设置模块type
        // The business id is subTitle, or title when StringUtils.isEmpty reports subTitle empty.
        // For example, title "P3" with subTitle "Q8" gives orderId "P3" and businessId "Q8"; an
        // empty subTitle makes both "P3".
        businessInfo.setOrderId(title); // 单号
        //业务号为空时使用单号
        businessInfo.setBusinessId(StringUtils.isEmpty(subTitle) ? title : subTitle);
        //详情
        businessInfo.setTraceId(content);
        //交易备注
        businessInfo.setAction(remark);
        businessInfo.setEventTime(startTime);// 交易开始时间
        // costTime receives endTime itself; build does not compute a duration.
        businessInfo.setCostTime(endTime);// 交易结束时间
        businessInfo.setResult(count);// 交易结果
        // The errMsg slot holds the operator and the desc slot holds the device id.
        businessInfo.setErrMsg(operator);
        businessInfo.setDesc(deviceId);
        businessInfo.setContext(extras);
        return businessInfo;
    }

    public static MemberPayBuilder newBuilder() {
        return new MemberPayBuilder();
    }

    public MemberPayBuilder setRemark(String remark) {
        this.remark = remark;
        return this;
    }

    public MemberPayBuilder setSubTitle(String subTitle) {
        this.subTitle = subTitle;
        return this;
    }

    public MemberPayBuilder setExtras(Map<String, Object> extras) {
        // Assigns the caller's map reference directly, so calling it again replaces the earlier
        // map instead of adding to it.
        this.extras = extras;
        return this;
    }

    public MemberPayBuilder setEndTime(long endTime) {
        this.endTime = endTime;
        return this;
    }

    public MemberPayBuilder setDeviceId(String deviceId) {
        this.deviceId = deviceId;
        return this;
    }

    public MemberPayBuilder setOperator(String operator) {
        this.operator = operator;
        return this;
    }

    public MemberPayBuilder setStartTime(long startTime) {
        this.startTime = startTime;
        return this;
    }

    public MemberPayBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public MemberPayBuilder setCount(int count) {
        this.count = count;
        return this;
    }

    public MemberPayBuilder setContent(String content) {
        this.content = content;
        return this;
    }
}
