/*
 * Assembles a CommonBusinessInfo record tagged with the print-job-schedule module type, carrying
 * only business id, action, result, error text, description and context. The builder owns a
 * HashMap for context from the start, and context() copies the caller's entries into it. build()
 * hands that same map to the record. Order id, trace id and times are not collected, so they stay
 * at the record's own defaults.
 */
package com.sankuai.ng.business.common.monitor.bean.manage;

import com.sankuai.ng.business.common.monitor.bean.base.CommonBusinessInfo;

import java.util.HashMap;
import java.util.Map;

public final class PrintJobSchduleBuilder {
    private String businessId;
    private String action;
    private int result;
    private String errMsg;
    private String desc;
    /**
     * Starts empty so that a record built without any context() call still carries a non-null map.
     */
    private Map<String, Object> context = new HashMap<>();

    private PrintJobSchduleBuilder() {
    }

    public CommonBusinessInfo build() {
        CommonBusinessInfo printJob = new CommonBusinessInfo();
        printJob.setModuleType(ManageModuleEnum.PRINT_JOB_SCHEDULE.getType());
        printJob.setBusinessId(this.businessId);
        printJob.setAction(action);
        printJob.setResult(result);
        printJob.setErrMsg(errMsg);
        printJob.setDesc(desc);
        // Passes the builder's own map, so records built from the same builder share one map
        // instance.
        printJob.setContext(context);
        return printJob;
    }

    public static PrintJobSchduleBuilder create() {
        return new PrintJobSchduleBuilder();
    }

    public PrintJobSchduleBuilder action(String action) {
        this.action = action;
        return this;
    }

    public PrintJobSchduleBuilder businessId(String businessId) {
        this.businessId = businessId;
        return this;
    }

    /**
     * Merges entries, with later keys overwriting earlier ones. A null map makes putAll throw
     * NullPointerException.
     */
    public PrintJobSchduleBuilder context(Map<String, Object> context) {
        this.context.putAll(context);
        return this;
    }

    public PrintJobSchduleBuilder desc(String desc) {
        this.desc = desc;
        return this;
    }

    public PrintJobSchduleBuilder errMsg(String errMsg) {
        this.errMsg = errMsg;
        return this;
    }

    public PrintJobSchduleBuilder result(int result) {
        this.result = result;
        return this;
    }

}
