/*
 * Resolves the region-info service through the service loader and returns the first implementation
 * it finds, or null when none is found.
 */
package com.meituan.android.regioninfo.serviceinterface.utils;

import com.meituan.android.regioninfo.serviceinterface.IRegionInfoService;
import com.meituan.android.regioninfo.serviceinterface.model.BaseServiceInterfaceConstant;
import com.sankuai.meituan.serviceloader.ServiceLoader;

import java.util.List;

public class BaseServiceLoaderHelper {

    public static IRegionInfoService getRegionInfoService() {
        // The lookup is by interface plus the base region key, and when several implementations
        // match, only the first in the list is used.
        List<IRegionInfoService> services = ServiceLoader.loadServices(IRegionInfoService.class,
                BaseServiceInterfaceConstant.BASE_REGION_INFO_KEY
        );
        // A null or empty list yields null, so callers must null-check the result.
        if (services != null && !services.isEmpty()) {
            return services.get(0);
        }
        return null;
    }
}
