/*
 * Holds string constants for scan statistics: a group key, a normal and an error module name, and
 * nested result-type labels.
 */
package com.android.scancenter.scan.statistics;

@Deprecated
public interface SnifferKey {
    String SCAN_GROUP = "sdk_ble_scan_group";
    String MODULE_NAME = "module_sdk_ble_scan";
    String ERROR_MODULE_NAME = "module_sdk_ble_scan_error";

    @Deprecated
    interface Type {
        String SUCCESS = "scan_success";
        String ERROR = "scan_error";
        String RESULT_EMPTY = "scan_result_empty";
    }
}
