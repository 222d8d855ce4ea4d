/*
 * Forwards search results to a wrapped listener. On Windows and macOS each printer found is also
 * passed to PortScanService's reliable listener, with the wrapped listener registered to get its
 * results. On those systems onFinish polls every POLL_INTERVAL_MS until the port scan is idle or
 * PORT_SCAN_TIMEOUT_MS has passed. It then unregisters the listener and forwards onFinish; other
 * systems forward both calls directly.
 */
package com.sankuai.erp.core;

import com.sankuai.erp.core.bean.SearchPrintTO;
import com.sankuai.erp.core.reliablePortScanner.PortScanService;
import com.sankuai.erp.core.utils.CommonUtils;
import com.sankuai.erp.core.utils.TimeUtils;
import com.sankuai.peripheral.util.Os;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

public class OnPrinterSearchListenerWrapper implements OnPrinterSearchListener {

    private static final Logger logger = LoggerFactory.getLogger("OnPrinterSearchListenerWrapper");
    private static final int PORT_SCAN_TIMEOUT_MS = 15000;
    private static final int POLL_INTERVAL_MS = 100;
    private final OnPrinterSearchListener listener;


    public OnPrinterSearchListenerWrapper(OnPrinterSearchListener listener) {
        this.listener = listener;
    }

    @Override
    public void onFinish() {
        if (Os.isWindows() || CommonUtils.isMacOs()) {
            long wait = TimeUtils.nowMillis();
            // Blocks the calling thread for up to 15 s. A timeout is only logged, and onFinish is
            // still forwarded.
            while (!PortScanService.isIdle()) {
                if (TimeUtils.nowMillis() - wait > PORT_SCAN_TIMEOUT_MS) {
                    logger.error("Port scan return timed out!");
                    break;
                }
                CommonUtils.quietSleep(POLL_INTERVAL_MS);
            }
            PortScanService.unregisterListener(listener);
        }
        listener.onFinish();
    }

    @Override
    public void onSearch(SearchPrintTO printerWrapper) {
        listener.onSearch(printerWrapper);
        // The listener is notified before the port scan is started for this printer.
        if (Os.isWindows() || CommonUtils.isMacOs()) {
            logger.debug("OnPrinterSearchListenerWrapper -> 进入端口扫描模块 Puid = {}, time -> {}", printerWrapper.getPuid(), TimeUtils.nowMillis());
            PortScanService.registerListener(listener);
            PortScanService.getReliableListener().onSearchPrint(printerWrapper);
        }
    }
}
