/*
 * Receives print push messages, turns them into PrintMsgBO jobs and runs each through
 * dispatchPrint, which checks channel settings and printer configuration. It then either hands the
 * job to NewPrintFLow or, when HornUtils disables the new flow, connects if needed and prints
 * directly. Results of direct printing feed two pieces of shared state: failedQueue, whose head is
 * retried after each later success, and timeoutMap, which holds jobs until onJobStatusChange
 * delivers a final status from the PrinterService listener registered in the constructor.
 * printFromJson is a separate static path that only reports a failed result for each print
 * operation in a payload. Connect and print work subscribes on a single-thread executor or the
 * RxJava io scheduler, chosen on each call.
 */
package com.sankuai.saas.biz.push.operation;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONObject;
import com.meituan.android.time.SntpClock;
import com.sankuai.erp.core.PrinterException;
import com.sankuai.erp.core.PrinterSdk;
import com.sankuai.erp.core.bean.DriverStatus;
import com.sankuai.saas.biz.order.OrderService;
import com.sankuai.saas.biz.push.operation.print.HornUtils;
import com.sankuai.saas.biz.push.operation.print.NewPrintFLow;
import com.sankuai.saas.biz.push.operation.print.PrintMsgBO;
import com.sankuai.saas.biz.push.operation.print.PrintObjConverter;
import com.sankuai.saas.biz.push.operation.print.PrintReporter;
import com.sankuai.saas.biz.push.operation.print.PrintTraceReporter;
import com.sankuai.saas.biz.push.operation.print.PrinterInfo;
import com.sankuai.saas.biz.push.util.ChannelUtils;
import com.sankuai.saas.common.util.scheduler.PosSchedulers;
import com.sankuai.saas.foundation.printer.PrinterService;
import com.sankuai.saas.foundation.printer.listener.OnPrinterJobStatusListener;
import com.sankuai.saas.foundation.printer.util.ConvertUtils;
import com.sankuai.saas.foundation.printer.util.PrinterUtils;
import com.sankuai.saas.foundation.push.model.PushMessage;
import com.sankuai.saas.framework.BundlePlatform;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import rx.Observable;
import rx.Observer;
import rx.Scheduler;
import rx.functions.Actions;
import rx.schedulers.Schedulers;

/**
 * Serves both as the handler for print push operations and as the job status listener; the
 * constructor registers each instance, so every constructed handler receives status callbacks.
 */
public final class PrintMsgHandler implements IOperationHandler, OnPrinterJobStatusListener {

    /**
     * Compared against each operation's "operation" field in isPrintOperation to pick print
     * operations out of a combined payload.
     */
    static final String PRINT_OPERATION = "print";

    private static final String TAG = "PrintMsgHandler";

    /**
     * The check in doPrint uses a strict greater-than, so an offer still happens at size 50 and
     * the queue can reach 51 entries.
     */
    private static final int MAX_FAILED_QUEUE_SIZE = 50;//失败队列的最大长度，超过后不再加入

    /**
     * Receives every dispatched job when the new flow is enabled, and in that mode is also
     * forwarded every job status change.
     */
    NewPrintFLow printFlow;

    /**
     * A single thread, so connect and print work subscribed on PRINT_SCHEDULER runs one task at a
     * time in submission order; being static, it is shared by all handler instances.
     */
    private static final Executor PRINT_EXECUTOR = Executors.newFixedThreadPool(
            1, new PosSchedulers.RxThreadFactory("Print1RxSingle-"));

    private static final Scheduler PRINT_SCHEDULER = Schedulers.from(PRINT_EXECUTOR);

    /**
     * Holds jobs whose direct print returned a nonzero result, excluding hand-triggered jobs and
     * jobs held in timeoutMap; drained one job per successful print in retryFailedJob.
     */
    private volatile ConcurrentLinkedQueue<PrintMsgBO> failedQueue = new ConcurrentLinkedQueue<>();
    /**
     * Keyed by print job id; filled in doPrint and emptied in onJobStatusChange, with every access
     * synchronized on the map object itself.
     */
    private volatile HashMap<String, PrintMsgBO> timeoutMap = new HashMap<>();

    public PrintMsgHandler() {
        BundlePlatform.getService(PrinterService.class).registerJobStatusListener(this);
        printFlow = new NewPrintFLow();
    }

