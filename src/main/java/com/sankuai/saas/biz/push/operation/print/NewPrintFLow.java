/*
 * Runs queued print messages one at a time on a shared single-thread scheduler. addPrint filters a
 * message through checkPrintState, queues it by job id and dispatches START. processNextPrint then
 * takes the head of the queue and either ends, drops, waits on, or connects and prints that
 * message. Connection and print results become PrintFlowEvents, and dispatchEvent turns each event
 * into the next scheduling step. The scheduled flag keeps one processing chain alive at a time.
 * When a message is left WAITING, the chain stays paused until onJobStatusChange delivers a final
 * status for its job id and dispatches RETRY or REMOVE_AND_CONTINUE.
 */
package com.sankuai.saas.biz.push.operation.print;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.meituan.android.time.SntpClock;
import com.sankuai.erp.core.PrinterException;
import com.sankuai.erp.core.PrinterSdk;
import com.sankuai.saas.biz.push.operation.PrintMsgHandler;
import com.sankuai.saas.biz.push.operation.print.enumeration.EventSource;
import com.sankuai.saas.biz.push.operation.print.enumeration.PrintFlowEvent;
import com.sankuai.saas.common.util.collection.ICELinkedMap;
import com.sankuai.saas.common.util.scheduler.PosSchedulers;
import com.sankuai.saas.foundation.printer.PrinterService;
import com.sankuai.saas.foundation.printer.listener.OnPrinterJobStatusListener;
import com.sankuai.saas.foundation.printer.util.ConvertUtils;
import com.sankuai.saas.foundation.printer.util.PrinterUtils;
import com.sankuai.saas.framework.BundlePlatform;

import java.util.Map;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import rx.Observable;
import rx.Observer;

public class NewPrintFLow implements OnPrinterJobStatusListener {
    /**
     * The field is static with one thread, so every instance shares one worker and scheduled runs
     * execute one after another.
     */
    private static final ScheduledThreadPoolExecutor scheduler = new ScheduledThreadPoolExecutor(1, new PosSchedulers.RxThreadFactory(NewPrintFLow.class.getSimpleName() + "-"));
    private static final String logTag = "NewPrintFLow";
    private static final long noDelay = 0;
    /**
     * Sentinel connect cost; printIfConnected checks for -1 and turns it into RETRY without
     * printing.
     */
    private static final long connectFailedCost = -1;
    public static final int printSuccessCode = 0;

    /**
     * Keyed by getPrintJobId, so a second message with the same id is refused by addPrint.
     * processNextPrint treats index 0 as the head, and entries leave only through
     * REMOVE_AND_CONTINUE.
     */
    private final ICELinkedMap<String, PrintMsgBO> printQueue = new ICELinkedMap<>();

    /**
     * True while a run is scheduled, in progress, or paused in WAITING; only the END event sets it
     * back to false.
     */
    private AtomicBoolean scheduled = new AtomicBoolean(false);

    /**
     * Emits 0 when the printer is already connected, the elapsed milliseconds after a successful
     * connect, and -1 when the connect fails or throws. onErrorReturn means connection errors
     * never reach the subscriber's onError.
     */
    private Observable<Long> checkPrinterConnection(PrintMsgBO printMsgBO) {
        PrinterInfo printerInfo = printMsgBO.getPrinterInfo();
        PrintTraceReporter.reportTraceWithBo("check_printer", printMsgBO);
        PrinterService service = BundlePlatform.getService(PrinterService.class);
        if (service.isConnected(printerInfo.getPuid())) {
            Map<String, Object> extra = PrintTraceReporter.createSingleEntryMap("connect_cost", noDelay);
            extra.put("value", "1");
            PrintTraceReporter.reportTraceWithBoAndExtra("check_printer_result", printMsgBO, extra);
            return Observable.just(noDelay);
        } else {
            // Connect start time, captured by both lambdas below to measure the connect cost.
            AtomicLong connectTS = new AtomicLong(SntpClock.currentTimeMillis());
            return service.connectPrinter(printerInfo.getPuid(), printerInfo.getDisplayBrand(), printerInfo.getModel())
                    .map(aBoolean -> onConnectResult(connectTS, printMsgBO, printerInfo, aBoolean))
                    .onErrorReturn(throwable -> onConnectError(printMsgBO, connectTS, printerInfo, throwable));
        }

    }

