/*
 * Holds one business monitoring event (ids, trace links, action, timing, result and a free-form
 * context map) and turns it into the flat key map that reporting reads through toMap. toMap
 * delegates to toDataMap, which always writes the core keys and adds the string keys only when
 * they are non-empty. checkAvailable decides from reportType whether the event may be reported.
 * Instances come from the no-arg constructor plus setters, from the copy constructor, or from the
 * nested builder, whose build forces reportType to BUSINESS while buildWithReportType keeps the
 * chosen value. No method here synchronizes, so an instance shared across threads needs outside
 * coordination.
 */
package com.sankuai.ng.business.common.monitor.bean.base;

import com.sankuai.ng.business.common.monitor.bean.MonitorType;
import com.sankuai.ng.business.common.monitor.bean.ReportType;
import com.sankuai.ng.business.common.monitor.bean.utls.MonitorGsonUtils;
import com.sankuai.ng.commonutils.CollectionsUtils;
import com.sankuai.ng.commonutils.StringUtils;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("unused")
public class CommonBusinessInfo extends AbstractRmsInfo {

    /**
     * 旧的类型字段，只保存不使用
     */
    @Deprecated
    private int legacyType;

    /**
     * 该信息项是否展开了
     */
    protected boolean expand = false;

    /**
     * 上报类型
     */
    private int reportType = ReportType.BUSINESS;

    /**
     * 数据id
     */
    private String dataId;
    /**
     * 模块类型
     */
    private int moduleType;
    /**
     * 订单编码
     */
    private String orderId;
    /**
     * 外卖单编号
     */
    private String wmOrderId;
    /**
     * 业务主键id
     */
    private String businessId;
    /**
     * 链路id
     */
    private String traceId;
    /**
     * 上一个链路id
     */
    private String previousTraceId;
    /**
     * 下一个链路id
     */
    private String nextTraceId;
    /**
     * 原子操作编号
     */
    private String seqId;
    /**
     * 原子操作
     */
    private String action;
    /**
     * 操作开始时间
     */
    private long eventTime = -1;
    /**
     * 耗时
     */
    private long costTime = -1;
    /**
     * 操作结果
     */
    private int result = 0;
    /**
     * 错误信息
     */
    private String errMsg;
    /**
     * 描述
     */
    private String desc;
    /**
     * （网络类型）
     */
    private String networkType;
    /**
     * 上下文信息
     */
    private Map<String, Object> context = new HashMap<>();

    /**
     * Copies the field values across, but context is assigned rather than cloned, so both objects
     * share one map and a put through either one is seen by the other.
     */
    public CommonBusinessInfo(CommonBusinessInfo copy) {
        this.dataId = copy.dataId;
        this.reportType = copy.reportType;
        this.expand = copy.expand;
        this.moduleType = copy.moduleType;
        this.orderId = copy.orderId;
        this.wmOrderId = copy.wmOrderId;
        this.businessId = copy.businessId;
        this.traceId = copy.traceId;

        this.networkType = copy.networkType;

        this.previousTraceId = copy.previousTraceId;
        this.nextTraceId = copy.nextTraceId;
        this.seqId = copy.seqId;
        this.action = copy.action;
        this.eventTime = copy.eventTime;
        this.costTime = copy.costTime;
        this.result = copy.result;
        this.errMsg = copy.errMsg;
        this.desc = copy.desc;
        this.context = copy.context;
    }

    /**
     * Keeps the field defaults: reportType BUSINESS, eventTime and costTime -1, result 0, and an
     * empty HashMap for context.
     */
    public CommonBusinessInfo() {
    }