    /**
     * Takes at most one job per call, so three queued failures need three later successful prints
     * to be replayed; queue_size is the size after removal. Re-dispatch reloads printer info, so a
     * retry can go to a different printer than the first attempt.
     */
    private void retryFailedJob() {
        PrintMsgBO bo = failedQueue.poll();
        if (bo != null) {
            Map<String, Object> tags = new HashMap<>();
            tags.put("queue_size", failedQueue.size());
            PrintTraceReporter.reportTraceWithBoAndExtra("print_from_fail_queue", bo, tags);
            dispatchPrint(bo);
        }
    }

    /**
     * Does not print. It reports a failed result for each print job found in the payload, with a
     * code derived from errCode. Printer info is loaded once, before parsing, and shared by all
     * reports, and errors anywhere in the chain are swallowed by the empty error action. No
     * scheduler is given, so the work runs on the calling thread.
     */
    public static void printFromJson(@NonNull final JSONObject originData,final int errCode) {
        final PrinterInfo printerInfo = PrinterInfo.loadPrinterInfo();
        // One payload can expand into several operations, and each print operation can convert
        // into several PrintMsgBO, so one call may produce many reports.
        Observable.fromCallable(() -> parseOperations(originData))
                .flatMap(Observable::from)
                .filter(operation -> isPrintOperation(operation))
                .map(PrintObjConverter::convertToPrintMsgs)
                .flatMap(Observable::from)
                .doOnNext(bo -> reportPrintError(errCode,printerInfo,bo))
                .subscribe(Actions.empty(), Actions.empty());
    }

    /**
     * Reached only from dispatchPrint's legacy path when the printer is not connected. A true
     * result continues to doPrint; a false result or an error reports result code 2, and the job
     * ends there without entering failedQueue.
     */
    private void connectAndPrint(@NonNull final PrintMsgBO bo) {
        final PrinterInfo printerInfo = bo.getPrinterInfo();
        PrintTraceReporter.reportTraceWithBo("start_connect",bo);
        // Held in an AtomicLong so the anonymous observer can read the start time captured before
        // the connect request was made.
        final AtomicLong startConnectTS = new AtomicLong(SntpClock.currentTimeMillis());
        BundlePlatform.getService(PrinterService.class)
                      .connectPrinter(printerInfo.getPuid(),
                                      printerInfo.getDisplayBrand(),
                                      printerInfo.getModel())
                      .subscribeOn(getPrintScheduler())
                      .subscribe(new Observer<Boolean>() {
                          @Override
                          public void onCompleted() {

                          }

                          // Reports "1" for a successful connect and "0" for both a refused
                          // connect and an error, with the message distinguishing the two.
                          void traceConnectResult(String val, String message) {
                              Map<String, Object> tags = PrintTraceReporter.createSingleEntryMap("value", val);
                              tags.put("message", message);
                              PrintTraceReporter.reportTraceWithBoAndExtra("connect_result", bo, tags);
                          }

                          @Override
                          public void onError(Throwable e) {
                              Map<String, Object> props = PrintReporter.getUserDeviceParams(bo);
                              // Connect cost on error is measured from the request to the moment
                              // the error arrives.
                              props.put("connect_cost", SntpClock.currentTimeMillis() - startConnectTS.get());
                              PrintReporter.reportPrintResultSimple(false, 2,
                                                                    "连接打印机异常",
                                                                    props, e, bo, printerInfo);
                              traceConnectResult("0", "连接打印机异常");
                          }

                          @Override
                          public void onNext(Boolean connected) {
                              // Computed before branching so the success trace and the failure
                              // report use the same measured cost.
                              long cost = SntpClock.currentTimeMillis() - startConnectTS.get();
                              if (connected) {
                                  traceConnectResult("1", "连接打印机成功");
                                  PrintReporter.reportConnectCost(printerInfo.getPuid(), cost);
                                  // Stored on the job so the later print reports from doPrint can
                                  // include connect_cost.
                                  bo.setConnectCost(cost);
                                  doPrint(bo);
                              } else {
                                  traceConnectResult("0", "连接打印机失败");
                                  Map<String, Object> props = PrintReporter.getUserDeviceParams(bo);
                                  props.put("connect_cost", cost);
                                  PrintReporter.reportPrintResultSimple(false, 2,
                                                                        "连接打印机失败",
                                                                        props, null, bo, printerInfo);
                              }
                          }
                      });
    }

