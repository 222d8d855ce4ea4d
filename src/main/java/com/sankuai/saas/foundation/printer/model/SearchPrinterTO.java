/*
 * Read-only view of a printer found by a search, giving its identity, status, type, width and USB
 * ids; the -1 constants mark vendor and product ids that are not set.
 */
package com.sankuai.saas.foundation.printer.model;

import androidx.annotation.Keep;

@Keep
public interface SearchPrinterTO {

    int INVALID_PRODUCT_ID = -1;
    int INVALID_VENDOR_ID = -1;

    String getBrand();

    String getModel();

    int getProductId();

    String getPuid();

    int getStatus();

    int getType();

    int getVendorId();

    Integer getWidth();

    boolean isLabelPrinter();
}
