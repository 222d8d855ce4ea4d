/*
 * Contract for looking up region information by city id and for fetching a named service as a
 * given type.
 */
package com.meituan.android.regioninfo.serviceinterface;

public interface IRegionInfoService {
    String getRegionInfo(String cityId);
    <T> T getService(String serviceName, Class<T> serviceClass);
}