    /**
     * Builds a new HashMap on each call. The eight core keys are always present, even when their
     * value is null or -1. The optional string keys are added only when StringUtils.isEmpty is
     * false, so a receiver must treat a missing optional key as unset.
     */
    public Map<String, Object> toDataMap() {
        HashMap<String, Object> map = new HashMap<>();

        map.put("data_id", dataId);
        map.put("module", moduleType);
        map.put("report_type", reportType);
        map.put("action", action);

        // ntp_time carries the same value as event_time; no separate clock is read here.
        map.put("event_time", eventTime);
        map.put("ntp_time", eventTime);

        map.put("cost_time", costTime);
        map.put("result", result);

        // Example: with orderId set to an empty string no order_id key appears, while with "A1"
        // the map gets order_id = "A1"; the same test applies to each key below.
        if (!StringUtils.isEmpty(orderId)) {
            map.put("order_id", orderId);
        }
        if (!StringUtils.isEmpty(wmOrderId)) {
            map.put("wm_order_id", wmOrderId);
        }
        if (!StringUtils.isEmpty(businessId)) {
            map.put("biz_id", businessId);
        }
        if (!StringUtils.isEmpty(traceId)) {
            map.put("trace_id", traceId);
        }
        if (!StringUtils.isEmpty(previousTraceId)) {
            map.put("previous_trace_id", previousTraceId);
        }
        if (!StringUtils.isEmpty(nextTraceId)) {
            map.put("next_trace_id", nextTraceId);
        }
        if (!StringUtils.isEmpty(seqId)) {
            map.put("seq_id", seqId);
        }
        if (!StringUtils.isEmpty(errMsg)) {
            map.put("error_msg", errMsg);
        }
        if (!StringUtils.isEmpty(desc)) {
            map.put("description", desc);
        }
        if (!StringUtils.isEmpty(networkType)) {
            map.put("network_type", networkType);
        }

        // Each context value is replaced by its MonitorGsonUtils.toJson form in a new map, and the
        // keys pass through unchanged; the held context map itself is not modified.
        if (!CollectionsUtils.isMapEmpty(context)) {
            Map<String, Object> tmpMap = new HashMap<>();
            for (Map.Entry<String, Object> entry : context.entrySet()) {
                tmpMap.put(entry.getKey(), MonitorGsonUtils.toJson(entry.getValue()));
            }
            map.put("context", tmpMap);
        }

        return map;
    }

    /**
     * 上报类型为{@link ReportType#BUSINESS}时要求有action，
     * 上报类型为{@link ReportType#DEFAULT}及其他类型时均可上报
     */
    @Override
    public boolean checkAvailable() {
        // Example: reportType 1 with an empty action returns false, and reportType 0 returns true
        // whatever the action is. Any other code, such as UNKNOWN (-100), reaches default and
        // returns true.
        switch (reportType) {
            case ReportType.BUSINESS:
                return hasAction();
            case ReportType.DEFAULT:
                return isAlwaysAvailable();
            default:
                return true;
        }

    }

    private boolean hasAction() {
        return !StringUtils.isEmpty(action);
    }

    /**
     * Always true, so the DEFAULT case gives the same answer as the default branch.
     */
    private boolean isAlwaysAvailable(){
        return true;
    }


    /**
     * Besides the raw fields, this calls toMap, getUniqueKey and checkAvailable, so logging an
     * instance runs the full map build, including the JSON conversion of every context entry.
     */
    @Override
    public String toString() {
        return "CommonBusinessInfo{" +
                "isExpand=" + expand +
                ", dataId='" + dataId + '\'' +
                ", moduleType=" + moduleType +
                ", reportType=" + reportType +
                ", orderId='" + orderId + '\'' +
                ", wmOrderId='" + wmOrderId + '\'' +
                ", businessId='" + businessId + '\'' +
                ", traceId='" + traceId + '\'' +
                ", previousTraceId='" + previousTraceId + '\'' +
                ", nextTraceId='" + nextTraceId + '\'' +
                ", seqId='" + seqId + '\'' +
                ", action='" + action + '\'' +
                ", eventTime=" + eventTime +
                ", costTime=" + costTime +
                ", result=" + result +
                ", errMsg='" + errMsg + '\'' +
                ", desc='" + desc + '\'' +
                ", netType='" + networkType + '\'' +
                ", context=" + context +
                ", toMap=" + toMap() +
                ", uniqueKey='" + getUniqueKey() + '\'' +
                ", checkAvailable=" + checkAvailable() +
                ", expand=" + isExpand() +
                '}';
    }


    /**
     * Setters assign without validation; toDataMap and checkAvailable judge the values only when
     * they are called.
     */
    public void setAction(String action) {
        this.action = action;
    }

    public void setBusinessId(String businessId) {
        this.businessId = businessId;
    }