    private static Long onConnectResult(AtomicLong connectTS, PrintMsgBO printMsgBO, PrinterInfo printerInfo, Boolean aBoolean) {
        // The cost is measured with SntpClock, the same clock later used for print_cost.
        long connectCost = SntpClock.currentTimeMillis() - connectTS.get();
        if (aBoolean) {
            Map<String, Object> extra = PrintTraceReporter.createSingleEntryMap("connect_cost", connectCost);
            extra.put("value", "1");
            PrintTraceReporter.reportTraceWithBoAndExtra("check_printer_result", printMsgBO, extra);
            PrintReporter.reportConnectCost(printerInfo.getPuid(), connectCost);
            return connectCost;
        } else {
            Map<String, Object> extra = PrintTraceReporter.createSingleEntryMap("connect_cost", connectFailedCost);
            extra.put("value", "0");
            extra.put("message", "连接打印机失败");
            PrintTraceReporter.reportTraceWithBoAndExtra("check_printer_result", printMsgBO, extra);
            Map<String, Object> report = PrintReporter.getUserDeviceParams(printMsgBO);
            report.put("connect_cost", connectCost);
            PrintReporter.reportPrintResultSimple(false, 2, "连接打印机失败", report, null, printMsgBO, printerInfo);
            // The failure has already been reported with result code 2; returning -1 makes
            // printIfConnected yield RETRY.
            return connectFailedCost;
        }
    }

    /**
     * Reports the same way as a failed connect but passes the throwable along, and still returns
     * -1 so the message is retried.
     */
    private static Long onConnectError(PrintMsgBO printMsgBO, AtomicLong connectTS, PrinterInfo printerInfo, Throwable throwable) {
        Map<String, Object> extra = PrintTraceReporter.createSingleEntryMap("connect_cost", connectFailedCost);
        extra.put("value", "0");
        extra.put("message", "连接打印机异常");
        PrintTraceReporter.reportTraceWithBoAndExtra("check_printer_result", printMsgBO, extra);
        Map<String, Object> report = PrintReporter.getUserDeviceParams(printMsgBO);
        report.put("connect_cost", SntpClock.currentTimeMillis() - connectTS.get());
        PrintReporter.reportPrintResultSimple(false, 2, "连接打印机异常", report, throwable, printMsgBO, printerInfo);
        return connectFailedCost;
    }

