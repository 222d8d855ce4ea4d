/*
 * Assembles a CommonBusinessInfo record tagged with the report module type. Chained setters fill
 * plain fields on a builder obtained from create(), and build() copies all of them into a new
 * record. Unset strings are null and unset numbers are 0. When no non-empty business id was given,
 * the order id is used as the record's business id, so both ids can be equal in the result.
 */
package com.sankuai.ng.business.common.monitor.bean.manage;

import com.sankuai.ng.business.common.monitor.bean.base.CommonBusinessInfo;
import com.sankuai.ng.commonutils.StringUtils;

import java.util.Map;

/**
 * 报表构造器
 */
public class ReporterBuilder {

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
     * Every call produces a separate record from the current field values. Changing the builder
     * afterwards does not alter records already built, apart from the shared context map.
     */
    public CommonBusinessInfo build() {
        CommonBusinessInfo reporter = new CommonBusinessInfo();
        reporter.setModuleType(ManageModuleEnum.REPORT_MODULE.getType());
        reporter.setOrderId(orderId);
        // Example: orderId("R1") plus businessId("") gives business id "R1", because the empty
        // string counts as empty here.
        reporter.setBusinessId(StringUtils.isEmpty(businessId) ? orderId : businessId);
        reporter.setTraceId(traceId);
        reporter.setAction(action);
        reporter.setEventTime(eventTime);
        reporter.setCostTime(costTime);
        reporter.setResult(result);
        reporter.setErrMsg(errMsg);
        reporter.setDesc(desc);
        reporter.setContext(context);
        return reporter;
    }

    public static ReporterBuilder create() {
        return new ReporterBuilder();
    }

    public ReporterBuilder action(String action) {
        this.action = action;
        return this;
    }

    public ReporterBuilder businessId(String businessId) {
        this.businessId = businessId;
        return this;
    }

    /**
     * Stores the reference without copying. Passing null leaves the record's context null.
     */
    public ReporterBuilder context(Map<String, Object> context) {
        this.context = context;
        return this;
    }

    public ReporterBuilder costTime(long costTime) {
        this.costTime = costTime;
        return this;
    }

    public ReporterBuilder desc(String desc) {
        this.desc = desc;
        return this;
    }

    public ReporterBuilder errMsg(String errMsg) {
        this.errMsg = errMsg;
        return this;
    }

    public ReporterBuilder eventTime(long eventTime) {
        this.eventTime = eventTime;
        return this;
    }

    public ReporterBuilder orderId(String orderId) {
        this.orderId = orderId;
        return this;
    }

    public ReporterBuilder result(int result) {
        this.result = result;
        return this;
    }

    public ReporterBuilder traceId(String traceId) {
        this.traceId = traceId;
        return this;
    }

}
