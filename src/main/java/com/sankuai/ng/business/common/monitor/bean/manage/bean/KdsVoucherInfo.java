/*
 * Describes one smart KDS voucher monitoring event as a CommonBusinessInfo subtype that carries
 * two extra int fields, a work mode and a voucher type. Callers get instances from the nested
 * builder, which copies its collected values onto a new object. The builder also fixes the module
 * type to SMART_KDS_VOUCHER, the report type to 1, the event time to the moment of build, and the
 * expand flag to true. toMap then supplies the two voucher-specific keys, and toString dumps these
 * together with the shared base fields.
 */
package com.sankuai.ng.business.common.monitor.bean.manage.bean;

import com.sankuai.ng.business.common.monitor.bean.base.CommonBusinessInfo;
import com.sankuai.ng.business.common.monitor.bean.manage.ManageModuleEnum;
import com.sankuai.ng.common.time.TimeManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 智能KDS上报
 */

public class KdsVoucherInfo extends CommonBusinessInfo {

    /**
     * 工作模式
     */
    private int workMode;
    /**
     * 小票类型
     */
    private int voucherType;

    /**
     * Both keys are always written with no filtering, so a field that was never set is reported as
     * 0, the int default, rather than being left out.
     */
    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("work_mode", workMode);
        map.put("voucher_type", voucherType);
        return map;
    }

    @Override
    public String toString() {
        // Building this string calls toMap, toDataMap, checkAvailable and the base getters, so
        // whatever work those methods do runs again on every toString call.
        return "KdsVoucherInfo{" +
                "workMode=" + workMode +
                ", voucherType=" + voucherType +
                ", isExpand=" + expand +
                ", toMap=" + toMap() +
                ", toMap=" + toMap() +
                ", toCommonBusinessMap=" + toDataMap() +
                ", uniqueKey='" + getUniqueKey() + '\'' +
                ", checkAvailable=" + checkAvailable() +
                ", dataId='" + getDataId() + '\'' +
                ", moduleType=" + getModuleType() +
                ", orderId='" + getOrderId() + '\'' +
                ", traceId='" + getTraceId() + '\'' +
                ", previousTraceId='" + getPreviousTraceId() + '\'' +
                ", nextTraceId='" + getNextTraceId() + '\'' +
                ", seqId='" + getSeqId() + '\'' +
                ", action='" + getAction() + '\'' +
                ", eventTime=" + getEventTime() +
                ", costTime=" + getCostTime() +
                ", result=" + getResultCode() +
                ", errMsg='" + getErrMsg() + '\'' +
                ", desc='" + getDesc() + '\'' +
                ", context=" + getContext() +
                ", expand=" + isExpand() +
                ", netType='" + getNetworkType() + '\'' +
                ", businessId='" + getBusinessId() + '\'' +
                ", wmOrderId='" + getWmOrderId() + '\'' +
                ", result=" + getResult() +
                ", reportType=" + getReportType() +
                ", monitorType=" + getLegacyType() +
                '}';
    }

    public int getVoucherType() {
        return voucherType;
    }

    public int getWorkMode() {
        return workMode;
    }

    public void setVoucherType(int voucherType) {
        this.voucherType = voucherType;
    }

    public void setWorkMode(int workMode) {
        this.workMode = workMode;
    }



    /**
     * Collects values in its own fields and applies them only in build(), so setting a value after
     * build() has no effect on an instance already returned.
     */
    public static final class KdsVoucherInfoBuilder {
        private int workMode;
        private int voucherType;
        private String businessId;
        private String action;
        private String orderId;
        private long costTime;
        private int result;
        private String errMsg;
        private String desc;
        private Map<String, Object> context;


        /**
         * Private, so instances are obtained only through the static builder() factory.
         */
        private KdsVoucherInfoBuilder() {
        }

        public static KdsVoucherInfoBuilder builder() {
            return new KdsVoucherInfoBuilder();
        }

        public KdsVoucherInfoBuilder action(String action) {
            this.action = action;
            return this;
        }

        public KdsVoucherInfoBuilder businessId(String businessId) {
            this.businessId = businessId;
            return this;
        }

        public KdsVoucherInfoBuilder context(Map<String, Object> context) {
            this.context = context;
            return this;
        }

        public KdsVoucherInfoBuilder costTime(long costTime) {
            this.costTime = costTime;
            return this;
        }

        public KdsVoucherInfoBuilder desc(String desc) {
            this.desc = desc;
            return this;
        }

        public KdsVoucherInfoBuilder errMsg(String errMsg) {
            this.errMsg = errMsg;
            return this;
        }

        public KdsVoucherInfoBuilder orderId(String orderId) {
            this.orderId = orderId;
            return this;
        }

        public KdsVoucherInfoBuilder result(int result) {
            this.result = result;
            return this;
        }

        public KdsVoucherInfoBuilder voucherType(int voucherType) {
            this.voucherType = voucherType;
            return this;
        }

        public KdsVoucherInfoBuilder workMode(int workMode) {
            this.workMode = workMode;
            return this;
        }

        /**
         * Each call creates a fresh KdsVoucherInfo, so one builder can produce several independent
         * events from the same collected values.
         */
        public KdsVoucherInfo build() {
            KdsVoucherInfo kdsVoucherInfo = new KdsVoucherInfo();
            // The module type is fixed here and has no builder method, so every event built this
            // way is tagged as SMART_KDS_VOUCHER.
            kdsVoucherInfo.setModuleType(ManageModuleEnum.SMART_KDS_VOUCHER.getType());
            kdsVoucherInfo.setWorkMode(this.workMode);
            kdsVoucherInfo.setVoucherType(this.voucherType);
            kdsVoucherInfo.setBusinessId(this.businessId);
            kdsVoucherInfo.setAction(this.action);
            kdsVoucherInfo.setOrderId(this.orderId);
            kdsVoucherInfo.setCostTime(costTime);
            kdsVoucherInfo.setResult(this.result);
            kdsVoucherInfo.setErrMsg(this.errMsg);
            kdsVoucherInfo.setDesc(this.desc);
            kdsVoucherInfo.setContext(this.context);
            kdsVoucherInfo.setReportType(1);
            // The builder has no eventTime setter, so the timestamp is always the TimeManager time
            // at the moment build() runs, not when the event happened.
            kdsVoucherInfo.setEventTime(TimeManager.getInstance().currentTime());
            // Written directly on the field inherited from CommonBusinessInfo instead of through a
            // setter.
            kdsVoucherInfo.expand = true;
            return kdsVoucherInfo;
        }
    }
}
