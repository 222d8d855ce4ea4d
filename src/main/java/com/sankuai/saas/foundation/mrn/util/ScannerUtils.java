/*
 * Chooses barcode scanning from remote flags. The route constants name the scanner pages, and the
 * use checks read booleans from two HornService config spaces.
 */
package com.sankuai.saas.foundation.mrn.util;

import com.sankuai.saas.foundation.horn.HornService;
import com.sankuai.saas.framework.BundlePlatform;

public class ScannerUtils {

    public static final String ROUTE_SCAN_PAGE_M_BAR = "mBarScan/page";
    public static final String ROUTE_SCAN_PAGE_E_BAR = "eBarScan/page";
    public static final String ROUTE_SCAN_PAGE_ZXING = "scan/page";

    public static boolean useMBarScanner() {
        String configSpace = "empower_native_config";
        return BundlePlatform
                .getService(HornService.class)
                .getBoolean(configSpace, "useMBarScan", false);
    }

    public static boolean useEBarScanner() {
        String configSpace = "empower_scanner_config";
        return BundlePlatform
                .getService(HornService.class)
                .getBoolean(configSpace, "useEBarScan", false);
    }

    /**
     * Gallery decoding depends on the E-bar scanner. With the scanner off, this returns false
     * whatever its own key says. With the scanner on, the key defaults to true.
     */
    public static boolean useEBarGalleryDecode() {
        if (useEBarScanner()) {
            String configSpace = "empower_scanner_config";
            return BundlePlatform
                    .getService(HornService.class)
                    .getBoolean(configSpace, "useEBarGalleyScan", true);
        }
        return false;
    }
}
