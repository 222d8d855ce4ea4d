/*
 * Reports which printer ids are in each state and adds drivers after filling in brand and model.
 * Pending ids are the keys of the attached USB devices, error ids come from SerialService, and
 * offline ids come from the built-in printer services, which are also prompted to connect. The
 * available and disabled lists are empty, and the unavailable list throws. addDriver goes through
 * createAndConnectDriver2, which corrects brand and model for local and model-less USB printers
 * before handing them to the base manager.
 */
package com.sankuai.erp.print.v2;

import android.hardware.usb.UsbDevice;
import android.os.Build;

import com.sankuai.erp.core.AbstractDriverManager;
import com.sankuai.erp.core.PrinterException;
import com.sankuai.erp.core.bean.DriverBrand;
import com.sankuai.erp.core.bean.DriverModel;
import com.sankuai.erp.core.bean.DriverType;
import com.sankuai.erp.core.bean.ExtraParam;
import com.sankuai.erp.core.bean.PrintType;
import com.sankuai.erp.core.utils.CommonUtils;
import com.sankuai.erp.core.utils.PuidToModelUtil;
import com.sankuai.erp.core.utils.PuidUtils;
import com.sankuai.erp.core.utils.StringUtil;
import com.sankuai.erp.print.driver.serial.SerialService;
import com.sankuai.erp.print.utils.LocalModelUtil;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AndroidDriverManager extends AbstractDriverManager {
    private static final Logger LOGGER = LoggerFactory.getLogger("AndroidDriverManager");

    /**
     * Created eagerly when the class loads, so no locking is needed to share it.
     */
    static final AndroidDriverManager INSTANCE = new AndroidDriverManager();

    @Override
    public List<String> getAvailablePuids() {
        return Collections.emptyList();
    }

    @Override
    public List<String> getUnavailablePuids() {
        // Callers must not ask this manager for unavailable ids; the call always throws
        // UnsupportedOperationException.
        throw new UnsupportedOperationException();
    }

    @Override
    public List<String> getErrorPuids() {
        return SerialService.getSerialPuids();
    }

    @Override
    public List<String> getDisabledPuids() {
        return Collections.emptyList();
    }


    @Override
    public List<String> getPendingPuids() {
        List<String> lostPuids = new ArrayList<String>();
        // One entry per attached USB device, keyed by AndroidUsbService.getDeviceKey; no devices
        // gives an empty list.
        for (UsbDevice device : AndroidUsbService.getAllDevices()) {
            lostPuids.add(AndroidUsbService.getDeviceKey(device));
        }
        return lostPuids;
    }

    /**
     * 收集本机内置打印机的 puid，未就绪的服务会尝试连接
     */
    @Override
    public List<String> getOfflinePuids() {
        List<String> puids = new ArrayList<String>();
        // SUNMI, SED and HISTONE are listed only once connected; when they are not, a connection
        // is started and the id is left out of this call's result.
        if (SunmiService.isSupportedSunmiPrinter()) {
            if (SunmiService.isConnected()) {
                puids.add(DriverType.SUNMI.getPrefix());
            } else {
                SunmiService.initialize();
            }
        }

        if (SedService.isAvailable()) {
            if (SedService.isConnected()) {
                puids.add(DriverType.SED.getPrefix());
            } else {
                SedService.connect();
            }
        }

        if (HiStoneService.isPrinterModel()) {
            if (HiStoneService.isConnected()) {
                puids.add(DriverType.HISTONE.getPrefix());
            } else {
                HiStoneService.connect();
            }
        }

        if (VellerelService.isSupportedModel()) {
            // From here on, a supported service's prefix is listed at once, and a connection or
            // init is started when it is not yet ready.
            puids.add(DriverType.VELLEREL.getPrefix());
            if (!VellerelService.isReady())
                VellerelService.bindIfSupported();
        }

        if (ACR2Service.isSupportPrinter2()) {
            puids.add(DriverType.ACR.getPrefix());
            if (!ACR2Service.isPrinterOk()) {
                ACR2Service.connectPrinter();
            }
        }

        if (MTS4Service.isSupportedModel()) {
            // MTS4 and MTHardwareSdk supply their own prefixes rather than a DriverType prefix.
            puids.add(MTS4Service.getPuidPrefix());
            if (!MTS4Service.isPrinterReady()) {
                MTS4Service.connect();
            }
        }

        if (CentermMobileService.isSupportedPrinterModel()) {
            puids.add(DriverType.CENTERM_PRINTER.getPrefix());
            if (!CentermMobileService.isReady()) {
                CentermMobileService.init();
            }
        }

        if (MTHardwareSdkService.isSupportedModel()) {
            puids.add(MTHardwareSdkService.getDriverPrefix());
            if (!MTHardwareSdkService.isPrinterConnected()) {
                MTHardwareSdkService.initSdk();
            }
        }
        return puids;
    }


    @Override
    public Logger getLogger() {
        return LOGGER;
    }

    @Override
    public void addDriver(String puid, String brand, String model, PrintType printType, ExtraParam param) throws PrinterException {
        // supportColor is false, so this always ends in super.addDriver with the corrected brand
        // and model.
        createAndConnectDriver2(puid, brand, model, printType, false, param);
    }

    /**
     * 本地驱动与型号为空的 USB 驱动先补全品牌和型号，再创建驱动
     */
    protected void createAndConnectDriver2(String puid, String brand, String model,
                                           PrintType printType, boolean supportColor, ExtraParam param) throws PrinterException {
        DriverType driverType = PuidUtils.detectDriverType(puid);
        // For local types, brand and model are replaced from LocalModelUtil.getLocalModel; a null
        // model keeps the caller's values.
        if (driverType.localDriver) {
            DriverModel driverModel = LocalModelUtil.getLocalModel();
            if (driverModel != null) {
                // MTDP-619A with a non-null printType takes the Telpo619 brand instead of its own;
                // the comparison is null-safe.
                if (CommonUtils.isEqualNullSafe("MTDP-619A", driverModel.getModel()) && printType != null) {
                    brand = DriverBrand.Telpo619.getBrand();
                } else {
                    brand = driverModel.getBrand().getBrand();
                }
                model = driverModel.getModel();
            }
            LOGGER.info("createAndConnectDriver() change localDriver model -> model: {} puid: {} driverType: {}", Build.MODEL, puid, driverType);
        }
        // A USB id with an empty model is looked up by puid and brand; a match replaces both, and
        // no match keeps the brand and takes that brand's catch-all model from fromBrandForOther.
        if (DriverType.USB == driverType && StringUtil.isEmpty(model)) {
            DriverModel driverModel = PuidToModelUtil.toDriverModel(puid, brand);
            LOGGER.info("createAndConnectDriver() change USBDriver model -> puid: {}", puid);
            if (driverModel != null) {
                model = driverModel.getModel();
                brand = driverModel.getBrand().getBrand();
            } else {
                model = DriverModel.fromBrandForOther(brand).getModel();
            }
        }
        // Color requests go to createAndConnectDriverDefault2 with the flag set; all others go to
        // the base addDriver.
        if (supportColor) {
            createAndConnectDriverDefault2(puid, brand, model, printType, true, param);
        } else {
            super.addDriver(puid, brand, model, printType, param);
        }
    }
}
