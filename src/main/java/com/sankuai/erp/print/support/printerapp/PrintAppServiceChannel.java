/*
 * Connects one print-app printer, identified by its puid, to the driver framework's channel
 * contract by delegating to the PrintAppManager singleton. connect registers the printer in the
 * app, transmitJob hands jobs over, and monitor and queryDriverHardWareInfo query the app.
 * Failures are handled here: they are logged, reported as false, or mapped to status codes and
 * null, not thrown.
 */
package com.sankuai.erp.print.support.printerapp;

import com.sankuai.erp.core.bean.DriverBrand;
import com.sankuai.erp.core.bean.DriverHardWareInfo;
import com.sankuai.erp.core.bean.DriverModel;
import com.sankuai.erp.core.bean.DriverStatus;
import com.sankuai.erp.core.bean.DriverType;
import com.sankuai.erp.core.bean.PrintJobWrapper;
import com.sankuai.erp.core.driver.AbstractChannel;
import com.sankuai.erp.core.driver.Channel;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

public class PrintAppServiceChannel extends AbstractChannel {

    private final String puid;
    private final DriverType type;
    private final DriverBrand brand;
    private final DriverModel model;

    private static final Logger LOGGER = LoggerFactory.getLogger("PrinterAppServiceChanne");

    PrintAppServiceChannel(final String puid, final DriverBrand brand,
                           final DriverModel model, final DriverType type) {
        this.puid = puid;
        this.brand = brand;
        this.type = type;
        this.model = model;
    }

    /**
     * A false result is only logged; the job is neither retried nor reported back from this
     * method.
     */
    public void transmitJob(final PrintJobWrapper printJobWrapper) {
        boolean success = PrintAppManager.getInstance().printJob(printJobWrapper);
        if (!success) {
            LOGGER.warn("PrintAppServiceChannel->transmit--失败--jobId={}",
                    printJobWrapper.getJobId());
        }
    }

    @Override
    public void connect(Channel.OnConnectListener onConnectListener) {
        try {
            // On success, the listener gets the manager's current live-binder state, which is
            // false if the binder died right after the printer was created. Any exception,
            // including not-ready, reports false.
            PrintAppManager.getInstance().createPrinter(puid, brand.getBrand(),
                    model.getModel(), type.getType());
            LOGGER.info("PrintAppServiceChannel->connect创建驱动成功：puid={},brand={},model={},",
                    puid, brand.getBrand(), model.getModel());

            if (onConnectListener != null) {
                onConnectListener.onConnect(PrintAppManager.getInstance().isServiceConnected());
            }
        } catch (Exception e) {
            LOGGER.error("PrintAppServiceChannel->connect失败:puid={}", puid, e);

            if (onConnectListener != null) {
                onConnectListener.onConnect(false);
            }
        }
    }

    /**
     * Nothing to release: the service binding belongs to the shared manager, not to one channel.
     */
    @Override
    public void release() {

    }

    /**
     * Queries the app on every call; a failed query comes back as the NOT_EXIST code and maps to
     * that status.
     */
    @Override
    public DriverStatus monitor() {
        //通过binder查询打印机状态
        int printerStatus = PrintAppManager.getInstance().queryPrinterStatus(puid);
        return DriverStatus.fromCode(printerStatus);
    }

    @Override
    public DriverHardWareInfo queryDriverHardWareInfo() {
        // Returns null when the app cannot supply hardware info.
        return PrintAppManager.getInstance().queryHardWareInfo(puid);
    }
}
