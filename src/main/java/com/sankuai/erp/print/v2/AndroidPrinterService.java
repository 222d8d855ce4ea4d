/*
 * Starts and stops every vendor printer backend on Android through one eagerly created shared
 * instance. init calls each service's setup in a fixed order, with some steps gated by device
 * checks, and onDestroy calls the matching release for each.
 */
package com.sankuai.erp.print.v2;

import com.sankuai.erp.core.PrinterService;
import com.sankuai.erp.print.driver.serial.SerialService;
import com.sankuai.erp.print.utils.PlatformUtils;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

class AndroidPrinterService implements PrinterService.IPrinterService{
    private static final Logger logger = LoggerFactory.getLogger("AndroidPrinterService");

    /**
     * Created when the class loads, so every caller gets the same object.
     */
    static final AndroidPrinterService instance = new AndroidPrinterService();

    @Override
    public void init() {
        logger.info("onInit()");
        AndroidUsbService.init();
        SunmiService.initialize();
        SedService.connect();
        SerialService.loadSerialDevice();
        // The Vellerel SDK is skipped on APOS A8 devices.
        if (!PlatformUtils.isAposA8()) {
            // Skipped on APOS A8, but onDestroy still calls VellerelSdkService.release on every
            // device.
            VellerelSdkService.init();
        }
        // Gated by the model check, which onDestroy repeats before calling destroy.
        if (CentermMobileService.isSupportedPrinterModel()) {
            CentermMobileService.init();
           }
        VellerelService.bindIfSupported();
        ACR2Service.connectPrinter();
        MTS4Service.connect();
        MTHardwareSdkService.initSdk();
        HiStoneService.connect();
    }

    @Override
    public void onDestroy() {
        logger.info("onDestroy()");
        if (CentermMobileService.isSupportedPrinterModel()) {
            CentermMobileService.destroy();
        }
        AndroidUsbService.destroy();
        SunmiService.release();
        SedService.release();
        VellerelService.reset();
        ACR2Service.disconnectPrinter();
        MTS4Service.release();
        VellerelSdkService.release();
        MTHardwareSdkService.release();
        HiStoneService.release();
    }
}
