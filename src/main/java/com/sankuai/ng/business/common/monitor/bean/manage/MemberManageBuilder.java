/*
 * Assembles one member-management event through chained setters and converts it into a
 * CommonBusinessInfo carrying the MEMBER_MANAGE_MODULE type. Callers start from newBuilder or the
 * public default constructor, set whatever fields apply in any order, and finish with build.
 * Fields never set reach the info as null or 0, and extras stays null unless setExtras is used.
 * build writes each field into one fixed slot and applies a fallback for the business id.
 */
package com.sankuai.ng.business.common.monitor.bean.manage;

import com.sankuai.ng.business.common.monitor.bean.base.CommonBusinessInfo;
import com.sankuai.ng.commonutils.StringUtils;

import java.util.Map;

/**
 * @description: 会员管理
 */
public class MemberManageBuilder {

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
        businessInfo.setModuleType(ManageModuleEnum.MEMBER_MANAGE_MODULE.getType());//设置模块type
        // The order number is stored as orderId. The business id falls back to title when
        // StringUtils.isEmpty judges subTitle empty. For example, title "M7" with subTitle "X2"
        // gives businessId "X2", and with an empty subTitle it gives "M7".
        businessInfo.setOrderId(title); // 单号
        //业务号为空时使用单号
        businessInfo.setBusinessId(StringUtils.isEmpty(subTitle) ? title : subTitle);
        //详情
        businessInfo.setTraceId(content);
        //交易备注
        businessInfo.setAction(remark);
        businessInfo.setEventTime(startTime);// 交易开始时间
        // endTime is stored as costTime exactly as given, with no subtraction of startTime.
        businessInfo.setCostTime(endTime);// 交易结束时间
        businessInfo.setResult(count);// 交易结果
        // operator lands in the errMsg slot and deviceId in the desc slot, so consumers must read
        // those slots with this meaning.
        businessInfo.setErrMsg(operator);
        businessInfo.setDesc(deviceId);
        businessInfo.setContext(extras);
        return businessInfo;
    }

    public static MemberManageBuilder newBuilder() {
        return new MemberManageBuilder();
    }

    public MemberManageBuilder setRemark(String remark) {
        this.remark = remark;
        return this;
    }

    public MemberManageBuilder setSubTitle(String subTitle) {
        this.subTitle = subTitle;
        return this;
    }

    public MemberManageBuilder setExtras(Map<String, Object> extras) {
        // Keeps a reference to the caller's map rather than copying entries, and a later call
        // swaps in the new map.
        this.extras = extras;
        return this;
    }

    public MemberManageBuilder setEndTime(long endTime) {
        this.endTime = endTime;
        return this;
    }

    public MemberManageBuilder setDeviceId(String deviceId) {
        this.deviceId = deviceId;
        return this;
    }

    public MemberManageBuilder setOperator(String operator) {
        this.operator = operator;
        return this;
    }

    public MemberManageBuilder setStartTime(long startTime) {
        this.startTime = startTime;
        return this;
    }

    public MemberManageBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public MemberManageBuilder setCount(int count) {
        this.count = count;
        return this;
    }

    public MemberManageBuilder setContent(String content) {
        this.content = content;
        return this;
    }

}
