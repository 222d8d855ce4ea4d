/*
 * Singleton bridge to the printer SDK. Every SDK-backed method except getPrinterDriverType first
 * calls ensureInitialized, which initializes the SDK and registers the two status listeners once.
 * Those listeners convert each SDK event, forward it to DriverStatusManager or JobStatusManager,
 * and also push the raw event into a PublishSubject. connectPrinter and submit filter those
 * subjects by puid or job id to wait for a result. A PublishSubject passes on only events that
 * arrive after a subscription, so both methods subscribe before they call the SDK.
 */
package com.sankuai.saas.foundation.printer.manager;

import com.sankuai.erp.core.OnDriverStatusListener;
import com.sankuai.erp.core.OnJobStatusListener;
import com.sankuai.erp.core.OnPrinterSearchListener;
import com.sankuai.erp.core.PrinterException;
import com.sankuai.erp.core.PrinterSdk;
import com.sankuai.erp.core.bean.DriverStatus;
import com.sankuai.erp.core.bean.DriverType;
import com.sankuai.erp.core.bean.JobStatus;
import com.sankuai.erp.core.bean.JobType;
import com.sankuai.erp.core.bean.Paper;
import com.sankuai.erp.core.bean.PrintJob;
import com.sankuai.erp.core.bean.SearchPrintTO;
import com.sankuai.erp.core.utils.PuidUtils;
import com.sankuai.erp.print.v2.AndroidEnvironment;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.foundation.printer.model.SearchPrinterTO;
import com.sankuai.saas.foundation.printer.model.SearchPrinterTOImpl;
import com.sankuai.saas.foundation.printer.model.Size;
import com.sankuai.saas.foundation.printer.util.ConfigUtils;
import com.sankuai.saas.foundation.printer.util.Constants;
import com.sankuai.saas.foundation.printer.util.ConvertUtils;

import java.nio.charset.StandardCharsets;
import java.util.AbstractMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import rx.Observable;
import rx.Subscription;
import rx.observables.ConnectableObservable;
import rx.subjects.PublishSubject;

/**
 * 打印组件对打印 SDK（com.sankuai.erp）的封装：首次使用时初始化 SDK，把 SDK 的驱动与任务状态
 * 转换为组件的状态值并分发给 {@link DriverStatusManager} 与 {@link JobStatusManager}。
 */
public final class ErpPrinterSDKManager {

    /**
     * 搜索范围：网络、USB、本机（内置/串口）、蓝牙，可按位组合
     */
    public static final int SEARCH_NETWORK = 1;
    /**
     * Each flag is one bit, so SEARCH_NETWORK | SEARCH_BLUETOOTH is 9 and asks for two searches.
     */
    public static final int SEARCH_USB = 1 << 1;
    public static final int SEARCH_LOCAL = 1 << 2;
    public static final int SEARCH_BLUETOOTH = 1 << 3;

    /**
     * 打印机状态未知时按断开处理，任务状态未知时按失败处理（与 PrinterService 的默认值一致）
     */
    private static final int DEFAULT_PRINTER_STATUS = 1;
    private static final int DEFAULT_JOB_STATUS = 4;
    /**
     * Emitted by submit through defaultIfEmpty when the result completes without an item.
     */
    private static final int DEFAULT_PRINT_RESULT = 9;

    /**
     * How long connectPrinter waits for a settled driver status before emitting false.
     */
    private static final long CONNECT_TIMEOUT_SECONDS = 15;

    private static final ErpPrinterSDKManager INSTANCE = new ErpPrinterSDKManager();

    /**
     * 驱动状态与任务状态的原始事件，供连接与打印等待结果
     */
    private final PublishSubject<Map.Entry<String, DriverStatus>> driverStatusEvents = PublishSubject.create();
    /**
     * Fed from the SDK's listener thread and holding no history, so a waiter that subscribes late
     * misses earlier events.
     */
    private final PublishSubject<Map.Entry<String, JobStatus>> jobStatusEvents = PublishSubject.create();

    /**
     * SDK 只弱引用搜索监听，搜索结束前在这里持有
     */
    private final Set<OnPrinterSearchListener> searching = ConcurrentHashMap.newKeySet();

    /**
     * Managers are notified with the converted value first; the raw status then goes to any
     * pending connectPrinter waits.
     */
    private final OnDriverStatusListener driverStatusListener = (puid, status) -> {
        DriverStatusManager.getInstance().notifyStatus(puid,
                ConvertUtils.convertPrinterStatus(status, DEFAULT_PRINTER_STATUS));
        driverStatusEvents.onNext(new AbstractMap.SimpleImmutableEntry<>(puid, status));
    };

    /**
     * Managers are notified with the converted value first; the raw status then goes to any
     * pending submit waits.
     */
    private final OnJobStatusListener jobStatusListener = (jobId, status) -> {
        JobStatusManager.getInstance().notifyStatus(jobId,
                ConvertUtils.convertJobStatus(status, DEFAULT_JOB_STATUS));
        jobStatusEvents.onNext(new AbstractMap.SimpleImmutableEntry<>(jobId, status));
    };

