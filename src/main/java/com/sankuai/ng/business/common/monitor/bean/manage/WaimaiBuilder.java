/*
 * Assembles a CommonBusinessInfo record tagged with the takeaway module type, collecting both the
 * internal order id and a separate wmOrderId alongside the usual trace, timing, result and context
 * values. create() returns an empty builder, each setter stores one field and returns the builder,
 * and build() copies everything into a new record. The business id alone has a fallback: an empty
 * business id is replaced by the order id. Other fields pass through as given, with null or 0 when
 * never set.
 */
package com.sankuai.ng.business.common.monitor.bean.manage;

import com.sankuai.ng.business.common.monitor.bean.base.CommonBusinessInfo;
import com.sankuai.ng.commonutils.StringUtils;

import java.util.Map;

/**
 * 外卖日志构造器
 */
public class WaimaiBuilder {

    private String orderId;
    private String businessId;
    private String wmOrderId;
    private String traceId;
    private String action;
    private long eventTime;
    private long costTime;
    private int result;
    private String errMsg;
    private String desc;
    private Map<String, Object> context;

    public CommonBusinessInfo build() {
        CommonBusinessInfo waimai = new CommonBusinessInfo();
        waimai.setModuleType(ManageModuleEnum.WAIMAI_MODULE.getType());
        waimai.setOrderId(orderId);
        // Copied as given, with no fallback to the order id, so it stays null when never set.
        waimai.setWmOrderId(wmOrderId);
        // Example: orderId("W5") and no businessId gives business id "W5", even when a wmOrderId
        // was set.
        waimai.setBusinessId(StringUtils.isEmpty(businessId) ? orderId : businessId);
        waimai.setTraceId(traceId);
        waimai.setAction(action);
        waimai.setEventTime(eventTime);
        waimai.setCostTime(costTime);
        waimai.setResult(result);
        waimai.setErrMsg(errMsg);
        waimai.setDesc(desc);
        waimai.setContext(context);
        return waimai;
    }

    public static WaimaiBuilder create() {
        return new WaimaiBuilder();
    }

    public WaimaiBuilder action(String action) {
        this.action = action;
        return this;
    }

    public WaimaiBuilder businessId(String businessId) {
        this.businessId = businessId;
        return this;
    }

    /**
     * Keeps the caller's map reference, so the builder and every record it builds point at one
     * map.
     */
    public WaimaiBuilder context(Map<String, Object> context) {
        this.context = context;
        return this;
    }

    public WaimaiBuilder costTime(long costTime) {
        this.costTime = costTime;
        return this;
    }

    public WaimaiBuilder desc(String desc) {
        this.desc = desc;
        return this;
    }

    public WaimaiBuilder errMsg(String errMsg) {
        this.errMsg = errMsg;
        return this;
    }

    public WaimaiBuilder eventTime(long eventTime) {
        this.eventTime = eventTime;
        return this;
    }

    public WaimaiBuilder orderId(String orderId) {
        this.orderId = orderId;
        return this;
    }

    public WaimaiBuilder result(int result) {
        this.result = result;
        return this;
    }

    public WaimaiBuilder traceId(String traceId) {
        this.traceId = traceId;
        return this;
    }

    public WaimaiBuilder wmOrderId(String wmOrderId) {
        this.wmOrderId = wmOrderId;
        return this;
    }

}