    /**
     * Chooses between two PrinterService.print overloads. When unifyPushFlag is false and
     * reminiscentMode is true, OrderService renders the template to bytes locally and they are
     * sent with mode 4. Otherwise the template itself is sent with mode 2, plus flag 32 when
     * unifyReminiscent is set and 0 when it is not. With unifyPushFlag true, the second branch is
     * taken whatever reminiscentMode holds.
     */
    public static Observable<Integer> printJob(@NonNull PrinterInfo printerInfo,@NonNull PrintMsgBO printMsgBO,
                                               String jobId){

        if(!printMsgBO.unifyPushFlag && printMsgBO.reminiscentMode){
            // Uses nanoTime, so order_transform_time is reported in nanoseconds, as a string.
            long transformStartTime = System.nanoTime();
            // Rendering happens here, before any Observable is returned, so it runs on the
            // caller's thread and not on the scheduler that doPrint later subscribes on.
            byte[] data = BundlePlatform.getService(OrderService.class).printOrder(printMsgBO.template,printMsgBO.getPrintSceneConfig());
            PrintTraceReporter.reportTraceWithBoAndExtra("reminiscent_data_ready",printMsgBO,
                    PrintTraceReporter.createSingleEntryMap("order_transform_time",
                            String.valueOf(System.nanoTime() - transformStartTime)));
            // Rendered output of one byte or fewer short-circuits with result 9 without calling
            // the printer; null data passes this check and is handed to print as is.
            if(data != null && data.length <= 1){
                return Observable.just(9);
            }
            return BundlePlatform.getService(PrinterService.class).print(
                    printerInfo.getPuid(), 4, jobId,null, data);
        }else{
            return BundlePlatform.getService(PrinterService.class).print(
                    printerInfo.getPuid(), 2, jobId, null,
                    printMsgBO.unifyReminiscent ? 32 : 0, printMsgBO.template);
        }
    }

    /**
     * Read on each call, so a config change takes effect on the next connect or print.
     * PRINT_SCHEDULER runs jobs one at a time; the io scheduler can run them in parallel.
     */
    private Scheduler getPrintScheduler() {
        return HornUtils.isDiyExecutorEnabled() ? PRINT_SCHEDULER : Schedulers.io();
    }

    /**
     * Maps errCode 101 to result 10, 102 to 11, 103 to 12, and any other value, zero included, to
     * 9; every branch reports failure with no extra properties and no throwable.
     */
    private static void reportPrintError(int i,PrinterInfo printerInfo,PrintMsgBO printMsgBO){
        if (i == 101) {
            PrintReporter.reportPrintResultSimple(false,
                                                  10,
                                                  "未登录",
                                                  null, null
                    , printMsgBO, printerInfo);
        } else if (i == 102) {
            PrintReporter.reportPrintResultSimple(false,
                                                  11,
                                                  "租户不匹配",
                                                  null, null
                    , printMsgBO, printerInfo);
        } else if (i == 103) {
            PrintReporter.reportPrintResultSimple(false,
                                                  12,
                                                  "门店不匹配",
                                                  null, null
                    , printMsgBO, printerInfo);
        } else {
            PrintReporter.reportPrintResultSimple(false,
                                                  9,
                                                  "未知异常",
                                                  null, null
                    , printMsgBO, printerInfo);
        }
    }

    /**
     * Shared entry point for jobs from handle, from retryFailedJob, and from onJobStatusChange
     * after a failure. The channel gate is checked before the printer config, so a closed channel
     * reports code 7 with the extra argument 50 even when no printer is configured.
     */
    private void dispatchPrint(PrintMsgBO bo) {
        // Loaded fresh on each dispatch, replacing any printer info the job carried from an
        // earlier attempt.
        final PrinterInfo printInfo = PrinterInfo.loadPrinterInfo();
        PrintTraceReporter.reportTraceWithBo("get_printer_info", bo);
        // printTiming 5 only adds a trace; it does not change how the job is routed.
        if (bo.printTiming == 5) {
            PrintTraceReporter.reportTraceWithBo("remedy_order", bo);
        }

        // Receive delay is reported only when the message carried a positive server timestamp.
        if (bo.serverTS > 0) {
            PrintReporter.reportReceiveDelay(printInfo.getPuid(), SntpClock
                    .currentTimeMillis() - bo.serverTS);
        }

        if (!ChannelUtils.canPrintByChannel(bo.orderBizType, bo.printTiming)) {
            PrintReporter.reportPrintResult(false, 7, "自动打印关闭，无需处理", null, null,
                                            bo, printInfo, 50);
            PrintTraceReporter.reportTraceWithBo("channel_close_print", bo);
            return;
        }

        // A null or empty puid ends the job with code 7, before the job's printer info is set.
        if (TextUtils.isEmpty(printInfo.getPuid())) {
            PrintReporter.reportPrintResultSimple(false, 7, "没有配置打印机", null, null,
                                                  bo, printInfo);
            return;
        }

        // Must come before both routes, because connectAndPrint, doPrint and onJobStatusChange
        // read the printer from the job.
        bo.setPrinterInfo(printInfo);

        if (HornUtils.isNewFlowDisabled()) {
            PrintTraceReporter.reportTraceWithBo("check_printer_connected", bo);
            PrinterService pService = BundlePlatform.getService(PrinterService.class);
            if (pService.isConnected(printInfo.getPuid())) {
                // Zero because no connect was made on this path, so connect_cost in the print
                // reports reads 0.
                bo.setConnectCost(0L);
                doPrint(bo);
            } else {
                connectAndPrint(bo);
            }
        } else {
            printFlow.addPrint(bo);
        }
    }

