/*
 * Assembles a CommonBusinessInfo record tagged with the smart pre-booking module type. create()
 * starts an empty builder, chained setters record order id, business id, trace id, action, times,
 * result, error text, description and context, and build() copies them into a fresh record. Fields
 * that are never set keep Java defaults: null for strings and 0 for the long and int values. The
 * business id falls back to the order id when it is empty.
 */
package com.sankuai.ng.business.common.monitor.bean.manage;

import com.sankuai.ng.business.common.monitor.bean.base.CommonBusinessInfo;
import com.sankuai.ng.commonutils.StringUtils;

import java.util.Map;

/**
 * 预约单构造器
 */
public class PreBookingBuilder {

    private String orderId;
    private String businessId;
    private String traceId;
    private String action;
    private long eventTime;
    private long costTime;
    private int result;
    private String errMsg;
    private String desc;
    private Map<String, Object> context;

    /**
     * Builds a new record on every call, so repeated calls give separate records that share the
     * stored context map reference.
     */
    public CommonBusinessInfo build() {
        CommonBusinessInfo preBooking = new CommonBusinessInfo();
        preBooking.setModuleType(ManageModuleEnum.SMART_PRE_BOOKING.getType());
        preBooking.setOrderId(orderId);
        // Example: with only orderId("P9") set, the record's business id is "P9". An explicitly
        // set, non-empty business id always wins.
        preBooking.setBusinessId(StringUtils.isEmpty(businessId) ? orderId : businessId);
        preBooking.setTraceId(traceId);
        preBooking.setAction(action);
        preBooking.setEventTime(eventTime);
        preBooking.setCostTime(costTime);
        preBooking.setResult(result);
        preBooking.setErrMsg(errMsg);
        preBooking.setDesc(desc);
        preBooking.setContext(context);
        return preBooking;
    }

    public static PreBookingBuilder create() {
        return new PreBookingBuilder();
    }

    public PreBookingBuilder action(String action) {
        this.action = action;
        return this;
    }

    public PreBookingBuilder businessId(String businessId) {
        this.businessId = businessId;
        return this;
    }

    /**
     * Keeps the passed map reference as given. A later call replaces it instead of merging
     * entries.
     */
    public PreBookingBuilder context(Map<String, Object> context) {
        this.context = context;
        return this;
    }

    public PreBookingBuilder costTime(long costTime) {
        this.costTime = costTime;
        return this;
    }

    public PreBookingBuilder desc(String desc) {
        this.desc = desc;
        return this;
    }

    public PreBookingBuilder errMsg(String errMsg) {
        this.errMsg = errMsg;
        return this;
    }

    public PreBookingBuilder eventTime(long eventTime) {
        this.eventTime = eventTime;
        return this;
    }

    public PreBookingBuilder orderId(String orderId) {
        this.orderId = orderId;
        return this;
    }

    public PreBookingBuilder result(int result) {
        this.result = result;
        return this;
    }

    public PreBookingBuilder traceId(String traceId) {
        this.traceId = traceId;
        return this;
    }

}
