/*
 * Adapts a SearchPrintTO from the print core to the SearchPrinterTO view. Most getters forward
 * straight to the wrapped object, while the vendor and product ids are resolved once, in the
 * constructor. Those ids are looked up only when the puid is detected as a USB driver type; for
 * any other type they keep the -1 defaults.
 */
package com.sankuai.saas.foundation.printer.model;

import com.sankuai.erp.core.bean.DriverType;
import com.sankuai.erp.core.bean.SearchPrintTO;
import com.sankuai.erp.core.utils.PuidUtils;
import com.sankuai.saas.foundation.printer.util.UsbDeviceUtils;

public class SearchPrinterTOImpl implements SearchPrinterTO {

    /**
     * These stay -1 unless the constructor sees a USB puid; even then UsbDeviceUtils may return 0
     * when it cannot resolve an id.
     */
    private int vendorId = INVALID_VENDOR_ID;
    private int productId = INVALID_PRODUCT_ID;

    private final SearchPrintTO searchPrintTO;

    public SearchPrinterTOImpl(SearchPrintTO searchPrintTO) {
        this.searchPrintTO = searchPrintTO;

        // Both lookups either parse the puid or scan the attached USB devices, so doing them once
        // here keeps the getters to plain field reads.
        DriverType type = PuidUtils.detectDriverType(searchPrintTO.getPuid());
        if (DriverType.USB == type) {
            vendorId = UsbDeviceUtils.getUsbVendorId(searchPrintTO.getPuid());
            productId = UsbDeviceUtils.getUsbProductId(searchPrintTO.getPuid());
        }
    }

    @Override
    public String getBrand() {
        return searchPrintTO.getBrand();
    }

    @Override
    public String getModel() {
        return searchPrintTO.getModel();
    }

    @Override
    public int getProductId() {
        return productId;
    }

    @Override
    public String getPuid() {
        return searchPrintTO.getPuid();
    }

    @Override
    public int getStatus() {
        return searchPrintTO.getStatus();
    }

    @Override
    public int getType() {
        return searchPrintTO.getType();
    }

    @Override
    public int getVendorId() {
        return vendorId;
    }

    @Override
    public Integer getWidth() {
        return searchPrintTO.getWidth();
    }

    @Override
    public boolean isLabelPrinter() {
        return searchPrintTO.isLabelPrinter();
    }
}
