/*
 * Describes an online payment monitoring event as a CommonBusinessInfo subtype. It carries a pay
 * type, total fee, pay status, retry count, payment trace id and trade number. The nested builder
 * collects these with the common fields, then build() copies them onto a new OnlinePayInfo, fixes
 * the module type to ONLINE_PAY and the report type to 1, fills in fallbacks for the business id
 * and event time, and sets expand. toMap reports only the payment fields that hold a value, and
 * always includes pay_status.
 */
package com.sankuai.ng.business.common.monitor.bean.manage.bean;

import com.sankuai.ng.business.common.monitor.bean.base.CommonBusinessInfo;
import com.sankuai.ng.business.common.monitor.bean.manage.ManageModuleEnum;
import com.sankuai.ng.common.time.TimeManager;
import com.sankuai.ng.commonutils.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class OnlinePayInfo extends CommonBusinessInfo {
    /**
     * The number fields use -1 and the strings use "" to mean "absent" in toMap. payStatus has no
     * such sentinel and starts at 0.
     */
    private int payType = -1;
    private long totalFee = -1;
    private int payStatus = 0;
    private int retryTimes = -1;
    private String payMtraceId = "";
    private String tradeNo = "";



    @Override
    public Map<String, Object> toMap() {
        // For example, totalFee 1500, payType -1, retryTimes 2 and an empty tradeNo yield
        // total_fee=1500, retry_times=2 and pay_status, with no pay_type or trade_no.
        Map<String, Object> map = new HashMap<>();
        if (payType != -1) {
            map.put("pay_type", payType);
        }
        if (totalFee != -1) {
            map.put("total_fee", totalFee);
        }
        if (retryTimes != -1) {
            map.put("retry_times", retryTimes);
        }
        // String fields are skipped whenever StringUtils.isEmpty reports them as empty.
        if (!StringUtils.isEmpty(payMtraceId)) {
            map.put("pay_mtrace_id", payMtraceId);
        }
        if (!StringUtils.isEmpty(tradeNo)) {
            map.put("trade_no", tradeNo);
        }
        // Added unconditionally, so every map has pay_status, including 0 when it was never set.
        map.put("pay_status", payStatus);
        return map;
    }

    @Override
    public String toString() {
        // Recomputes toMap and toDataMap each time the string is built.
        return "OnlinePayInfo{" +
                "payType=" + payType +
                ", totalFee=" + totalFee +
                ", payStatus=" + payStatus +
                ", retryTimes=" + retryTimes +
                ", payMtraceId='" + payMtraceId + '\'' +
                ", tradeNo='" + tradeNo + '\'' +
                ", isExpand=" + expand +
                ", toMap=" + toMap() +
                ", toCommonBusinessMap=" + toDataMap() +
                ", toMap=" + toMap() +
                ", toCommonBusinessMap=" + toDataMap() +
                ", uniqueKey='" + getUniqueKey() + '\'' +
                ", checkAvailable=" + checkAvailable() +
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
                ", businessId='" + getBusinessId() + '\'' +
                ", wmOrderId='" + getWmOrderId() + '\'' +
                ", result=" + getResult() +
                ", reportType=" + getReportType() +
                '}';
    }

    public String getPayMtraceId() {
        return payMtraceId;
    }

    public int getPayStatus() {
        return payStatus;
    }

    public int getPayType() {
        return payType;
    }

    public int getRetryTimes() {
        return retryTimes;
    }

    public long getTotalFee() {
        return totalFee;
    }

    public String getTradeNo() {
        return tradeNo;
    }

    public void setPayMtraceId(String payMtraceId) {
        this.payMtraceId = payMtraceId;
    }

    public void setPayStatus(int payStatus) {
        this.payStatus = payStatus;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public void setRetryTimes(int retryTimes) {
        this.retryTimes = retryTimes;
    }

    public void setTotalFee(long totalFee) {
        this.totalFee = totalFee;
    }

    public void setTradeNo(String tradeNo) {
        this.tradeNo = tradeNo;
    }


    /**
     * Its defaults mirror the bean's, so payment fields a caller skips are still left out by toMap
     * after build().
     */
    public static final class OnlinePayInfoBuilder {
        private int payType = -1;
        private long totalFee = -1;
        private int payStatus = 0;
        private int retryTimes = -1;
        private String payMtraceId = "";
        private String tradeNo = "";
        private String businessId;
        private String orderId;
        /**
         * -1 here means "use the current time at build()".
         */
        private long eventTime = -1;
        private String networkType;
        private String action;
        private long costTime;
        private int result = 0;
        private String errMsg;
        private String desc;
        private Map<String, Object> context;

        private OnlinePayInfoBuilder() {
        }

        public static OnlinePayInfoBuilder builder() {
            return new OnlinePayInfoBuilder();
        }

        public OnlinePayInfoBuilder action(String action) {
            this.action = action;
            return this;
        }

        public OnlinePayInfoBuilder businessId(String businessId) {
            this.businessId = businessId;
            return this;
        }

        public OnlinePayInfoBuilder context(Map<String, Object> context) {
            this.context = context;
            return this;
        }

        public OnlinePayInfoBuilder costTime(long costTime) {
            this.costTime = costTime;
            return this;
        }

        public OnlinePayInfoBuilder desc(String desc) {
            this.desc = desc;
            return this;
        }

        public OnlinePayInfoBuilder errMsg(String errMsg) {
            this.errMsg = errMsg;
            return this;
        }

        public OnlinePayInfoBuilder eventTime(long eventTime) {
            this.eventTime = eventTime;
            return this;
        }

        public OnlinePayInfoBuilder networkType(String networkType) {
            this.networkType = networkType;
            return this;
        }

        public OnlinePayInfoBuilder orderId(String orderId) {
            this.orderId = orderId;
            return this;
        }

        public OnlinePayInfoBuilder payMtraceId(String payMtraceId) {
            this.payMtraceId = payMtraceId;
            return this;
        }

        public OnlinePayInfoBuilder payStatus(int payStatus) {
            this.payStatus = payStatus;
            return this;
        }

        public OnlinePayInfoBuilder payType(int payType) {
            this.payType = payType;
            return this;
        }

        public OnlinePayInfoBuilder result(int result) {
            this.result = result;
            return this;
        }

        public OnlinePayInfoBuilder retryTimes(int retryTimes) {
            this.retryTimes = retryTimes;
            return this;
        }

        public OnlinePayInfoBuilder totalFee(long totalFee) {
            this.totalFee = totalFee;
            return this;
        }

        public OnlinePayInfoBuilder tradeNo(String tradeNo) {
            this.tradeNo = tradeNo;
            return this;
        }

        /**
         * Builds a new OnlinePayInfo on each call, so one builder can produce several separate
         * events.
         */
        public OnlinePayInfo build() {
            OnlinePayInfo info = new OnlinePayInfo();
            info.setPayType(payType);
            info.setTotalFee(totalFee);
            info.setPayStatus(payStatus);
            info.setRetryTimes(retryTimes);
            info.setTradeNo(tradeNo);
            info.setNetworkType(networkType);
            info.setModuleType(ManageModuleEnum.ONLINE_PAY.getType());
            info.setPayMtraceId(payMtraceId);
            info.setReportType(1);
            info.setOrderId(orderId);
            // For example, businessId null with orderId "A1" sets both the business id and the
            // order id to "A1". A non-empty businessId is kept as given.
            info.setBusinessId(StringUtils.isEmpty(businessId) ? orderId : businessId);
            info.setAction(action);
            // Any other value, including 0, is stored as given. Only -1 is swapped for the
            // TimeManager current time.
            info.setEventTime(eventTime == -1 ? TimeManager.getInstance().currentTime() : eventTime);
            info.setCostTime(costTime);
            info.setResult(result);
            info.setErrMsg(errMsg);
            info.setDesc(desc);
            info.setContext(context);
            // Assigned directly on the field inherited from CommonBusinessInfo.
            info.expand = true;
            return info;
        }
    }
}
