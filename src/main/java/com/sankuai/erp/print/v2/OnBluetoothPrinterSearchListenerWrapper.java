/*
 * Forwards printer search results to a wrapped listener. On finish, it delays the wrapped onFinish
 * until the port scan service is idle or 15 seconds have passed, blocking the calling thread
 * meanwhile. On Android, each found printer also registers the wrapped listener with the Bluetooth
 * port scan. onFinish unregisters that listener just before forwarding.
 */
package com.sankuai.erp.print.v2;

import com.sankuai.erp.core.Environment;
import com.sankuai.erp.core.OnPrinterSearchListener;
import com.sankuai.erp.core.bean.SearchPrintTO;
import com.sankuai.erp.core.reliablePortScanner.PortScanService;
import com.sankuai.erp.core.utils.CommonUtils;
import com.sankuai.erp.core.utils.TimeUtils;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

/**
 * 用于美团蓝牙打印机<br>
 * 在onFinish()之前等待蓝牙端口扫描结束
 */
public class OnBluetoothPrinterSearchListenerWrapper implements OnPrinterSearchListener {

    private static final Logger logger = LoggerFactory.getLogger("OnBluetoothPrinterSearchListenerWrapper");

    private static final int SCAN_TIMEOUT_MS = 15 * 1000;

    private static final int POLL_INTERVAL_MS = 100;

    private final OnPrinterSearchListener listener;

    public OnBluetoothPrinterSearchListenerWrapper(OnPrinterSearchListener listener) {
        this.listener = listener;
    }

    @Override
    public void onFinish() {
        long start = TimeUtils.nowMillis();
        // Idleness is checked first, so an already idle scan finishes without sleeping. Otherwise
        // the loop sleeps 100 ms between checks, which gives about 150 checks before the 15 000 ms
        // timeout.
        while (true) {
            // 每隔POLL_INTERVAL检查一次，最多15s
            if (PortScanService.isIdle()) {
                break;
            }

            if (TimeUtils.nowMillis() - start > SCAN_TIMEOUT_MS) {
                logger.warn("Port scan return timed out!");
                break;
            }

            CommonUtils.quietSleep(POLL_INTERVAL_MS);
        }
        // remove listener
        AndroidBluetoothPortScan.removeListener(listener);
        listener.onFinish();
    }

    @Override
    public void onSearch(SearchPrintTO printer) {
        listener.onSearch(printer);

        if ("android".equals(Environment.getPlatform())) {
            AndroidBluetoothPortScan.addListener(listener);

            // This check only logs for models other than the label printer; the listener is
            // registered either way.
            if (!printer.getModel().equalsIgnoreCase("MTPRT-LP2_LABEL")) {
                logger.info("非高可用蓝牙打印机！");
            }
        }
    }

    public OnPrinterSearchListener getListener() {
        return listener;
    }
}