    /**
     * Stores the given reference as is; passing null replaces the default empty map.
     */
    public void setContext(Map<String, Object> context) {
        this.context = context;
    }

    public void setCostTime(long costTime) {
        this.costTime = costTime;
    }

    public void setDataId(String dataId) {
        this.dataId = dataId;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    public void setEventTime(long eventTime) {
        this.eventTime = eventTime;
    }

    public void setExpand(boolean expand) {
        this.expand = expand;
    }

    public void setModuleType(int moduleType) {
        this.moduleType = moduleType;
    }

    /**
     * @Deprecated 实际上可以忽略，不做处理
     */
    @Deprecated
    public void setLegacyType(int legacyType) {
        this.legacyType = legacyType;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    public void setNextTraceId(String nextTraceId) {
        this.nextTraceId = nextTraceId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setPreviousTraceId(String previousTraceId) {
        this.previousTraceId = previousTraceId;
    }

    /**
     * Changing reportType changes what checkAvailable requires; BUSINESS is the only code that
     * needs a non-empty action.
     */
    public void setReportType(int reportType) {
        this.reportType = reportType;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public void setSeqId(String seqId) {
        this.seqId = seqId;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public void setWmOrderId(String wmOrderId) {
        this.wmOrderId = wmOrderId;
    }


    /**
     * 实际上调用{@link #toDataMap()}
     */
    @Override
    public Map<String, Object> toMap() {
        // Code that holds only an AbstractRmsInfo reaches toDataMap through here.
        return toDataMap();
    }

    public String getAction() {
        return action;
    }

    public String getBusinessId() {
        return businessId;
    }

    /**
     * Returns the held map itself, so changes made through it show up in the next toDataMap.
     */
    public Map<String, Object> getContext() {
        return context;
    }

    public long getCostTime() {
        return costTime;
    }

    public String getDataId() {
        return dataId;
    }

    public String getDesc() {
        return desc;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public long getEventTime() {
        return eventTime;
    }

    public int getModuleType() {
        return moduleType;
    }

    @Deprecated
    public int getLegacyType() {
        return MonitorType.ENABLED;
    }

    public String getNetworkType() {
        return networkType;
    }

    public String getNextTraceId() {
        return nextTraceId;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPreviousTraceId() {
        return previousTraceId;
    }

    public int getReportType() {
        return reportType;
    }

    public int getResult() {
        return result;
    }

    public String getSeqId() {
        return seqId;
    }

    public String getTraceId() {
        return traceId;
    }

    /**
     * The unique key is just businessId, so two events with the same businessId share a key, and
     * the key is null when businessId was never set.
     */
    public String getUniqueKey() {
        return businessId;
    }

    public String getWmOrderId() {
        return wmOrderId;
    }

    public boolean isExpand() {
        return expand;
    }

    /**
     * Returns the same field as getResult.
     */
    public int getResultCode() {
        return result;
    }



    /**
     * Collects values, then creates a CommonBusinessInfo through its setters. Its eventTime and
     * costTime start at 0, not the -1 that the no-arg constructor gives, so built objects report 0
     * for these unless withEventTime and withCostTime are called.
     */
    public static final class CommonBusinessInfoBuilder {
        private int moduleType;
        private String networkType;
        private String orderId;
        private String wmOrderId;
        private String businessId;
        private String traceId;
        private String previousTraceId;
        private String nextTraceId;
        private String seqId;
        private String action;
        private long eventTime;
        private long costTime;
        private int result;
        private String errMsg;
        private int legacyType;
        private String desc;
        private Map<String, Object> context;
        private int reportType = ReportType.BUSINESS;

        /**
         * Private, so instances start from newBuilder.
         */
        private CommonBusinessInfoBuilder() {
        }

        /**
         * Every field is pushed through a setter, so an unset builder field overwrites the
         * instance default; for example, context becomes null when withContext was never called.
         * The last step forces reportType back to BUSINESS, so a value from withReportType is
         * ignored here, and checkAvailable then requires a non-empty action.
         */
        public CommonBusinessInfo build() {
            CommonBusinessInfo commonBusinessInfo = new CommonBusinessInfo();
            commonBusinessInfo.setModuleType(moduleType);
            commonBusinessInfo.setReportType(reportType);
            commonBusinessInfo.setOrderId(orderId);
            commonBusinessInfo.setWmOrderId(wmOrderId);
            commonBusinessInfo.setNetworkType(networkType);
            commonBusinessInfo.setBusinessId(businessId);
            commonBusinessInfo.setTraceId(traceId);
            commonBusinessInfo.setPreviousTraceId(previousTraceId);
            commonBusinessInfo.setNextTraceId(nextTraceId);
            commonBusinessInfo.setSeqId(seqId);
            commonBusinessInfo.setAction(action);
            commonBusinessInfo.setEventTime(eventTime);
            commonBusinessInfo.setCostTime(costTime);
            commonBusinessInfo.setResult(result);
            commonBusinessInfo.setErrMsg(errMsg);
            commonBusinessInfo.setDesc(desc);
            commonBusinessInfo.setContext(context);
            commonBusinessInfo.setReportType(ReportType.BUSINESS);
            return commonBusinessInfo;
        }

        /**
         * Use this to apply withReportType: it runs build and then restores the builder's
         * reportType. For example, withReportType(ReportType.DEFAULT) gives an object that passes
         * checkAvailable without an action.
         */
        public CommonBusinessInfo buildWithReportType() {
            CommonBusinessInfo commonBusinessInfo = build();
            commonBusinessInfo.setReportType(reportType);
            return commonBusinessInfo;
        }

        /**
         * 新建builder
         */
        public static CommonBusinessInfoBuilder newBuilder() {
            return new CommonBusinessInfoBuilder();
        }

        /**
         * Each with method assigns one field and returns this, so calls chain, and a repeated call
         * keeps the last value.
         */
        public CommonBusinessInfoBuilder withAction(String action) {
            this.action = action;
            return this;
        }


        public CommonBusinessInfoBuilder withBusinessId(String businessId) {
            this.businessId = businessId;
            return this;
        }

        public CommonBusinessInfoBuilder withContext(Map<String, Object> context) {
            this.context = context;
            return this;
        }

        public CommonBusinessInfoBuilder withCostTime(long costTime) {
            this.costTime = costTime;
            return this;
        }

        public CommonBusinessInfoBuilder withDesc(String desc) {
            this.desc = desc;
            return this;
        }

        public CommonBusinessInfoBuilder withErrMsg(String errMsg) {
            this.errMsg = errMsg;
            return this;
        }

        public CommonBusinessInfoBuilder withEventTime(long eventTime) {
            this.eventTime = eventTime;
            return this;
        }

        public CommonBusinessInfoBuilder withModuleType(int moduleType) {
            this.moduleType = moduleType;
            return this;
        }

        /**
         * @Deprecated 实际上可以忽略，不做处理
         */
        @Deprecated
        public CommonBusinessInfoBuilder withLegacyType(int legacyType) {
            this.legacyType = legacyType;
            return this;
        }

        public CommonBusinessInfoBuilder withNetworkType(String networkType) {
            this.networkType = networkType;
            return this;
        }

        public CommonBusinessInfoBuilder withNextTraceId(String nextTraceId) {
            this.nextTraceId = nextTraceId;
            return this;
        }

        public CommonBusinessInfoBuilder withOrderId(String orderId) {
            this.orderId = orderId;
            return this;
        }

        public CommonBusinessInfoBuilder withPreviousTraceId(String previousTraceId) {
            this.previousTraceId = previousTraceId;
            return this;
        }

        /**
         * Only buildWithReportType applies this value; build overrides it with BUSINESS.
         */
        public CommonBusinessInfoBuilder withReportType(int reportType) {
            this.reportType = reportType;
            return this;
        }

        public CommonBusinessInfoBuilder withResult(int result) {
            this.result = result;
            return this;
        }

        public CommonBusinessInfoBuilder withSeqId(String seqId) {
            this.seqId = seqId;
            return this;
        }

        public CommonBusinessInfoBuilder withTraceId(String traceId) {
            this.traceId = traceId;
            return this;
        }

        public CommonBusinessInfoBuilder withWmOrderId(String wmOrderId) {
            this.wmOrderId = wmOrderId;
            return this;
        }



    }
}
