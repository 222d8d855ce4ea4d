/*
 * Assembles a CommonBusinessInfo record tagged with the order-taking module type from values
 * gathered through chained setters. create() returns a fresh builder, each setter stores one value
 * and returns the same builder, and build() copies the stored values into a new record. Strings
 * never set stay null and numbers never set stay 0, because they are plain fields with no initial
 * value. When the business id is empty, the record uses the order id as its business id.
 */
package com.sankuai.ng.business.common.monitor.bean.manage;

import com.sankuai.ng.business.common.monitor.bean.base.CommonBusinessInfo;
import com.sankuai.ng.commonutils.StringUtils;

import java.util.Map;

/**
 * 点餐日志构造器
 */
public class OrderTakingBuilder {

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
     * Each call creates a new record from the current field values, so one builder can produce
     * several records, and all of them receive the same context map reference.
     */
    public CommonBusinessInfo build() {
        CommonBusinessInfo orderTaking = new CommonBusinessInfo();
        orderTaking.setModuleType(ManageModuleEnum.ORDER_TAKING_MODULE.getType());
        orderTaking.setOrderId(orderId);
        // Example: orderId("A1") with no businessId gives the record business id "A1", while
        // businessId("B2") is kept as "B2" whatever the order id is.
        orderTaking.setBusinessId(StringUtils.isEmpty(businessId) ? orderId : businessId);
        orderTaking.setTraceId(traceId);
        orderTaking.setAction(action);
        orderTaking.setEventTime(eventTime);
        orderTaking.setCostTime(costTime);
        orderTaking.setResult(result);
        orderTaking.setErrMsg(errMsg);
        orderTaking.setDesc(desc);
        orderTaking.setContext(context);
        return orderTaking;
    }

    public static OrderTakingBuilder create() {
        return new OrderTakingBuilder();
    }

    public OrderTakingBuilder action(String action) {
        this.action = action;
        return this;
    }

    public OrderTakingBuilder businessId(String businessId) {
        this.businessId = businessId;
        return this;
    }

    /**
     * Stores the caller's map reference itself, without copying its entries.
     */
    public OrderTakingBuilder context(Map<String, Object> context) {
        this.context = context;
        return this;
    }

    public OrderTakingBuilder costTime(long costTime) {
        this.costTime = costTime;
        return this;
    }

    public OrderTakingBuilder desc(String desc) {
        this.desc = desc;
        return this;
    }

    public OrderTakingBuilder errMsg(String errMsg) {
        this.errMsg = errMsg;
        return this;
    }

    public OrderTakingBuilder eventTime(long eventTime) {
        this.eventTime = eventTime;
        return this;
    }

    public OrderTakingBuilder orderId(String orderId) {
        this.orderId = orderId;
        return this;
    }

    public OrderTakingBuilder result(int result) {
        this.result = result;
        return this;
    }

    public OrderTakingBuilder traceId(String traceId) {
        this.traceId = traceId;
        return this;
    }

}
