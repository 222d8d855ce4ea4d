/*
 * Implements PrinterService as a thin layer over the ErpPrinterSDKManager singleton: each call
 * checks its arguments with Preconditions and then delegates. The connect and print Observables
 * get side-effect hooks that log failures and errors through CodeLogService. Those hooks leave the
 * emitted values and errors unchanged for the subscriber. Listener registration passes straight to
 * DriverStatusManager and JobStatusManager, and status queries return the SDK's values without
 * mapping.
 */
package com.sankuai.saas.foundation.printer;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.common.util.collection.CollectionUtils;
import com.sankuai.saas.foundation.log.CodeLogService;
import com.sankuai.saas.foundation.log.IBusinessLog;
import com.sankuai.saas.foundation.log.IMessage;
import com.sankuai.saas.foundation.printer.listener.OnPrinterDriverStatusListener;
import com.sankuai.saas.foundation.printer.listener.OnPrinterJobStatusListener;
import com.sankuai.saas.foundation.printer.manager.DriverStatusManager;
import com.sankuai.saas.foundation.printer.manager.ErpPrinterSDKManager;
import com.sankuai.saas.foundation.printer.manager.JobStatusManager;
import com.sankuai.saas.foundation.printer.model.SearchPrinterTO;
import com.sankuai.saas.foundation.printer.model.Size;
import com.sankuai.saas.framework.BundlePlatform;
import com.sankuai.saas.framework.annotation.Service;
import com.sankuai.saas.framework.service.ABundleService;
import com.sankuai.saas.framework.utils.Preconditions;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import rx.Observable;

@Service(service = PrinterService.class)
final class PrinterServiceImpl extends ABundleService implements PrinterService {

    /**
     * Builds a type-1 code log message in scene BizPrinter and reports it. If CodeLogService hands
     * out no message, nothing is logged. The ext map is added only when it is non-empty and the
     * throwable only when it is present, so callers may pass null for either.
     */
    private static void report(String module, String event, @Nullable Map<String, Object> ext, @Nullable Throwable throwable) {
        IMessage message = BundlePlatform.getService(CodeLogService.class).obtainMessage();
        if (message == null) {
            return;
        }
        message
                .setType(1)
                .setScene("BizPrinter")
                .setModule(module)
                .setEvent(event);
        if (CollectionUtils.isNotEmpty(ext)) {
            message.putValues(ext);
        }
        if (throwable != null) {
            message.setThrowable(throwable);
        }
        message.report();
    }

    @Override
    public Observable<Boolean> connectPrinter(@NonNull String puid, @NonNull String brand, @Nullable String model) {
        // The checks run when the method is called, before the SDK Observable is built. model is
        // not checked and may be null.
        Preconditions.requireNonEmptyWithMessage(puid, "the printer uid shouldn't be empty");
        Preconditions.requireNonEmptyWithMessage(brand, "the printer bran shouldn't be empty");
        // doOnNext and doOnError only observe the stream, so the subscriber still receives the
        // SDK's Boolean or error as it was.
        return ErpPrinterSDKManager.getInstance().connectPrinter(puid, brand, model)
                .doOnNext(status -> {
                    // A false result is logged twice: once as a connect_fail code log with puid,
                    // brand and model, and once as a print_chain business log with value 0 and the
                    // status in its error text.
                    if (!status) {
                        Map<String, Object> init = new HashMap<>();
                        init.put("puid", puid);
                        init.put("brand", brand);
                        // model may be null, and HashMap accepts a null value, so the entry is
                        // kept with null.
                        init.put("model", model);
                        report("connect", "connect_fail", init, null);
                        BundlePlatform.getService(CodeLogService.class).obtainBusinessLog()
                                .setScene("print")
                                .setModule("print_chain")
                                .setEvent("sdk_connect_result")
                                .setValue("0")
                                .setTraceId(SaContext.getUuidAndReportIfEmpty())
                                .setError("connect status: " + status)
                                .addExtra("puid", puid)
                                .addExtra("brand", brand)
                                .addExtra("model", model)
                                .report();
                    } else {
                        // On success only the business log is written, with value 1, and no code
                        // log is sent.
                        BundlePlatform.getService(CodeLogService.class).obtainBusinessLog()
                                .setScene("print")
                                .setModule("print_chain")
                                .setEvent("sdk_connect_result")
                                .setValue("1")
                                .setTraceId(SaContext.getUuidAndReportIfEmpty())
                                .addExtra("puid", puid)
                                .addExtra("brand", brand)
                                .addExtra("model", model)
                                .report();
                    }
                })
                .doOnError(error -> {
                    Map<String, Object> init = new HashMap<>();
                    init.put("puid", puid);
                    init.put("brand", brand);
                    init.put("model", model);
                    // Unlike the false case, the error object itself is attached to the code log.
                    report("connect", "connect_error", init, error);
                    IBusinessLog msg = BundlePlatform.getService(CodeLogService.class).obtainBusinessLog()
                            .setScene("print")
                            .setModule("print_chain")
                            .setEvent("sdk_connect_result")
                            .setValue("0")
                            .setTraceId(SaContext.getUuidAndReportIfEmpty())
                            .addExtra("puid", puid)
                            .addExtra("brand", brand)
                            .addExtra("model", model);
                    // The error text is set only when an error object exists, but the business log
                    // is reported either way.
                    if (error != null) {
                        msg.setError(error.getMessage());
                    }
                    msg.report();
                });
    }

