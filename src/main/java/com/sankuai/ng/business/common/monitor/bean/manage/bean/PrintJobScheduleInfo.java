/*
 * Records how one print job was scheduled (receipt type, print count, print duration, job status
 * and printer id) as a monitoring record on CommonBusinessInfo under the print-job-schedule
 * module. PrintJobScheduleInfoBuilder stores values in its own fields. build() creates a fresh
 * record each time, copies them over along with network type, action, timing, result, error text
 * and context, then fixes report type 1 and the expand flag. toMap() returns only the five print
 * fields.
 */
package com.sankuai.ng.business.common.monitor.bean.manage.bean;

import com.sankuai.ng.business.common.monitor.bean.base.CommonBusinessInfo;
import com.sankuai.ng.business.common.monitor.bean.manage.ManageModuleEnum;
import com.sankuai.ng.common.time.TimeManager;

import java.util.HashMap;
import java.util.Map;

/**
 *
 * @description 打印作业调度数据
 *
 **/
public class PrintJobScheduleInfo extends CommonBusinessInfo {

    private int printReceiptType;

    private int printTimes;

    private long printCostTime;

    private int printJobStatus;

    private String printerId;


    /**
     * Uses the same five keys as OrderPrintJobInfo.toMap(), so both record types produce maps of
     * identical shape; the module type set in build() is what distinguishes them.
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
     * Unlike OrderPrintJobInfoBuilder, this builder carries a network type and a direct result
     * value, and it has no trace id or report-type method.
     */
    public static final class PrintJobScheduleInfoBuilder {
        private int printReceiptType;
        private int printTimes;
        private long printCostTime;
        private int printJobStatus;
        private String printerId;
        private String dataId;
        private String networkType;
        private String action;
        private long eventTime;
        private long costTime;
        private int result;
        private String errMsg;
        private String desc;
        private Map<String,Object> context;

        private PrintJobScheduleInfoBuilder() {
        }

        /**
         * Each call creates a new record, so repeated build() calls return separate objects built
         * from the builder's current values.
         */
        public PrintJobScheduleInfo build() {
            PrintJobScheduleInfo printJobScheduleInfo = new PrintJobScheduleInfo();
            printJobScheduleInfo.setPrintReceiptType(printReceiptType);
            printJobScheduleInfo.setPrintTimes(printTimes);
            printJobScheduleInfo.setPrintCostTime(printCostTime);
            printJobScheduleInfo.setPrintJobStatus(printJobStatus);
            printJobScheduleInfo.setPrinterId(printerId);
            printJobScheduleInfo.setNetworkType(networkType);
            printJobScheduleInfo.setModuleType(ManageModuleEnum.PRINT_JOB_SCHEDULE.getType());
            printJobScheduleInfo.setReportType(1);
            // dataId() feeds the business id, not the data id.
            printJobScheduleInfo.setBusinessId(dataId);
            printJobScheduleInfo.setAction(action);
            // Example: eventTime(-1) gives the current time from TimeManager, and an untouched
            // builder gives 0 because its long field starts at 0. Any other value passes through
            // unchanged.
            printJobScheduleInfo.setEventTime(eventTime == -1 ? TimeManager.getInstance().currentTime() : eventTime);
            printJobScheduleInfo.setCostTime(costTime);
            // result() passes through unchanged here, while the report type is fixed at 1 above.
            printJobScheduleInfo.setResult(result);
            printJobScheduleInfo.setErrMsg(errMsg);
            printJobScheduleInfo.setDesc(desc);
            printJobScheduleInfo.setContext(context);
            // Writes the inherited expand field directly, as the order print builder does.
            printJobScheduleInfo.expand = true;
            return printJobScheduleInfo;
        }

        public static PrintJobScheduleInfoBuilder newBuilder() {
            return new PrintJobScheduleInfoBuilder();
        }

        public PrintJobScheduleInfoBuilder action(String action) {
            this.action = action;
            return this;
        }

        public PrintJobScheduleInfoBuilder dataId(String dataId) {
            this.dataId = dataId;
            return this;
        }

        /**
         * Keeps the caller's map by reference until build().
         */
        public PrintJobScheduleInfoBuilder context(Map<String,Object> context) {
            this.context = context;
            return this;
        }

        public PrintJobScheduleInfoBuilder costTime(long costTime) {
            this.costTime = costTime;
            return this;
        }

        public PrintJobScheduleInfoBuilder desc(String desc) {
            this.desc = desc;
            return this;
        }


        public PrintJobScheduleInfoBuilder errMsg(String errMsg) {
            this.errMsg = errMsg;
            return this;
        }

        public PrintJobScheduleInfoBuilder eventTime(long eventTime) {
            this.eventTime = eventTime;
            return this;
        }

        public PrintJobScheduleInfoBuilder networkType(String networkType) {
            this.networkType = networkType;
            return this;
        }

        public PrintJobScheduleInfoBuilder printCostTime(long printCostTime) {
            this.printCostTime = printCostTime;
            return this;
        }

        public PrintJobScheduleInfoBuilder printJobStatus(int printJobStatus) {
            this.printJobStatus = printJobStatus;
            return this;
        }

        public PrintJobScheduleInfoBuilder printReceiptType(int printReceiptType) {
            this.printReceiptType = printReceiptType;
            return this;
        }

        public PrintJobScheduleInfoBuilder printTimes(int printTimes) {
            this.printTimes = printTimes;
            return this;
        }

        public PrintJobScheduleInfoBuilder printerId(String printerId) {
            this.printerId = printerId;
            return this;
        }

        /**
         * Any int is accepted; no range is checked before it reaches setResult.
         */
        public PrintJobScheduleInfoBuilder result(int result) {
            this.result = result;
            return this;
        }
    }
}