    /**
     * Checks the existing status of the job id first so a re-dispatched job is not printed twice:
     * statuses 1, 2, 3 and 5 stop it, and status 8, traced as TIMEOUT, stops it only when the
     * driver type awaits a final result. A null job id skips the check.
     */
    private void doPrint(@NonNull final PrintMsgBO bo) {
        final PrinterInfo printerInfo = bo.getPrinterInfo();
        PrintTraceReporter.reportTraceWithBo("start_print", bo);
        final String jobId = bo.getPrintJobId();
        final PrinterService pService = BundlePlatform.getService(PrinterService.class);

        if (jobId != null) {
            int jobStatus = pService.getJobStatus(jobId);
            if (jobStatus == 5 || jobStatus == 3
                    || jobStatus == 2 || jobStatus == 1) {
                PrintTraceReporter.reportTraceWithBoAndExtra("has_printed", bo,
                        PrintTraceReporter.createSingleEntryMap("JobStatus", jobStatus));
                return;
            }
            if (jobStatus == 8) {
                int driverType = pService.getPrinterDriverType(printerInfo.getPuid());
                if (HornUtils.isAwaitingFinalResultOnTimeout(driverType)) {
                    Map<String, Object> tags = PrintTraceReporter.createSingleEntryMap("JobStatus", "TIMEOUT");
                    tags.put("driverType", driverType);
                    PrintTraceReporter.reportTraceWithBoAndExtra("has_printed", bo, tags);
                    return;
                }
            }
        }
        // Reset on every attempt, so print_cost here and in onJobStatusChange is measured from the
        // latest attempt.
        bo.setStartPrintTimestamp(new AtomicLong(SntpClock
                .currentTimeMillis()));

        // Subscribing starts the print; the outcome is handled only in the observer, so doPrint
        // itself returns before the result is known.
        printJob(printerInfo, bo, jobId).subscribeOn(getPrintScheduler())
                                        .subscribe(new Observer<Integer>() {
                                            @Override
                                            public void onCompleted() {

                                            }

                                            // An error reports code 9 and ends the job: it is
                                            // neither queued for retry nor does it trigger
                                            // retryFailedJob.
                                            @Override
                                            public void onError(Throwable e) {
                                                Map<String, Object> props = PrintReporter.getUserDeviceParams
                                                        (bo);
                                                props.put("connect_cost", bo.getConnectCost());
                                                props.put("print_cost", SntpClock.currentTimeMillis() - bo
                                                        .getStartPrintTimestamp());
                                                PrintReporter.reportPrintResultSimple(false, 9, "打印出现异常",
                                                                                      props, e, bo,
                                                                                      printerInfo);
                                                PrintTraceReporter.reportTraceWithBoAndExtra
                                                        ("print_result", bo, PrintTraceReporter
                                                                .createSingleEntryMap("value", "0"));
                                            }

                                            @Override
                                            public void onNext(Integer sdkResult) {
                                                Log.e(TAG, "printByReminiscentMode:jobId=" + jobId + " result=" + sdkResult);
                                                long cost = SntpClock.currentTimeMillis() - bo
                                                        .getStartPrintTimestamp();
                                                Map<String, Object> props = PrintReporter.getUserDeviceParams(bo);
                                                props.put("connect_cost", bo.getConnectCost());
                                                props.put("print_cost", cost);
                                                // Success is reported only for result 0; any other
                                                // sdkResult is passed through as the result code,
                                                // along with its converted message.
                                                PrintReporter.reportPrintResultSimple(sdkResult == 0, sdkResult,
                                                                                      PrinterUtils.convertPrintResult(sdkResult),
                                                                                      props, null, bo,
                                                                                      printerInfo);

                                                // The driver type is read after the print returns
                                                // and feeds both the trace and the timeout decision
                                                // below.
                                                int driverType = pService.getPrinterDriverType(printerInfo.getPuid());
                                                Map<String, Object> tags = PrintTraceReporter.createSingleEntryMap
                                                        ("value", "1");
                                                tags.put("print_sdk_result", String.valueOf(sdkResult));
                                                tags.put("printTiming",  bo.printTiming);
                                                tags.put("driverType", driverType);
                                                PrintTraceReporter.reportTraceWithBoAndExtra("print_result",
                                                                                             bo, tags);
                                                // Each success replays one queued failure, and a
                                                // replayed job that succeeds replays the next, so
                                                // the queue drains as a chain of successes.
                                                if (sdkResult == 0) {
                                                    PrintReporter.reportPrintCost(printerInfo.getPuid(), cost);
                                                    retryFailedJob();
                                                } else {
                                                    // printTiming 4, traced as printByHand, is never
                                                    // retried or held for a final result, whatever the
                                                    // failure.
                                                    if (bo.printTiming == 4) {
                                                        tags.put("endCase", "printByHand");
                                                        PrintTraceReporter.reportTraceWithBoAndExtra("not_success_but_end", bo, tags);
                                                        return;
                                                    }
                                                    if (sdkResult == 1) {//超时，驱动支持时加入异步主动报告清单
                                                        // Held under the same job id that onJobStatusChange
                                                        // receives. When the driver cannot await a final
                                                        // result, the job falls through to the failed queue
                                                        // like any other failure.
                                                        if (HornUtils.isAwaitingFinalResultOnTimeout(driverType)) {
                                                            synchronized (timeoutMap) {
                                                                timeoutMap.put(bo.getPrintJobId(), bo);
                                                                tags.put("new_timeout_map_size", timeoutMap.size());
                                                            }
                                                            PrintTraceReporter.reportTraceWithBoAndExtra("add_to_timeout_map", bo, tags);
                                                            Log.e(TAG, "printByReminiscentMode:jobId=" + jobId + " result=" + sdkResult + " add to waitingFinalResult");
                                                            return;
                                                        } else {
                                                            PrintTraceReporter.reportTraceWithBoAndExtra("timeout_but_do_nothing", bo, tags);
                                                        }
                                                    }

                                                    // Past the limit the job is only traced and dropped;
                                                    // it is not retried later.
                                                    if (failedQueue.size() > MAX_FAILED_QUEUE_SIZE) {
                                                        tags.put("endCase", "overMaxFailedQueueSize");
                                                        PrintTraceReporter.reportTraceWithBoAndExtra("not_success_but_end", bo, tags);
                                                        return;
                                                    }
                                                    // The queue itself is unbounded, so the size check
                                                    // above is the only limit on growth.
                                                    failedQueue.offer(bo);
                                                    PrintTraceReporter.reportTraceWithBoAndExtra("add_to_fail_queue", bo, tags);
                                                }
                                            }
                                        });
    }