    @Override
    public boolean disConnectPrinter(@NonNull String puid) {
        Preconditions.requireNonEmptyWithMessage(puid, "the printer uid shouldn't be empty");
        // Delegates without any logging and returns the SDK's result as it is.
        return ErpPrinterSDKManager.getInstance().disConnectPrinter(puid);
    }

    @Override
    public int getJobStatus(@NonNull String jobId) {
        Preconditions.requireNonEmptyWithMessage(jobId, "the printer job shouldn't be empty");
        return ErpPrinterSDKManager.getInstance().getJobStatus(jobId);
    }

    @Override
    public int getPrinterDriverType(@NonNull String puid) {
        Preconditions.requireNonEmptyWithMessage(puid, "the printer uid shouldn't be empty");
        return ErpPrinterSDKManager.getInstance().getPrinterDriverType(puid);
    }

    @Override
    public int getPrinterStatus(@NonNull String puid) {
        Preconditions.requireNonEmptyWithMessage(puid, "the printer uid shouldn't be empty");
        // Returns what the SDK reports from getDriverStatus, with no mapping.
        return ErpPrinterSDKManager.getInstance().getDriverStatus(puid);
    }

    @Override
    public boolean isConnected(@NonNull String puid) {
        Preconditions.requireNonEmptyWithMessage(puid, "the printer uid shouldn't be empty");
        return ErpPrinterSDKManager.getInstance().isConnected(puid);
    }

    @Override
    public Observable<Integer> print(@NonNull String puid, int jobType, @Nullable String printJobId, @Nullable Size pageSize, int lineSpacing, @NonNull String content) {
        Preconditions.requireNonEmptyWithMessage(puid, "the printer uid shouldn't be empty");
        Preconditions.requireNonEmptyWithMessage(content, "the print content shouldn't be empty");
        // jobType 3 is the only type that requires a page size. For other types pageSize may stay
        // null and is passed through unchanged.
        if (jobType == 3) {
            Preconditions.requireNonNullWithMessage(pageSize, "the print page size shouldn't be null");
        }
        return ErpPrinterSDKManager.getInstance().print(puid, jobType, printJobId, pageSize, lineSpacing, content)
                .doOnNext(status -> {
                    // Any non-zero status counts as a failure and is logged with its value as
                    // printResult, while 0 produces no log. The full text content goes into the
                    // log entry.
                    if (status != 0) {
                        Map<String, Object> init = new HashMap<>();
                        init.put("puid", puid);
                        init.put("jobType", jobType);
                        init.put("content", content);
                        init.put("printResult", status);
                        report("print", "print_fail", init, null);
                    }
                })
                .doOnError(error -> {
                    // On error no status was emitted, so the entry has no printResult and the
                    // throwable is attached instead.
                    Map<String, Object> init = new HashMap<>();
                    init.put("puid", puid);
                    init.put("jobType", jobType);
                    init.put("content", content);
                    report("print", "print_error", init, error);
                });
    }

    @Override
    public Observable<SearchPrinterTO> searchPrinter(int searchBoards) {
        // checkInRangeWithMessage rejects a searchBoards value outside the bounds 1 and 15 before the SDK is
        // called.
        Preconditions.checkInRangeWithMessage(searchBoards, 1, 15, "plz set search board");
        // The search Observable is returned without logging hooks, unlike the connect and print
        // results.
        return ErpPrinterSDKManager.getInstance().searchPrinter(searchBoards);
    }

    @Override
    public Observable<Integer> print(@NonNull String puid, int jobType, @Nullable String printJobId, @Nullable Size pageSize, byte[] printData) {
        // printData is not checked here, so only puid and, for jobType 3, pageSize are validated.
        Preconditions.requireNonEmptyWithMessage(puid, "the printer uid shouldn't be empty");
        if (jobType == 3) {
            Preconditions.requireNonNullWithMessage(pageSize, "the print page size shouldn't be null");
        }
        // Byte data takes no line spacing argument, so 0 is always passed to the SDK.
        return ErpPrinterSDKManager.getInstance().print(puid, jobType, printJobId, pageSize, 0, printData)
                .doOnNext(status -> {
                    if (status != 0) {
                        Map<String, Object> init = new HashMap<>();
                        init.put("puid", puid);
                        init.put("jobType", jobType);
                        // Arrays.toString writes the bytes as decimal values such as [1, 2, 3]; a
                        // null array is written as the string null.
                        init.put("content", Arrays.toString(printData));
                        init.put("printResult", status);
                        report("print", "print_fail", init, null);
                    }
                })
                .doOnError(error -> {
                    Map<String, Object> init = new HashMap<>();
                    init.put("puid", puid);
                    init.put("jobType", jobType);
                    init.put("content", Arrays.toString(printData));
                    report("print", "print_error", init, error);
                });
    }

    @Override
    public void registerDriverStatusListener(@NonNull OnPrinterDriverStatusListener listener) {
        // Listener bookkeeping lives in DriverStatusManager, and this class keeps no reference to
        // the listener.
        DriverStatusManager.getInstance().registerListener(listener);
    }

    @Override
    public void registerJobStatusListener(@NonNull OnPrinterJobStatusListener listener) {
        // No null or duplicate check happens here; that handling is left to JobStatusManager.
        JobStatusManager.getInstance().registerListener(listener);
    }

    @Override
    public void unRegisterJobStatusListener(@NonNull OnPrinterJobStatusListener listener) {
        JobStatusManager.getInstance().unregisterListener(listener);
    }

    @Override
    public void unregisterDriverStatusListener(@NonNull OnPrinterDriverStatusListener listener) {
        DriverStatusManager.getInstance().unregisterListener(listener);
    }
}
