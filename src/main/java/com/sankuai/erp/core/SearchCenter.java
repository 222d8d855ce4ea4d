/*
 * Entry point for printer discovery: most searches go to an ISearchCenter backend installed by
 * setService, while scanSubnet itself probes port 9100 on hosts 2 to 254 behind each local
 * address. scanSubnet keeps one eight-thread pool and one SearchTaskController across scans and
 * stamps each scan with startTime so probes from an older scan stay silent. Plug-and-play events
 * fan out asynchronously to the registered listeners.
 */
package com.sankuai.erp.core;

import com.sankuai.erp.core.bean.DriverBrand;
import com.sankuai.erp.core.bean.DriverStatus;
import com.sankuai.erp.core.bean.DriverType;
import com.sankuai.erp.core.bean.PaperWidth;
import com.sankuai.erp.core.bean.SearchPrintTO;
import com.sankuai.erp.core.net.NetworkMonitorUtil;
import com.sankuai.erp.core.net.NetworkUtil;
import com.sankuai.erp.core.utils.CollectionsUtil;
import com.sankuai.erp.core.utils.CommonUtils;
import com.sankuai.erp.core.utils.StringUtil;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

import java.lang.ref.WeakReference;
import java.text.MessageFormat;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 名称： SearchCenter
 * 描述： 打印机搜索入口
 */
public class SearchCenter {

    static final CopyOnWriteArraySet<OnPrinterPlugAndPlayListener> plugAndPlayListeners = new CopyOnWriteArraySet<>();
    private final static Logger logger = LoggerFactory.getLogger("SearchCenter");
    private static long startTime;
    private static SearchTaskController taskController;
    private static ThreadPoolExecutor searchExecutor;
    private static ISearchCenter searchService;

    static String acquireValidIp() {
        String currentIP = NetworkMonitorUtil.getLocalIp();
        if (StringUtil.isEmpty(currentIP)) { // 没有内网地址，不进行搜索
            return null;
        }
        String[] ipStrs = currentIP.split("\\.");
        if (ipStrs.length != 4) {
            return null;
        }
        int i = 2;
        while (i < 255) {
            try {
                String ipAddress = MessageFormat.format("{0}.{1}.{2}.{3}", ipStrs[0], ipStrs[1], ipStrs[2], i++);
                boolean result = NetworkMonitorUtil.isReachable(ipAddress, 9100);
                if (!result) {
                    return ipAddress;
                }
            } catch (NumberFormatException e) {
                logger.error("acquireValidIP()", e);
                break;
            }
        }
        return null;
    }

    /**
     * Guards each call that delegates to searchService; it throws until setService has installed a
     * backend.
     */
    private static void checkService() {
        if (searchService == null) {
            throw new IllegalArgumentException("No IPrinterService ! You must onInit a IPrinterService");
        }
    }

    /**
     * checkService comes first, so without a backend this throws before listeners are cleared or
     * the pool is shut down.
     */
    static void destroy() {
        checkService();
        searchService.onDestroy();
        plugAndPlayListeners.clear();
        if (taskController != null) {
            taskController.shutdown();
        }
    }

    /**
     * NETWORK, MTS4S, MTS4Sp and VELLEREL always get 80 mm, whatever the label flag says. Otherwise
     * label printers get 40 mm, COMM drivers 76 mm and everything else 58 mm.
     */
    public static Integer getPaperWidth(int type, String brand, boolean isLabelPrinter) {
        if (DriverType.NETWORK.getType() == type
                || DriverType.MTS4S.getType() == type || DriverType.MTS4Sp.getType() == type
                || DriverType.VELLEREL.getType() == type) {
            return PaperWidth.WIDTH_80MM.getValue();
        } else {
            if (isLabelPrinter){
                return PaperWidth.WIDTH_40MM.getValue();
            }
            if (DriverType.COMM_DRIVER.getType() == type) {
                return PaperWidth.WIDTH_76MM.getValue();
            }
            return PaperWidth.WIDTH_58MM.getValue();
        }
    }

    /**
     * Calls onInit at once, so the backend is ready before any search passes checkService.
     */
    static void setService(ISearchCenter iService) {
        searchService = iService;
        searchService.onInit();
    }

    /**
     * Listeners run on ExecutorPool inside one SafeRunnable, so an exception from one listener is
     * logged and skips the listeners after it in that pass.
     */
    public static synchronized void notifyPlugAndPlay(final SearchPrintTO printer) {
        if (printer == null || CollectionsUtil.isEmpty(plugAndPlayListeners)) {
            return;
        }
        ExecutorPool.execute(new SafeRunnable() {
            @Override
            public void doRun() {
                for (OnPrinterPlugAndPlayListener listener : plugAndPlayListeners) {
                    if (listener == null) {
                        continue;
                    }
                    listener.onPlugAndPlay(printer);
                }
            }
        });
    }

    public static void searchAllPrinters(WeakReference<OnPrinterSearchListener> listener) {
        checkService();
        searchService.searchAll(listener);
    }

    static void searchLocalPrinters(WeakReference<OnPrinterSearchListener> listener) {
        checkService();
        searchService.searchLocal(listener);
    }

    static void searchCommPrinters(WeakReference<OnPrinterSearchListener> listener) {
        checkService();
        searchService.searchComm(listener);
    }