    /**
     * 检查打印消息当前是否需要执行打印任务，返回要执行的事件。如果没有事件，就返回空。
     *
     * @param printMsgBO 要打印的单据
     * @return 要执行的事件
     */
    private PrintFlowEvent checkPrintState(PrintMsgBO printMsgBO) {
        // A null message means processNextPrint found the queue empty, so END stops the chain.
        if (printMsgBO == null) {
            return PrintFlowEvent.END;
        } else {
            // Printer info is reloaded on every check, so a printer change takes effect on the
            // next attempt. A message checked with no printer configured is reported with code 7
            // and ended.
            PrinterInfo printerInfo = PrinterInfo.loadPrinterInfo();
            if (TextUtils.isEmpty(printerInfo.getPuid())) {
                // 没有配置好打印机的时候，放弃该单据的打印
                PrintReporter.reportPrintResultSimple(false, 7, "没有配置打印机", null, null, printMsgBO, printerInfo);
                return PrintFlowEvent.END;
            } else {
                // Stored before the limit checks because doPrint and the reporters later read
                // printer info from the message.
                printMsgBO.setPrinterInfo(printerInfo);
                // A message over either failure limit is dropped and the queue moves on.
                if (isOverFailedCount(printMsgBO) || isOverFailedTime(printMsgBO)) {
                    return PrintFlowEvent.REMOVE_AND_CONTINUE;
                }
            }
            String jobId = printMsgBO.getPrintJobId();
            PrinterService printerService = BundlePlatform.getService(PrinterService.class);
            if (jobId != null) {
                int jobStatus = printerService.getJobStatus(jobId);
                // Status 5 (traced as DONE) drops the message without reprinting. Statuses 1, 2
                // and 3 (traced as SDK_DOING) wait. Status 8 (traced as TIMEOUT) waits only when
                // the printer's driverType is in the awaiting-final-result config. Every other
                // status, including 8 for other drivers, falls through and prints.
                if (jobStatus == 5) {
                    PrintTraceReporter.reportTraceWithBoAndExtra("has_printed", printMsgBO, PrintTraceReporter.createSingleEntryMap("JobStatus", "DONE"));
                    return PrintFlowEvent.REMOVE_AND_CONTINUE;
                } else if (jobStatus == 3 || jobStatus == 2 || jobStatus == 1) {
                    PrintTraceReporter.reportTraceWithBoAndExtra("has_printed", printMsgBO, PrintTraceReporter.createSingleEntryMap("JobStatus", "SDK_DOING"));
                    return PrintFlowEvent.WAITING;
                } else if (jobStatus == 8) {
                    int driverType = printerService.getPrinterDriverType(printerInfo.getPuid());
                    if (HornUtils.isAwaitingFinalResultOnTimeout(driverType)) {
                        Map<String, Object> extra = PrintTraceReporter.createSingleEntryMap("JobStatus", "TIMEOUT");
                        extra.put("driverType", driverType);
                        PrintTraceReporter.reportTraceWithBoAndExtra("has_printed", printMsgBO, extra);
                        return PrintFlowEvent.WAITING;
                    }
                }
            }
            // Null is the only result that leads callers to connect and print.
            return null;
        }
    }

    /**
     * Without force, a run that is already scheduled makes this a no-op, so a START from addPrint
     * does not open a second chain. RETRY and REMOVE_AND_CONTINUE pass force to continue the
     * current chain. For example, with scheduled true, START returns here, while RETRY schedules a
     * run 2000 ms later.
     */
    private void scheduleNext(long delay, boolean force) {
        if (scheduled.get() && !force) {
            return;
        }
        scheduled.set(true);
        // A negative delay is clamped to 0.
        long realDelay = delay < 0 ? noDelay : delay;
        scheduler.schedule(() -> processNextPrint(), realDelay, TimeUnit.MILLISECONDS);
    }

    // 失败次数超过配置上限时不再打印，上限为 -1 表示不限制
    private boolean isOverFailedCount(PrintMsgBO printMsgBO) {
        long maximumFailedCount = HornUtils.getMaximumFailedCount();
        // The compare is strict. With a maximum of 3, a failure count of 4 is over the limit and a
        // count of 3 is not.
        if (maximumFailedCount > -1 && printMsgBO.getPrintFailedCount() > maximumFailedCount) {
            Map<String, Object> extra = PrintTraceReporter.createSingleEntryMap("JobStatus", "FAILED");
            extra.put("failedCount", printMsgBO.getPrintFailedCount());
            extra.put("maximumFailedCount", maximumFailedCount);
            PrintTraceReporter.reportTraceWithBoAndExtra("out_of_failed_count", printMsgBO, extra);
            return true;
        }
        return false;
    }

    // 首次失败后持续时长超过配置上限时不再打印，上限为 -1 表示不限制
    private boolean isOverFailedTime(PrintMsgBO printMsgBO) {
        long maximumFailedTime = HornUtils.getMaximumFailedTime();
        // getDurationSinceFirstFailure returns 0 for a message that has never failed, so even a
        // maximum of 0 does not drop it.
        if (maximumFailedTime > -1 && printMsgBO.getDurationSinceFirstFailure() > maximumFailedTime) {
            Map<String, Object> extra = PrintTraceReporter.createSingleEntryMap("JobStatus", "FAILED");
            extra.put("failedTime", printMsgBO.getDurationSinceFirstFailure());
            extra.put("maximumFailedTime", maximumFailedTime);
            PrintTraceReporter.reportTraceWithBoAndExtra("out_of_failed_time", printMsgBO, extra);
            return true;
        }
        return false;
    }

