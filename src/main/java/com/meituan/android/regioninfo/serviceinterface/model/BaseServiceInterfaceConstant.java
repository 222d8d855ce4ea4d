/*
 * Holds the key that BaseServiceLoaderHelper passes to the service loader when it looks up
 * region-info implementations.
 */
package com.meituan.android.regioninfo.serviceinterface.model;

public class BaseServiceInterfaceConstant {
    public static final String BASE_REGION_INFO_KEY = "base_region_info";
}