    /**
     * Parses the payload at once and acks each request id to OrderService before anything is
     * printed. Dispatch happens only when the returned Observable is subscribed, so nothing prints
     * if the caller never subscribes. The emitted value is always 0, because dispatch does not
     * wait for the print and its outcome never reaches this result.
     */
    @Override
    public Observable<Integer> handle(@NonNull final JSONObject originData, @Nullable PushMessage pushObj) {
        PrintTraceReporter.reportTrace("receive", originData);
        // One parse covers the whole payload, so every job's trace carries the same total parse
        // cost.
        long startTS = System.currentTimeMillis();
        List<PrintMsgBO> printBOs = PrintObjConverter.convertToPrintMsgs(originData);
        long endTS = System.currentTimeMillis();
        for(final PrintMsgBO bo : printBOs){
            OrderService orderService = BundlePlatform.getService(OrderService.class);
            orderService.printPushAck(bo.getRequestId());

            Map<String, Object> props = PrintTraceReporter
                    .createSingleEntryMap("data_parse_total_cost", endTS - startTS);
            // The template is added to the trace only for compressed payloads.
            if (bo.unifyCompressed) {
                props.put("template", bo.template);
            }
            PrintTraceReporter.reportTraceWithBoAndExtra("data_parse_success", bo, props);
        }

        return Observable.from(printBOs)
                         .doOnNext(printMsgBO -> dispatchPrint(printMsgBO))
                         .toList()
                         .map(responseBOs -> resultOk(responseBOs));

    }


