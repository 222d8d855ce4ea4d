/*
 * Carries the outcome of one order print job (receipt type, print count, print duration, job
 * status and printer id) as a monitoring record built on CommonBusinessInfo.
 * OrderPrintJobInfoBuilder buffers every value in its own fields. On build() it creates a new
 * record, copies the values across and fixes the order-printer module type, report type 1 and the
 * expand flag. toMap() exposes only the five print fields under snake_case keys.
 */
package com.sankuai.ng.business.common.monitor.bean.manage.bean;

import com.sankuai.ng.business.common.monitor.bean.base.CommonBusinessInfo;
import com.sankuai.ng.business.common.monitor.bean.manage.ManageModuleEnum;
import com.sankuai.ng.common.time.TimeManager;

import java.util.HashMap;
import java.util.Map;

/**
 * @description 订单打印作业执行信息
 *
 **/
public class OrderPrintJobInfo extends CommonBusinessInfo {

    private int printReceiptType;

    private int printTimes;

    /**
     * A long duration kept separate from the inherited costTime, which the builder sets through
     * its own method.
     */
    private long printCostTime;

    private int printJobStatus;

    private String printerId;

    public long getPrintCostTime() {
        return printCostTime;
    }

    public int getPrintJobStatus() {
        return printJobStatus;
    }

    public int getPrintReceiptType() {
        return printReceiptType;
    }

    public int getPrintTimes() {
        return printTimes;
    }

    public String getPrinterId() {
        return printerId;
    }

    public void setPrintCostTime(long printCostTime) {
        this.printCostTime = printCostTime;
    }

    public void setPrintJobStatus(int printJobStatus) {
        this.printJobStatus = printJobStatus;
    }

    public void setPrintReceiptType(int printReceiptType) {
        this.printReceiptType = printReceiptType;
    }

    public void setPrintTimes(int printTimes) {
        this.printTimes = printTimes;
    }

    public void setPrinterId(String printerId) {
        this.printerId = printerId;
    }

    /**
     * Creates a new HashMap with five entries on each call. A null printerId is put as a null
     * value, which HashMap accepts, and the numeric fields appear as 0 when never set.
     */
    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> result = new HashMap<>();
        result.put("print_receipt_type",printReceiptType);
        result.put("print_times",printTimes);
        result.put("print_cost_time",printCostTime);
        result.put("print_job_status",printJobStatus);
        result.put("printer_id",printerId);
        return result;

    }

    /**
     * Holds values until build(). Each build() creates a fresh OrderPrintJobInfo, so one builder
     * can produce several independent records.
     */
    public static final class OrderPrintJobInfoBuilder {
        private int printReceiptType;
        private int printTimes;
        private long printCostTime;
        private int printJobStatus;
        private String printerId;
        private String dataId;
        private String action;
        private long eventTime;
        private long costTime;
        private int reportType;
        private String traceId;
        private String errMsg;
        private String desc;
        private Map<String,Object> context;

        private OrderPrintJobInfoBuilder() {
        }

        public OrderPrintJobInfo build() {
            OrderPrintJobInfo orderPrintJobInfo = new OrderPrintJobInfo();
            orderPrintJobInfo.setPrintReceiptType(printReceiptType);
            orderPrintJobInfo.setPrintTimes(printTimes);
            orderPrintJobInfo.setPrintCostTime(printCostTime);
            orderPrintJobInfo.setPrintJobStatus(printJobStatus);
            orderPrintJobInfo.setTraceId(traceId);
            orderPrintJobInfo.setPrinterId(printerId);
            orderPrintJobInfo.setModuleType(ManageModuleEnum.ORDER_PRINTER_MODULE.getType());
            orderPrintJobInfo.setReportType(1);
            // The value given to dataId() is stored as the business id; the record's data id is
            // not set here.
            orderPrintJobInfo.setBusinessId(dataId);
            orderPrintJobInfo.setAction(action);
            // Example: eventTime(-1) stores the current time from TimeManager, and eventTime(1000)
            // stores 1000. Never calling eventTime() stores 0, because the builder field starts at
            // 0, not -1.
            orderPrintJobInfo.setEventTime(eventTime == -1 ? TimeManager.getInstance().currentTime() : eventTime);
            orderPrintJobInfo.setCostTime(costTime);
            // The value given to reportType() is stored as the result, while the record's own
            // report type is fixed at 1 above.
            orderPrintJobInfo.setResult(reportType);
            orderPrintJobInfo.setErrMsg(errMsg);
            orderPrintJobInfo.setDesc(desc);
            orderPrintJobInfo.setContext(context);
            // Writes the inherited expand field directly instead of using a setter, which relies
            // on that field being visible to this class.
            orderPrintJobInfo.expand = true;
            return orderPrintJobInfo;
        }

        public static OrderPrintJobInfoBuilder newBuilder() {
            return new OrderPrintJobInfoBuilder();
        }

        public OrderPrintJobInfoBuilder action(String action) {
            this.action = action;
            return this;
        }

        public OrderPrintJobInfoBuilder dataId(String dataId) {
            this.dataId = dataId;
            return this;
        }


        /**
         * The builder keeps the map reference it is given, so changes the caller makes to that map
         * before build() are seen by build().
         */
        public OrderPrintJobInfoBuilder context(Map<String,Object> context) {
            this.context = context;
            return this;
        }

        public OrderPrintJobInfoBuilder costTime(long costTime) {
            this.costTime = costTime;
            return this;
        }

        public OrderPrintJobInfoBuilder desc(String desc) {
            this.desc = desc;
            return this;
        }

        public OrderPrintJobInfoBuilder errMsg(String errMsg) {
            this.errMsg = errMsg;
            return this;
        }

        public OrderPrintJobInfoBuilder eventTime(long eventTime) {
            this.eventTime = eventTime;
            return this;
        }

        public OrderPrintJobInfoBuilder traceId(String traceId) {
            this.traceId = traceId;
            return this;
        }

        public OrderPrintJobInfoBuilder printCostTime(long printCostTime) {
            this.printCostTime = printCostTime;
            return this;
        }

        public OrderPrintJobInfoBuilder printJobStatus(int printJobStatus) {
            this.printJobStatus = printJobStatus;
            return this;
        }

        public OrderPrintJobInfoBuilder printReceiptType(int printReceiptType) {
            this.printReceiptType = printReceiptType;
            return this;
        }

        public OrderPrintJobInfoBuilder printTimes(int printTimes) {
            this.printTimes = printTimes;
            return this;
        }

        public OrderPrintJobInfoBuilder printerId(String printerId) {
            this.printerId = printerId;
            return this;
        }

        public OrderPrintJobInfoBuilder reportType(int reportType) {
            this.reportType = reportType;
            return this;
        }
    }
}