    private volatile boolean initialized;

    private ErpPrinterSDKManager() {
    }

    public static ErpPrinterSDKManager getInstance() {
        return INSTANCE;
    }

    /**
     * Synchronized so that concurrent first calls initialize once; initialized is set only after
     * all four steps pass, so a throw leaves it false and the next call runs the steps again.
     */
    private synchronized void ensureInitialized() throws PrinterException {
        if (initialized) {
            return;
        }
        AndroidEnvironment.INSTANCE.init(SaContext.getContext());
        PrinterSdk.init(AndroidEnvironment.INSTANCE);
        PrinterSdk.registerDriverStatusListener(driverStatusListener);
        PrinterSdk.registerJobStatusListener(jobStatusListener);
        initialized = true;
    }

    /**
     * 按搜索范围搜索打印机，每找到一台发出一次，全部范围搜索结束后完成
     */
    public Observable<SearchPrinterTO> searchPrinter(int searchBoards) {
        // Observable.create, so every subscription starts its own searches with its own listener
        // and counter.
        return Observable.create(subscriber -> {
            int[] boards = {SEARCH_NETWORK, SEARCH_USB, SEARCH_LOCAL, SEARCH_BLUETOOTH};
            // Counts only the four known bits: searchBoards 21 masks to 5 and starts two searches,
            // and bit 16 is ignored.
            AtomicInteger pending = new AtomicInteger(Integer.bitCount(searchBoards & 0xF));
            OnPrinterSearchListener listener = new OnPrinterSearchListener() {
                @Override
                public void onSearch(SearchPrintTO printer) {
                    if (printer != null && !subscriber.isUnsubscribed()) {
                        subscriber.onNext(new SearchPrinterTOImpl(printer));
                    }
                }

                @Override
                public void onFinish() {
                    // Completion waits for the onFinish of every started search; onFinish still
                    // counts down after the subscriber has gone.
                    if (pending.decrementAndGet() == 0) {
                        searching.remove(this);
                        subscriber.onCompleted();
                    }
                }
            };
            // No known bit was set, so the subscriber completes at once without initializing the
            // SDK.
            if (pending.get() == 0) {
                subscriber.onCompleted();
                return;
            }
            // Added before any search begins and removed on the last onFinish or on error.
            searching.add(listener);
            try {
                ensureInitialized();
                for (int board : boards) {
                    if ((searchBoards & board) == 0) {
                        continue;
                    }
                    switch (board) {
                        case SEARCH_NETWORK:
                            PrinterSdk.searchForNetWorkPrinter(listener);
                            break;
                        case SEARCH_USB:
                            PrinterSdk.searchForUsbPrinter(listener);
                            break;
                        case SEARCH_LOCAL:
                            PrinterSdk.searchForLocalPrinter(listener);
                            break;
                        // Reached only for SEARCH_BLUETOOTH, because the loop walks the fixed four
                        // flags.
                        default:
                            PrinterSdk.searchForBluetoothPrinter(listener);
                            break;
                    }
                }
            } catch (PrinterException e) {
                // Removed here, since a failed start may never bring the final onFinish.
                searching.remove(listener);
                subscriber.onError(e);
            }
        });
    }

    /**
     * 创建并连接驱动，驱动报告可用时为 true，报告异常或超时为 false
     */
    public Observable<Boolean> connectPrinter(String puid, String brand, String model) {
        // Deferred, so each subscription checks the status and calls connectDriver anew.
        return Observable.defer(() -> {
            try {
                ensureInitialized();
                // An already usable driver answers true without a new connect.
                if (PrinterSdk.getDriverStatus(puid) == DriverStatus.OK) {
                    return Observable.just(true);
                }
            } catch (PrinterException ignored) {
                // 还没有驱动，下面创建
            }
            // Takes the first status for this puid that is neither INIT nor CONNECTING: OK or
            // CONNECTED gives true, any other gives false, and no such status within the timeout
            // gives false. replay with autoConnect caches that single answer for the caller.
            Observable<Boolean> result = driverStatusEvents
                    .filter(it -> puid.equals(it.getKey()))
                    .map(Map.Entry::getValue)
                    .filter(it -> it != DriverStatus.INIT && it != DriverStatus.CONNECTING)
                    .map(it -> it == DriverStatus.OK || it == DriverStatus.CONNECTED)
                    .first()
                    .timeout(CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS, Observable.just(false))
                    .replay()
                    .autoConnect();
            // This throwaway subscription triggers autoConnect before connectDriver, so a status
            // reported during that call is captured and replayed to the caller.
            result.subscribe(it -> { }, it -> { });
            try {
                PrinterSdk.connectDriver(puid, brand, model);
            } catch (PrinterException e) {
                return Observable.error(e);
            }
            return result;
        });
    }

