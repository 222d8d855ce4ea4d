/*
 * Snapshot of the current printer settings, read from WeaklyConfigService under the "print" group.
 * loadPrinterInfo first reads the bluetooth puid, brand and model. When a printer_type is stored,
 * it replaces all three with the printer_* values, and it finally derives displayBrand from brand.
 * Nothing is cached, so each load reads the config anew.
 */
package com.sankuai.saas.biz.push.operation.print;

import com.sankuai.saas.common.util.StringUtils;
import com.sankuai.saas.foundation.storage.WeaklyConfigService;
import com.sankuai.saas.framework.BundlePlatform;

public class PrinterInfo {
    /**
     * This is null, so comparing against it by reference acts as a null check, as loadPrinterInfo
     * and PrintReporter both do.
     */
    public static final String DEFAULT_PRINTER_TYPE = null;

    String brand;
    String printerType;
    String puid;
    String model;
    String displayBrand;

    public static PrinterInfo loadPrinterInfo() {
        PrinterInfo printerInfo = new PrinterInfo();
        WeaklyConfigService weaklyConfigService = BundlePlatform.getService(WeaklyConfigService.class);
        printerInfo.puid = weaklyConfigService.getString("print", "bluetooth_puid", null);
        printerInfo.brand = weaklyConfigService.getString("print", "bluetooth_brand", null);
        printerInfo.model = weaklyConfigService.getString("print", "bluetooth_model", null);

        printerInfo.printerType = weaklyConfigService.getString("print", "printer_type", DEFAULT_PRINTER_TYPE);
        // A configured printer type overrides the bluetooth printer values
        if (printerInfo.printerType != DEFAULT_PRINTER_TYPE) {
            printerInfo.puid = weaklyConfigService.getString("print", "printer_puid", null);
            printerInfo.brand = weaklyConfigService.getString("print", "printer_brand", null);
            printerInfo.model = weaklyConfigService.getString("print", "printer_model", null);
        }
        // displayBrand falls back to "其他" when brand is empty, for example when no brand has been
        // stored.
        printerInfo.displayBrand = StringUtils.getOrDefaultIfEmpty(printerInfo.brand, "其他");
        return printerInfo;
    }

    public String getBrand() {
        return brand;
    }

    public String getPrinterType() {
        return printerType;
    }

    public String getModel() {
        return model;
    }

    public String getPuid() {
        return puid;
    }

    public String getDisplayBrand() {
        return displayBrand;
    }
}
