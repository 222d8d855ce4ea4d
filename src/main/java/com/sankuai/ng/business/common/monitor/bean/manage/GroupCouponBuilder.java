/*
 * Gathers the data of one group-coupon redemption through chained setters and packs it into a
 * CommonBusinessInfo with the GROUP_COUPON_MODULE type. An instance comes from newBuilder or the
 * implicit public constructor. Fields can be set in any order, and build then maps each one onto a
 * fixed slot of the info. Unset strings stay null, unset numbers stay 0, and extras stays null
 * unless setExtras is called.
 */
package com.sankuai.ng.business.common.monitor.bean.manage;

import com.sankuai.ng.business.common.monitor.bean.base.CommonBusinessInfo;
import com.sankuai.ng.commonutils.StringUtils;

import java.util.Map;

/**
 * @description: 团购核销
 */
public class GroupCouponBuilder {

    /**
     * 团购券码
     */
    private String title;

    /**
     * 业务号，为空时使用团购券码
     */
    private String subTitle;

    /**
     * 团详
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
        businessInfo.setModuleType(ManageModuleEnum.GROUP_COUPON_MODULE.getType());//设置模块type
        // title becomes the order id. The business id is subTitle unless StringUtils.isEmpty
        // reports it empty, in which case title is reused. For example, title "C1" with subTitle
        // "B9" gives orderId "C1" and businessId "B9", while an empty subTitle gives "C1" for
        // both.
        businessInfo.setOrderId(title); // 团购券码
        //业务号为空时使用团购券码
        businessInfo.setBusinessId(StringUtils.isEmpty(subTitle) ? title : subTitle);
        //团详
        businessInfo.setTraceId(content);
        //交易备注
        businessInfo.setAction(remark);
        businessInfo.setEventTime(startTime);// 交易开始时间
        // endTime goes into the costTime slot unchanged; no duration is computed from startTime
        // here.
        businessInfo.setCostTime(endTime);// 交易结束时间
        businessInfo.setResult(count);// 交易结果
        // The errMsg and desc slots carry the operator and the device id, not an error text or a
        // description.
        businessInfo.setErrMsg(operator);
        businessInfo.setDesc(deviceId);
        businessInfo.setContext(extras);
        return businessInfo;
    }

    public static GroupCouponBuilder newBuilder() {
        return new GroupCouponBuilder();
    }

    public GroupCouponBuilder setRemark(String remark) {
        this.remark = remark;
        return this;
    }

    public GroupCouponBuilder setSubTitle(String subTitle) {
        this.subTitle = subTitle;
        return this;
    }

    public GroupCouponBuilder setExtras(Map<String, Object> extras) {
        // Stores the caller's map reference instead of merging into a map, so a second call
        // replaces the first map entirely.
        this.extras = extras;
        return this;
    }

    public GroupCouponBuilder setEndTime(long endTime) {
        this.endTime = endTime;
        return this;
    }

    public GroupCouponBuilder setDeviceId(String deviceId) {
        this.deviceId = deviceId;
        return this;
    }

    public GroupCouponBuilder setOperator(String operator) {
        this.operator = operator;
        return this;
    }

    public GroupCouponBuilder setStartTime(long startTime) {
        this.startTime = startTime;
        return this;
    }

    public GroupCouponBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public GroupCouponBuilder setCount(int count) {
        this.count = count;
        return this;
    }

    public GroupCouponBuilder setContent(String content) {
        this.content = content;
        return this;
    }
}