    /**
     * True when removeDriver returns without a PrinterException.
     */
    public boolean disConnectPrinter(String puid) {
        try {
            ensureInitialized();
            PrinterSdk.removeDriver(puid);
            return true;
        } catch (PrinterException e) {
            return false;
        }
    }

    public boolean isConnected(String puid) {
        try {
            ensureInitialized();
            // Only OK counts here, while connectPrinter also accepts CONNECTED as success.
            return PrinterSdk.getDriverStatus(puid) == DriverStatus.OK;
        } catch (PrinterException e) {
            return false;
        }
    }

    public int getDriverStatus(String puid) {
        try {
            ensureInitialized();
            // Any PrinterException, including one from initialization, gives
            // DEFAULT_PRINTER_STATUS.
            return ConvertUtils.convertPrinterStatus(PrinterSdk.getDriverStatus(puid), DEFAULT_PRINTER_STATUS);
        } catch (PrinterException e) {
            return DEFAULT_PRINTER_STATUS;
        }
    }

    /**
     * Needs no SDK initialization, as PuidUtils derives the type from the puid alone; an
     * undetected type maps to Constants.UNKNOWN_DRIVER_TYPE.
     */
    public int getPrinterDriverType(String puid) {
        DriverType driverType = PuidUtils.detectDriverType(puid);
        return driverType == null ? Constants.UNKNOWN_DRIVER_TYPE : driverType.getType();
    }

    public int getJobStatus(String jobId) {
        try {
            ensureInitialized();
            return ConvertUtils.convertJobStatus(PrinterSdk.getJobStatus(jobId), DEFAULT_JOB_STATUS);
        } catch (PrinterException e) {
            return DEFAULT_JOB_STATUS;
        }
    }

    /**
     * 打印模板或文本内容（小票 ESC 模板、标签 TSPL 模板等），结果为打印结果码，0 为成功
     */
    public Observable<Integer> print(String puid, int jobType, String printJobId, Size pageSize, int lineSpacing, String content) {
        PrintJob job = newJob(puid, jobType, printJobId, pageSize, lineSpacing);
        // Only the two XML template types take the text as a template; all other types send its
        // UTF-8 bytes, where a CJK character becomes 3 bytes.
        if (job.getType() == JobType.ESC_XML || job.getType() == JobType.TSPL_XML) {
            job.setTemplate(content);
        } else {
            job.setPrintData(content.getBytes(StandardCharsets.UTF_8));
        }
        return submit(job);
    }

    /**
     * 直接打印字节流，结果为打印结果码，0 为成功
     */
    public Observable<Integer> print(String puid, int jobType, String printJobId, Size pageSize, int lineSpacing, byte[] printData) {
        PrintJob job = newJob(puid, jobType, printJobId, pageSize, lineSpacing);
        job.setPrintData(printData);
        return submit(job);
    }

    private static PrintJob newJob(String puid, int jobType, String printJobId, Size pageSize, int lineSpacing) {
        PrintJob job = new PrintJob();
        job.setPuid(puid);
        // A null or empty id is replaced by a random UUID, so submit still has an id to match
        // status events against.
        job.setJobId(printJobId == null || printJobId.isEmpty() ? UUID.randomUUID().toString() : printJobId);
        job.setType(JobType.fromId(jobType));
        job.setLineSpacing(lineSpacing);
        job.setBitmap(ConfigUtils.getBitmapMode());
        job.setTimestamp(System.currentTimeMillis());
        // With no page size the job carries no Paper.
        if (pageSize != null) {
            job.setPaper(new Paper(pageSize.getWidth(), pageSize.getHeight()));
        }
        return job;
    }

    /**
     * 提交任务，等到任务进入最终状态后发出对应的打印结果码
     */
    private Observable<Integer> submit(PrintJob job) {
        return Observable.defer(() -> {
            // Connected before printJob, so a final status reported while printJob is running is
            // still recorded and replayed.
            ConnectableObservable<Integer> result = jobStatusEvents
                    .filter(it -> job.getJobId().equals(it.getKey()))
                    .map(Map.Entry::getValue)
                    .filter(ErpPrinterSDKManager::isFinal)
                    .first()
                    .map(ConvertUtils::convertPrintResultState)
                    .replay();
            Subscription connection = result.connect();
            try {
                ensureInitialized();
                PrinterSdk.printJob(job);
            } catch (PrinterException e) {
                // Detaches from the subject so the failed job stops listening.
                connection.unsubscribe();
                return Observable.error(e);
            }
            // The connection stays open until the caller unsubscribes.
            return result.defaultIfEmpty(DEFAULT_PRINT_RESULT).doOnUnsubscribe(connection::unsubscribe);
        });
    }

    /**
     * Anything other than WAITING, SUBMIT or SUBMIT_ING ends the wait, whether success or failure.
     */
    private static boolean isFinal(JobStatus status) {
        return status != JobStatus.WAITING && status != JobStatus.SUBMIT && status != JobStatus.SUBMIT_ING;
    }
}