    private void processNextPrint() {
        PrintMsgBO printMsgBO = null;
        if (printQueue.size() > 0) {
            // Reads the head without removing it, so a message sent to RETRY or WAITING stays at
            // the front.
            printMsgBO = printQueue.getByIndex(0);
        }
        PrintFlowEvent printFlowEvent = checkPrintState(printMsgBO);
        if (printFlowEvent == null) {
            // An effectively-final copy for use in the lambdas and the anonymous observer.
            PrintMsgBO current = printMsgBO;
            // Connection and printing both swallow their own errors through onErrorReturn, so
            // onError below only sees failures outside those steps and maps them to RETRY.
            checkPrinterConnection(printMsgBO)
                    .flatMap(connectCost -> printIfConnected(current, connectCost))
                    .subscribe(new Observer<PrintFlowEvent>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            dispatchEvent(PrintFlowEvent.RETRY, current, EventSource.PRINT);
                        }

                        @Override
                        public void onNext(PrintFlowEvent printFlowEvent) {
                            dispatchEvent(printFlowEvent, current, EventSource.PRINT);
                        }
                    });
        } else {
            // Events from the check come from the PRINT_CHECK source. END clears scheduled,
            // REMOVE_AND_CONTINUE advances, and WAITING pauses the chain.
            dispatchEvent(printFlowEvent, printMsgBO, EventSource.PRINT_CHECK);
            // A message added after the empty check had its START ignored; schedule it now.
            if (printMsgBO == null && printQueue.size() > 0 && scheduled.compareAndSet(false, true)) {
                scheduleNext(noDelay, true);
            }
        }

    }

    /**
     * On success, stores the connect cost and the print start time. onPrintResult, onPrintError
     * and onJobStatusChange all use these to report connect_cost and print_cost.
     */
    private Observable printIfConnected(PrintMsgBO printMsgBO, Long connectCost) {
        if (connectCost == -1) {
            return Observable.just(PrintFlowEvent.RETRY);
        } else {
            printMsgBO.setConnectCost(connectCost);
            printMsgBO.setStartPrintTimestamp(new AtomicLong(SntpClock.currentTimeMillis()));
            return doPrint(printMsgBO);
        }
    }

    /**
     * Maps the SDK result to the next event. Result 0 removes the message. Result 1 waits when the
     * driverType is configured to await a final result, leaving the message queued for
     * onJobStatusChange. Any other failure removes a manual reprint (PRINT_BY_HAND) without
     * retrying. Other messages get RETRY plus recordPrintFailure, which feeds the failure-limit
     * checks.
     */
    private static PrintFlowEvent onPrintResult(PrintMsgBO printMsgBO, PrinterInfo printerInfo, Integer integer) {
        Log.e(logTag, "printByReminiscentMode:jobId=" + printMsgBO.getPrintJobId() + " result=" + integer);
        // getStartPrintTimestamp returns 0 until printIfConnected sets it; here it has always been
        // set first.
        long printCost = SntpClock.currentTimeMillis() - printMsgBO.getStartPrintTimestamp();
        Map<String, Object> report = PrintReporter.getUserDeviceParams(printMsgBO);
        report.put("connect_cost", printMsgBO.getConnectCost());
        report.put("print_cost", printCost);
        PrintReporter.reportPrintResultSimple(
                integer == 0,
                integer,
                PrinterUtils.convertPrintResult(integer),
                report,
                null,
                printMsgBO,
                printerInfo);
        int driverType = BundlePlatform.getService(PrinterService.class).getPrinterDriverType(printerInfo.getPuid());
        PrintFlowEvent printFlowEvent;
        if (integer == 0) { // 打印成功
            PrintReporter.reportPrintCost(printerInfo.getPuid(), printCost);
            printFlowEvent = PrintFlowEvent.REMOVE_AND_CONTINUE;
        } else if (integer == 1 && HornUtils.isAwaitingFinalResultOnTimeout(driverType)) {
            printFlowEvent = PrintFlowEvent.WAITING;
        } else {
            if (printMsgBO.printTiming == PrintMsgBO.PRINT_BY_HAND) {
                printFlowEvent = PrintFlowEvent.REMOVE_AND_CONTINUE;
            } else {
                printFlowEvent = PrintFlowEvent.RETRY;
                printMsgBO.recordPrintFailure();
            }
        }
        Map<String, Object> loggingExtra = PrintTraceReporter.createSingleEntryMap("value", integer == 0 ? "1" : "0");
        loggingExtra.put("print_sdk_result", String.valueOf(integer));
        loggingExtra.put("printTiming", printMsgBO.printTiming);
        loggingExtra.put("driverType", driverType);
        loggingExtra.put("next_do", printFlowEvent.getLabel());
        PrintTraceReporter.reportTraceWithBoAndExtra("real_do_print_result", printMsgBO, loggingExtra);
        return printFlowEvent;
    }

    /**
     * Always returns RETRY with result code 9. Unlike onPrintResult, it does not call
     * recordPrintFailure, so print errors do not count toward the failure limits.
     */
    private static PrintFlowEvent onPrintError(PrintMsgBO printMsgBO, PrinterInfo printerInfo, Throwable throwable) {
        Map<String, Object> report = PrintReporter.getUserDeviceParams(printMsgBO);
        report.put("connect_cost", printMsgBO.getConnectCost());
        report.put("print_cost", SntpClock.currentTimeMillis() - printMsgBO.getStartPrintTimestamp());
        PrintReporter.reportPrintResultSimple(
                false,
                9,
                "打印出现异常",
                report,
                throwable,
                printMsgBO,
                printerInfo);
        PrintFlowEvent printFlowEvent;
        printFlowEvent = PrintFlowEvent.RETRY;
        Map<String, Object> loggingExtra = PrintTraceReporter.createSingleEntryMap("value", "0");
        loggingExtra.put("print_sdk_result", 9);
        loggingExtra.put("message", "打印出现异常");
        loggingExtra.put("next_do", printFlowEvent.getLabel());
        PrintTraceReporter.reportTraceWithBoAndExtra("real_do_print_result", printMsgBO, loggingExtra);
        return printFlowEvent;
    }

    private Observable<PrintFlowEvent> doPrint(@NonNull PrintMsgBO printMsgBO) {
        PrinterInfo printerInfo = printMsgBO.getPrinterInfo();
        PrintTraceReporter.reportTraceWithBo("real_do_print", printMsgBO);
        // Passes the message's job id, the same id that checkPrintState queries and that
        // onJobStatusChange looks up in the queue.
        return PrintMsgHandler.printJob(printerInfo, printMsgBO, printMsgBO.getPrintJobId())
                .map(integer -> onPrintResult(printMsgBO, printerInfo, integer))
                .onErrorReturn(throwable -> onPrintError(printMsgBO, printerInfo, throwable));
    }

    /**
     * 添加单据要去打印。
     *
     * @param printMsgBO 要打印的单据。
     */
    public void addPrint(PrintMsgBO printMsgBO) {
        // A duplicate id is not queued again, but START is still dispatched so an idle queue gets
        // processed.
        if (printQueue.get(printMsgBO.getPrintJobId()) != null) {
            PrintTraceReporter.reportTraceWithBoAndExtra("add_print_refused", printMsgBO, PrintTraceReporter.createSingleEntryMap("cur_prints_size", printQueue.size()));
            dispatchEvent(PrintFlowEvent.START, printMsgBO, EventSource.ADD_PRINT);
            return;
        }
        // The check also stores printer info on the message. It refuses messages that are already
        // printed, in progress, over a limit, or have no printer. A refused message is not queued,
        // yet START is still dispatched below.
        PrintFlowEvent printFlowEvent = checkPrintState(printMsgBO);
        if (printFlowEvent == null) {
            printQueue.put(printMsgBO.getPrintJobId(), printMsgBO);
            PrintTraceReporter.reportTraceWithBoAndExtra("add_print", printMsgBO, PrintTraceReporter.createSingleEntryMap("cur_prints_size", printQueue.size()));
        } else {
            PrintTraceReporter.reportTraceWithBoAndExtra("add_print_refused", printMsgBO, PrintTraceReporter.createSingleEntryMap("cur_prints_size", printQueue.size()));
        }
        // If a run is already pending, this START is a no-op because scheduleNext is called
        // without force.
        dispatchEvent(PrintFlowEvent.START, printMsgBO, EventSource.ADD_PRINT);
    }

    @Override
    public void onJobStatusChange(String printJobId, int status) {
        // Only statuses 5 and 4 are handled; 5 counts as success and 4 as failure.
        if (status != 5 && status != 4) {
            return;
        }
        PrintMsgBO printMsgBO = printQueue.get(printJobId);
        // Statuses for job ids no longer in the queue, such as already removed jobs, are ignored.
        if (printMsgBO == null) {
            return;
        }
        PrinterInfo printerInfo = printMsgBO.getPrinterInfo();
        int integer;
        PrintFlowEvent printFlowEvent;
        boolean success = status == 5;
        if (success) {
            integer = printSuccessCode;
            printFlowEvent = PrintFlowEvent.REMOVE_AND_CONTINUE;
        } else {
            printFlowEvent = PrintFlowEvent.RETRY;
            // Code 9 stays as the result if reading the driver status throws PrinterException.
            integer = 9;
            printMsgBO.recordPrintFailure();
            try {
                integer = ConvertUtils.convertPrintResultState(PrinterSdk.getDriverStatus(printerInfo.getPuid()), 9);
            } catch (PrinterException exception) {
                // 获取驱动状态失败时沿用默认错误码
            }
        }
        Map<String, Object> report = PrintReporter.getUserDeviceParams(printMsgBO);
        report.put("connect_cost", printMsgBO.getConnectCost());
        report.put("print_cost", SntpClock.currentTimeMillis() - printMsgBO.getStartPrintTimestamp());
        PrintReporter.reportPrintResultSimple(
                success,
                integer,
                PrinterUtils.convertPrintResult(integer),
                report,
                null,
                printMsgBO,
                printerInfo);
        // Dispatching REMOVE_AND_CONTINUE or RETRY resumes a chain that was paused in WAITING.
        dispatchEvent(printFlowEvent, printMsgBO, EventSource.JOB_STATUS_CHANGE);
    }

    /**
     * Logs the event, then maps it to scheduling. WAITING has no case, so nothing is scheduled and
     * scheduled stays true until another event is dispatched for the message.
     */
    public void dispatchEvent(PrintFlowEvent printFlowEvent, PrintMsgBO printMsgBO, EventSource eventSource) {

        Map<String, Object> loggingExtra = PrintTraceReporter.createSingleEntryMap("next_do", printFlowEvent.getLabel());
        loggingExtra.put("next_do_from", eventSource.getLabel());
        loggingExtra.put("cur_prints_size", printQueue.size());
        PrintTraceReporter.reportTraceWithBoAndExtra("do_next", printMsgBO, loggingExtra);

        switch (printFlowEvent) {
            case START:
                scheduleNext(0, false);
                break;
            case END:
                // Clearing the flag lets the next START schedule a run.
                scheduled.set(false);
                break;
            case RETRY:
                // The message stays at the head and is retried after 2000 ms.
                scheduleNext(2000, true);
                break;
            case REMOVE_AND_CONTINUE:
                // Removes by job id, so the message that was processed is the one removed.
                printQueue.remove(printMsgBO.getPrintJobId());
                scheduleNext(0, true);
                break;
        }
    }
}