    /**
     * Called by PrinterService for each job status change. In new-flow mode it is forwarded to
     * printFlow first, and the timeout handling below still runs in both modes. Only statuses 5
     * and 4 continue, and only for job ids found in timeoutMap.
     */
    @Override
    public void onJobStatusChange(String jobId, int status) {

        if (!HornUtils.isNewFlowDisabled()) {
            printFlow.onJobStatusChange(jobId, status);
        }

        Log.e(TAG, "onJobStatusChange:jobId=" + jobId + " status=" + status);

        if (status != 5 && status != 4) {
            return;
        }

        PrintMsgBO bo;
        // Removing under the lock means a job's final status is handled once; a second callback
        // for the same id finds nothing and returns.
        synchronized (timeoutMap) {
            bo = timeoutMap.remove(jobId);
        }
        if (bo == null) {
            return;
        }

        PrinterInfo printerInfo = bo.getPrinterInfo();
        // The entry is already removed, so a job without a usable printer is dropped here with no
        // result report.
        if (printerInfo == null || TextUtils.isEmpty(printerInfo.getPuid())) {
            return;
        }
        Map<String, Object> tags = new HashMap<>();
        synchronized (timeoutMap) {
            tags.put("new_timeout_map_size", timeoutMap.size());
        }

        PrinterService pService = BundlePlatform.getService(PrinterService.class);
        int driverType = pService.getPrinterDriverType(printerInfo.getPuid());
        // The driver type is read again now, so if it changed after the job was added, the job is
        // dropped with only a trace.
        if (!HornUtils.isAwaitingFinalResultOnTimeout(driverType)) {//既然不能异步等待最终结果,怎么有机会最加入异步报告清单?
            tags.put("driverType", driverType);
            PrintTraceReporter.reportTraceWithBoAndExtra("timeout_order_remove_cause_driver", bo, tags);
            return;
        }

        boolean printSuccess = status == 5;

        // Status 5 maps to 0. Status 4 starts at 9 and is refined from the driver status; if
        // getDriverStatus throws PrinterException, the code stays 9.
        int sdkResultCode;
        if (printSuccess) {
            sdkResultCode = 0;
        } else {
            sdkResultCode = 9;
            try {
                DriverStatus driverStatus = PrinterSdk.getDriverStatus(printerInfo.getPuid());
                sdkResultCode = ConvertUtils.convertPrintResultState(driverStatus, 9);
            }catch (PrinterException e) {}
        }

        // Measured from the start of the attempt that timed out, so the cost includes the time
        // spent waiting for the final status.
        long cost = SntpClock.currentTimeMillis() - bo.getStartPrintTimestamp();
        Map<String, Object> props = PrintReporter.getUserDeviceParams(bo);
        props.put("connect_cost", bo.getConnectCost());
        props.put("print_cost", cost);
        PrintReporter.reportPrintResultSimple(printSuccess, sdkResultCode,
                PrinterUtils.convertPrintResult(sdkResultCode), props, null, bo,
                printerInfo);


        // Status 4 re-dispatches through the full dispatchPrint with fresh printer info; doPrint's
        // status check does not list 4, so the job is printed again.
        if (status == 4) {  //失败则重新打印
            PrintTraceReporter.reportTraceWithBoAndExtra("print_from_timeout_map", bo, tags);
            Log.e(TAG, "onJobStatusChange:jobId=" + jobId + " FAULT and rePrint");
            dispatchPrint(bo);
        } else {
            PrintTraceReporter.reportTraceWithBoAndExtra("remove_timeout_cause_final_success", bo, tags);
        }
    }

    /**
     * Declared to throw so fromCallable in printFromJson can pass any failure to its swallowed
     * error path.
     */
    private static List<JSONObject> parseOperations(JSONObject originData) throws Exception {
        return OperationManager.expandCombo(originData);
    }

    private static Boolean isPrintOperation(JSONObject operation) {
        // TextUtils.equals gives false when the field is missing, so such operations are filtered
        // out.
        return TextUtils.equals(operation.getString("operation"), PRINT_OPERATION);
    }

    /**
     * Ignores the list; handle always emits 0 once every job has been dispatched.
     */
    private static Integer resultOk(List responseBOs) {
        return 0;
    }

}
