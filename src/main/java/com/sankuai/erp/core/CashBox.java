/*
 * Opens the cash box in two ways. It first queues an open-box print job for each driver the
 * registered ICashBox service supports and whose status is OK, then asks the service to open the
 * box directly. setPrinterService must be called first, or both steps throw
 * IllegalArgumentException.
 */
package com.sankuai.erp.core;

import com.sankuai.erp.core.bean.DriverStatus;
import com.sankuai.erp.core.bean.JobType;
import com.sankuai.erp.core.bean.PrintJob;
import com.sankuai.erp.core.bean.PrintType;
import com.sankuai.erp.core.monitor.PrinterModuleMDCHelper;
import com.sankuai.erp.core.monitor.PrinterMonitorReporter;
import com.sankuai.erp.core.utils.CollectionsUtil;
import com.sankuai.erp.core.utils.CommonUtils;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

import java.util.List;
import java.util.UUID;

public class CashBox {
    private static final Logger LOGGER = LoggerFactory.getLogger("CashBox");
    private static ICashBox printerService;

    /**
     * 先向驱动发送开钱箱任务，
     * 再使用打印机接口控制型式打开钱箱
     */
    static void openBox() throws PrinterException {
        if (printerService == null) {
            throw new IllegalArgumentException("No IPrinterService ! You must onInit a IPrinterService");
        }

        // If this throws PrinterException, the direct service call below is never made.
        sendOpenBoxJobs();

        openCashBoxViaService();
    }

    private static void sendOpenBoxJobs() throws PrinterException {
        LOGGER.info("openDriverCashBox->发送驱动开钱箱任务");
        if (printerService == null) {
            throw new IllegalArgumentException("No IPrinterService ! You must onInit a IPrinterService");
        }
        List<Driver> drivers = DriverManager.getDrivers();
        if (CollectionsUtil.isEmpty(drivers)) {
            return;
        }
        for (Driver driver : drivers) {
            if (driver != null && printerService.supportsDriver(driver)) {
                if (driver.getStatus() != DriverStatus.OK) {
                    // Drivers that are not connected get no job; the direct service call still
                    // runs afterwards.
                    continue;
                }
                PrintJob printJob = new PrintJob();
                printJob.setOpenBox(true);
                printJob.setPuid(driver.getPuid());
                printJob.setTimestamp(System.currentTimeMillis());
                // TSPL thermal printers get a TSPL_XML job and every other print type gets
                // ESC_XML.
                printJob.setType(
                        CommonUtils.isEqualNullSafe(driver.getPrintType(), PrintType.TSPL_THERMAL) ? JobType.TSPL_XML : JobType.ESC_XML
                );
                // An empty print element, so the job carries only the open-box flag and prints no
                // content.
                printJob.setTemplate("<print></print>");
                printJob.setJobId(UUID.randomUUID().toString());
                PrinterModuleMDCHelper.setCashBoxJob(printJob.getJobId());
                JobManager.scheduleJob2(printJob, driver);
                PrinterMonitorReporter.getInstance().reportMoneyboxOpenByPrinter(driver.getPuid(), printJob.getJobId());
            }
        }
    }

    static void openCashBoxViaService() {
        // The field is read once into a local, so the null check and the call see the same
        // service.
        ICashBox iCashBox = CashBox.printerService;
        if (iCashBox == null) {
            throw new IllegalArgumentException("No IPrinterService ! You must onInit a IPrinterService");
        }
        iCashBox.openCashBox();
    }

    static void setPrinterService(ICashBox printerService) {
        CashBox.printerService = printerService;
    }

    public interface ICashBox {
        /*
          打开钱箱需要的接口
         */
        void openCashBox();

        /*
            判断该驱动是否可以执行上述接口
         */
        boolean supportsDriver(Driver driver);

    }
}