    /**
     * The listener is read from its WeakReference once, here; with no local addresses the scan
     * ends at once with onFinish.
     */
    static void scanSubnet(final WeakReference<OnPrinterSearchListener> listener) {
        List<String> localIps = NetworkMonitorUtil.getLocalIps();
        final OnPrinterSearchListenerWrapper onPrinterSearchListenerWrapper = new OnPrinterSearchListenerWrapper(listener.get());
        if (CollectionsUtil.isEmpty(localIps)) {
            logger.warn("parsePortFromPuid() localIps : {}", CollectionsUtil.formatList(localIps));
            onPrinterSearchListenerWrapper.onFinish();
            return;
        }
        // When the pool is reported inactive a new one is built: eight fixed threads, an unbounded
        // queue, and core threads that exit after 60 seconds idle.
        if (!CommonUtils.isThreadPoolActive(searchExecutor)) {
            searchExecutor = new ThreadPoolExecutor(8, 8, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new CustomThreadFactory("SearchExecutor"));
            searchExecutor.allowCoreThreadTimeOut(true);
        }
        // One controller is kept across scans and pointed at the current pool, so stopSearch and
        // destroy reach the latest scan.
        if (taskController == null) {
            taskController = new SearchTaskController(searchExecutor);
        }else{
            taskController.setExecutor(searchExecutor);
        }
        // startSearch installs this callback, zeroes the counts and clears probes still queued
        // from an earlier scan.
        taskController.startSearch(new SearchTaskController.TaskCallBack() {
            @Override
            public void onPrinterFound(SearchPrintTO printer) {
                // The controller reports every finished probe, with a null printer where nothing
                // answered; only real finds reach the listener.
                if (onPrinterSearchListenerWrapper != null && printer != null) {
                    logger.info("onSearch() printer:{}", printer.toString());
                    onPrinterSearchListenerWrapper.onSearch(printer);
                }
            }

            @Override
            public void onFinish() {
                logger.debug("onFinish()");
                if (onPrinterSearchListenerWrapper != null) {
                    onPrinterSearchListenerWrapper.onFinish();
                }
            }

            @Override
            public void onNoTasks() {

            }
        });

        // Probes report only while their copy equals this field, so running probes of a superseded
        // scan stay silent.
        startTime = System.nanoTime();
        int poolSize = taskController.getPoolSize();
        // With the core size of 8, step is 253 / 8 + 1 = 32; host 32k + i for i in 2..33 and k in
        // 0..7 covers 2 to 257 once each, and temp < 255 trims that to hosts 2 to 254.
        int step = 253 / poolSize + 1;
        // 按线程数把 2..254 的主机号分段，逐段提交探测任务
        for (String ipAddress : localIps) {
            String[] ipStrs = ipAddress.split("\\.");
            for (int i = 2; i < step + 2; i++) {
                for (int k = 0; k < poolSize; k++) {
                    int temp = step * k + i;
                    if (temp < 255) {
                        String ip = MessageFormat.format("{0}.{1}.{2}.{3}", ipStrs[0], ipStrs[1], ipStrs[2], temp);
                        SearchRunnable runnable = new SearchRunnable(ip, taskController);
                        runnable.setStartTime(startTime);
                        taskController.submit(runnable);
                    }
                }
            }
        }
    }

    static void searchBluetoothPrinters(WeakReference<OnPrinterSearchListener> listener) {
        checkService();
        searchService.searchBluetooth(listener);
    }

    static void searchSerialPrinters(WeakReference<OnPrinterSearchListener> listener) {
        checkService();
        searchService.searchSerial(listener);
    }

    static void searchUsbPrinters(WeakReference<OnPrinterSearchListener> listener) {
        checkService();
        searchService.searchUsb(listener);
    }

    /**
     * Running probes still finish, but the controller no longer counts or forwards their reports.
     */
    static void stopSearch() {
        if (taskController != null) {
            taskController.cancel();
        }
    }

    /**
     * Platform backend for every search kind but the subnet scan; setService calls onInit and
     * destroy calls onDestroy.
     */
    public interface ISearchCenter {

        void onInit();

        void searchUsb(WeakReference<OnPrinterSearchListener> listener);

        void searchComm(WeakReference<OnPrinterSearchListener> listener);

        void searchSerial(WeakReference<OnPrinterSearchListener> listener);

        void searchBluetooth(WeakReference<OnPrinterSearchListener> listener);

        void searchLocal(WeakReference<OnPrinterSearchListener> listener);

        void searchAll(WeakReference<OnPrinterSearchListener> listener);

        void onDestroy();
    }

    /**
     * Probe of one address; it reports found or not, since the controller finishes only once every
     * submitted task has reported.
     */
    private static class SearchRunnable extends SafeRunnable {

        SearchTaskController controller;
        String ip;
        long startTime;

        private SearchRunnable(String ip, SearchTaskController taskController) {
            this.ip = ip;
            this.controller = taskController;
        }

        @Override
        public void doRun() {
            SearchPrintTO printer = null;
            //判断网络打印机连接
            if (NetworkMonitorUtil.isPortReachable(ip, 9100, 800)) {
                // An open port 9100 is taken as a network printer: puid ip:9100, brand OTHER, not
                // a label printer, so getPaperWidth gives 80 mm, and status starts as
                // disconnected.
                printer = new SearchPrintTO();
                printer.setPuid(ip + ":9100");
                printer.setMac(NetworkUtil.getMacByIp(ip));
                printer.setType(DriverType.NETWORK.getType());
                printer.setBrand(DriverBrand.OTHER.getBrand());
                printer.setLabelPrinter(false);
                int width = getPaperWidth(printer.getType(), printer.getBrand(), printer.isLabelPrinter());
                printer.setWidth(width);
                printer.setStatus(DriverStatus.DISCONNECT.getCode());
                printer.setDriverType(DriverType.NETWORK);
            }
            //只上报本轮搜索的结果
            if (startTime == SearchCenter.startTime) {
                controller.reportResult(printer);
            }
        }

        private void setStartTime(long startTime) {
            this.startTime = startTime;
        }
    }
}
