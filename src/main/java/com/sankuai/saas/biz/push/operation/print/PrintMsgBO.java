/*
 * Carries one print message's payload fields, plus the state that NewPrintFLow attaches to it
 * during printing: printer info, connect cost, print start time and failure counts. getPrintJobId
 * derives the id that keys the print queue and the SDK job, and caches it on first call.
 * recordPrintFailure and the two failure getters share a lazily created FailedInfo that the flow's
 * failure limits read. copy duplicates only the payload fields.
 */
package com.sankuai.saas.biz.push.operation.print;

import android.text.TextUtils;

import androidx.annotation.Keep;

import com.sankuai.saas.biz.order.legacyprint.model.PrintSceneConfig;
import com.sankuai.saas.common.util.log.SaLogger;
import com.sankuai.saas.common.util.security.DigestUtils;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicLong;

@Keep
public class PrintMsgBO implements Serializable {
    public long serverTS;
    public String template;
    String requestId;
    int sceneId;
    public String batchNo;
    public int contentType;
    // 打印时机
    public int printTiming;
    public String orderBizType;
    public boolean reminiscentMode;
    String printSceneUniqueKey;
    public String printOrderUniqueKey;
    String printAttributeType;
    public boolean unifyPushFlag;
    public boolean unifyReminiscent;
    public boolean unifyCompressed;

    /**
     * 手工重打印
     */
    public static final int PRINT_BY_HAND = 4;

    private static final String PRINT_JOB_ID_SEPARATOR = "-";

    private long mConnectCost;
    /**
     * Cached on first getPrintJobId call and never recomputed, so later field changes do not
     * change the id.
     */
    private String mJobId;
    private PrintMsgInfo mPrintMsgInfo;
    /**
     * Null until the first print attempt; getStartPrintTimestamp returns 0 until then.
     */
    private AtomicLong mStartPrintTime;
    private PrinterInfo mPrinterInfo;
    /**
     * Created lazily by whichever failure method runs first.
     */
    private FailedInfo failedInfo;

    private static final String TAG = "PrintSharkMsg";

    /**
     * Uses the template's MD5 except for manual reprints. If the digest throws or comes back
     * empty, it falls back to the field-based id. Manual reprints always use the field-based form,
     * which adds requestId, so each reprint request gets its own id.
     */
    private String getPrintJobIdByMD5() {
        String requestTag = null;

        if (printTiming != PRINT_BY_HAND) {
            try {
                requestTag = DigestUtils.getStringMd5(template);
            } catch (Exception e) {
                SaLogger.debugWithThrowable(TAG, "getPrintJobIdByMd5 error", e);
            }
        }
        if (TextUtils.isEmpty(requestTag)) {
            requestTag = getPrintJobIdByPrintInfo();
        }
        return requestTag;
    }

    private String getPrintJobIdByPrintInfo() {
        StringBuilder builder = new StringBuilder();
        // For example, batchNo "B1", contentType 2 and printTiming 1 give "B1-2-1". A manual
        // reprint with requestId "r9" gives "B1-2-4-r9".
        builder.append(batchNo).append(PRINT_JOB_ID_SEPARATOR).append(contentType).append(PRINT_JOB_ID_SEPARATOR).append(printTiming);
        if (printTiming == PRINT_BY_HAND) {
            builder.append(PRINT_JOB_ID_SEPARATOR).append(requestId);
        }
        return builder.toString();
    }

    /**
     * Copies only the payload fields. The cached job id, message info, printer info, timings and
     * failure state start empty on the copy.
     */
    public PrintMsgBO copy() {
        PrintMsgBO message = new PrintMsgBO();
        message.serverTS = serverTS;
        message.template = template;
        message.requestId = requestId;
        message.sceneId = sceneId;
        message.batchNo = batchNo;
        message.contentType = contentType;
        message.printTiming = printTiming;
        message.orderBizType = orderBizType;
        message.reminiscentMode = reminiscentMode;
        message.printSceneUniqueKey = printSceneUniqueKey;
        message.printOrderUniqueKey = printOrderUniqueKey;
        message.printAttributeType = printAttributeType;
        message.unifyPushFlag = unifyPushFlag;
        message.unifyReminiscent = unifyReminiscent;
        message.unifyCompressed = unifyCompressed;
        return message;

    }

    public long getDurationSinceFirstFailure() {
        if (failedInfo == null) {
            failedInfo = new FailedInfo();
        }
        // Returns 0 for a message that has never failed; otherwise returns milliseconds since the
        // first failure. This uses System.currentTimeMillis, the same clock recordPrintFailure
        // uses.
        return failedInfo.firstFailureTime > 0 ? System.currentTimeMillis() - failedInfo.firstFailureTime : failedInfo.firstFailureTime;
    }

    public long getPrintFailedCount() {
        if (failedInfo == null) {
            failedInfo = new FailedInfo();
        }
        return failedInfo.failedCount;
    }

    public String getPrintJobId() {
        if (mJobId == null) {
            // Precedence is the scene unique key, then the MD5 switch, then the field-based id.
            if (!TextUtils.isEmpty(printSceneUniqueKey)) {
                mJobId = printSceneUniqueKey;
            } else if (HornUtils.isPrintJobIdByMd5Enabled()) {
                mJobId = getPrintJobIdByMD5();
            } else {
                mJobId = getPrintJobIdByPrintInfo();
            }
        }
        return mJobId;
    }

    public PrintSceneConfig getPrintSceneConfig() {
        if (mPrintMsgInfo == null) {
            return null;
        }
        return mPrintMsgInfo.config;
    }

    public long getStartPrintTimestamp() {
        return mStartPrintTime != null ? mStartPrintTime.get() : 0;
    }

    public void recordPrintFailure() {
        if (this.failedInfo == null) {
            failedInfo = new FailedInfo();
        }
        // Every call adds one failure, while the first-failure time is set only once, on the first
        // call.
        this.failedInfo.failedCount += 1;
        if (this.failedInfo.firstFailureTime <= 0) {
            this.failedInfo.firstFailureTime = System.currentTimeMillis();
        }
    }

    public long getConnectCost() {
        return mConnectCost;
    }

    public PrinterInfo getPrinterInfo() {
        return mPrinterInfo;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setConnectCost(long connectCost) {
        mConnectCost = connectCost;
    }

    void setPrintMsgInfo(PrintMsgInfo printMsgInfo) {
        mPrintMsgInfo = printMsgInfo;
    }

    public void setPrinterInfo(PrinterInfo printerInfo) {
        mPrinterInfo = printerInfo;
    }

    public void setStartPrintTimestamp(AtomicLong startPrintTime) {
        mStartPrintTime = startPrintTime;
    }
}
