/*
 * Moves registered drivers between print-app proxy drivers and real drivers. switchToPrintAppMode
 * builds a map of DriverTO entries keyed by puid from two sources: the existing serial and USB
 * drivers, and then the printers the app lists. It also reconnects drivers that are already
 * proxies. It then recreates each mapped puid that is registered and not yet a proxy.
 * replaceWithRealDrivers recreates every registered proxy driver. Both methods are synchronized on
 * the manager and lock the drivers map around each check-and-recreate step, working from a
 * snapshot of the map's values.
 */
package com.sankuai.erp.print.support.printerapp;

import com.sankuai.erp.core.Driver;
import com.sankuai.erp.core.PrinterException;
import com.sankuai.erp.core.bean.DriverBrand;
import com.sankuai.erp.core.bean.DriverTO;
import com.sankuai.erp.core.bean.DriverType;
import com.sankuai.erp.core.utils.CollectionsUtil;
import com.sankuai.erp.print.aidl.PrinterTO;
import com.sankuai.erp.print.v2.AndroidDriverManager;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * PrinterAPP中驱动统一管理类
 */
class PrintAppDriverManager extends AndroidDriverManager {

    private static final Logger logger = LoggerFactory.getLogger("PrinterAppDefaultDriver");
    static final PrintAppDriverManager INSTANCE2;

    private PrintAppDriverManager() {}

    synchronized void switchToPrintAppMode() {
        List<PrinterTO> printerTOList = PrintAppManager.getPrinters();
        // A snapshot copy, so the loops do not iterate the live map while createAndConnectDriver2
        // changes it.
        List<Driver> existDrivers = new ArrayList<>(drivers.values());
        logger.info("driverSwitchToPrintAppMode->开始切换到打印APP模式");
        // Sized for the worst case where every existing driver and every app printer gets its own
        // puid.
        Map<String, DriverTO> printerTOMap = new HashMap<>(existDrivers.size() + printerTOList.size());
        for (Driver driver : existDrivers) {
            // Only serial and USB drivers are put in the map from this side. Other real drivers
            // can still enter through the app's printer list below.
            if (DriverType.SERIAL == driver.getType() || DriverType.USB == driver.getType()) {
                // 串口和USB驱动需要重新创建
                DriverTO printerTo = new DriverTO();
                printerTo.setType(driver.getType());
                printerTo.setPuid(driver.getPuid());
                printerTo.setBrand(driver.getBrand());
                printerTo.setModel(driver.getModel());
                printerTOMap.put(printerTo.getPuid(), printerTo);
            } else if (DriverType.PRINTER_APP_DRIVER == driver.getType()) {
                //连接代理打印机
                synchronized (drivers) {
                    driver.connect();
                }
                logger.info("driverSwitchToPrintAppMode->connect->连接打印机->puid:{}->brand:{}", driver.getPuid(), driver.getBrand());
            }
        }

        //打印APP中存在的真实打印机列表，需要启动的真实打印机放入map中
        if (!CollectionsUtil.isEmpty(printerTOList)) {
            for (PrinterTO printerTO : printerTOList) {
                // An entry built from an existing driver takes precedence over the app's entry for
                // the same puid.
                if (printerTOMap.containsKey(printerTO.getPuid())) {
                    continue;
                }
                final DriverTO driverTO = new DriverTO();
                driverTO.setPuid(printerTO.getPuid());
                driverTO.setBrand(DriverBrand.fromBrand(printerTO.getBrand()));
                driverTO.setModel(printerTO.getPrinterModel());
                driverTO.setType(DriverType.fromType(printerTO.getType()));
                printerTOMap.put(driverTO.getPuid(), driverTO);
            }
        }

        // 仅重新创建已存在且尚不是打印APP驱动的驱动
        if (!CollectionsUtil.isEmpty(printerTOMap)) {
            for (DriverTO driverTO : printerTOMap.values()) {
                synchronized (drivers) {
                    // Puids with no registered driver are skipped, so printers that only the app
                    // lists are never created here. An app entry matters only when its puid
                    // already has a registered driver.
                    if (!drivers.containsKey(driverTO.getPuid())) {
                        continue;
                    }
                    // Already a proxy, for example one connected in the first loop, so it is left
                    // as it is.
                    if (DriverType.PRINTER_APP_DRIVER == drivers.get(driverTO.getPuid()).getType()) {
                        continue;
                    }
                    try {
                        // Brand and model must be non-null here. Only PrinterException is caught;
                        // a failure is logged and the loop moves on to the next puid.
                        createAndConnectDriver2(driverTO.getPuid(), driverTO.getBrand().getBrand(), driverTO.getModel().getModel(),
                                null, true, null);
                    } catch (PrinterException e) {
                        logger.warn("driverSwitchToPrintAppMode->切换到打印APP驱动失败puid:{}", driverTO.getPuid());
                    }
                }
            }
        }
        logger.trace("driverSwitchToPrintAppMode->开始切换到打印APP模式完成->{}", printerTOMap.keySet().toString());
        // Both collections are emptied after use, including the list returned by getPrinters.
        printerTOMap.clear();
        printerTOList.clear();
    }

    /**
     * 将打印APP驱动替换为真实的驱动
     */
    synchronized void replaceWithRealDrivers() {
        logger.info("切换打印APP驱动为真实驱动开始");
        // An empty map means there is nothing to replace.
        if (CollectionsUtil.isEmpty(drivers)) {
            return;
        }

        List<Driver> existDrivers = new ArrayList<>(drivers.values());
        for (Driver driver : existDrivers) {
            synchronized (drivers) {
                // Checks both the snapshot's type and the currently registered driver, so a puid
                // that was removed or replaced since the snapshot was taken is skipped.
                if (DriverType.PRINTER_APP_DRIVER == driver.getType() && null != drivers.get(driver.getPuid())
                        && DriverType.PRINTER_APP_DRIVER == drivers.get(driver.getPuid()).getType()) {
                    try {
                        createAndConnectDriver2(driver.getPuid(), driver.getBrand().getBrand(), driver.getModel().getModel(),
                                null, true, null);
                    } catch (PrinterException e) {
                        // A failed recreate leaves the proxy in place and the loop continues.
                        logger.error("replacePrintServiceDriverByRealDriver->驱动重新创建失败");
                    }
                }
            }
        }
        logger.info("切换打印APP驱动为真实驱动结束");
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    static {
        INSTANCE2 = new PrintAppDriverManager();
    }
}
