/*
 * Gathers the key-value fields attached to scan-code log reports in a HashMap. It starts with the
 * store's entity type and whether the device is a PDA. Callers then add fields through chainable
 * put methods, each of which returns this. The int and String constants are the values those
 * fields expect, and ScanCodeReporter copies the finished map into its log messages.
 */
package com.sankuai.saas.foundation.scancode.util;

import com.alibaba.fastjson.JSONObject;
import com.sankuai.saas.foundation.account.AccountService;
import com.sankuai.saas.foundation.scancode.PDAScanCodeService;
import com.sankuai.saas.framework.BundlePlatform;

import java.util.HashMap;

public class ScanCodeReportValues {

    /**
     * Values for putDetectorStrategy.
     */
    public static final int SINGLE_DETECTOR_STRATEGY = 1;
    public static final int MULTI_DETECTOR_STRATEGY = 2;


    /**
     * Values for putScanScene.
     */
    public static final int SCAN_SCENE_PAGE = 0;
    public static final int SCAN_SCENE_VIEW = 1;
    public static final int SCAN_SCENE_BRIDGE = 2;

    /**
     * Values for putScanSourceType: camera frames or a gallery image.
     */
    public static final int SCAN_SOURCE_TYPE_CAMERA = 0;
    public static final int SCAN_SOURCE_TYPE_GALLERY = 1;

    public static final String SDK_SOURCE_EBAR  = "ebar";
    public static final String SDK_SOURCE_MBAR  = "mbar";


    public static final String DETECTOR_MBAR  = "mbar";
    public static final String DETECTOR_MLKIT  = "mlkit";

    /**
     * Keyed by report field name; a later put with the same key replaces the earlier value.
     */
    private HashMap<String, Object> values = new HashMap<>();

    /**
     * Both base fields are looked up once here, so they reflect the account and device state when
     * the object is created.
     */
    public ScanCodeReportValues() {
        putValue("entityType", getEntityType());
        putValue("isPDA", BundlePlatform.getService(PDAScanCodeService.class).isPDA());
    }

    /**
     * Returns "" when there is no store info, and "0" when entityType is missing or cannot be read
     * as an int; for example, an entityType of 3 yields "3".
     */
    private String getEntityType() {
        String entityType = "";
        AccountService accountService = BundlePlatform.getService(AccountService.class);
        JSONObject storeInfo = accountService.getStoreInfo();
        if (storeInfo != null) {
            int entityTypeint = 0;
            try {
                entityTypeint = storeInfo.getIntValue("entityType");
            } catch (Exception e) {
                // nothing to do
            }
            entityType = String.valueOf(entityTypeint);
        }
        return entityType;
    }

    /**
     * Returns the live map, not a copy, so changes made after this call still reach it.
     */
    public HashMap<String, Object> getValues() {
        return values;
    }

    public ScanCodeReportValues putAutoZoom(boolean isAutoZoom) {
        return putValue("enableAutoZoomer", isAutoZoom);
    }

    public ScanCodeReportValues putBarCodeScanType(int type) {
        return putValue("barCodeScanType", type);
    }

    public ScanCodeReportValues putBundleName(String bizBundleName) {
        return putValue("bundleName", bizBundleName);
    }

    public ScanCodeReportValues putBundleVersion(String bizBundleVersion) {
        return putValue("bundleVersion", bizBundleVersion);
    }

    /**
     * The array itself is stored, so later changes to its elements show up in the report.
     */
    public ScanCodeReportValues putDetectedBarcodeTypes(String[] scanResultType) {
        return putValue("detectedBarcodeTypes", scanResultType);
    }

    public ScanCodeReportValues putDetector(String detector) {
        return putValue("detector", detector);
    }

    public ScanCodeReportValues putDetectorStrategy(int strategy) {
        return putValue("detectorStrategy", strategy);
    }

    public ScanCodeReportValues putMultiCodeScan(boolean enableMultiCodeScan) {
        return putValue("enableMultiCodeScan", enableMultiCodeScan);
    }

    public ScanCodeReportValues putScanResult(String codes) {
        return putValue("scanResult", codes);
    }

    public ScanCodeReportValues putScanScene(int scene) {
        return putValue("scanScene", scene);
    }

    public ScanCodeReportValues putScanSourceType(int sourceType) {
        return putValue("scanSourceType", sourceType);
    }

    public ScanCodeReportValues putSdkSource(String sdkSource) {
        return putValue("sdkSource", sdkSource);
    }

    public ScanCodeReportValues putUsedBarcodeType(String barcodeType) {
        return putValue("usedBarcodeType", barcodeType);
    }

    public ScanCodeReportValues putUsedBarcodeValue(String barcodeValue) {
        return putValue("usedBarcodeValue", barcodeValue);
    }

    /**
     * Every typed put method funnels through here, and a null value is stored as given.
     */
    public ScanCodeReportValues putValue(String key, Object value) {
        values.put(key, value);
        return this;
    }


}
