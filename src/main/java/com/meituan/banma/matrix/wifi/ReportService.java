/*
 * Declares the locate report call. Its annotations mark the body as compressed and tag it with
 * link type "38" and the WiFi device type, and LocateExtendData is sent as the body.
 */
package com.meituan.banma.matrix.wifi;

import com.meituan.banma.matrix.wifi.entity.LocateExtendData;
import com.meituan.banma.matrix.wifi.link.IotType;
import com.meituan.banma.matrix.wifi.link.annotation.Body;
import com.meituan.banma.matrix.wifi.link.annotation.Compressed;
import com.meituan.banma.matrix.wifi.link.annotation.DeviceType;
import com.meituan.banma.matrix.wifi.link.annotation.LinkType;

public interface ReportService {
    String LINK_TYPE = "38";

    @Compressed
    @LinkType(LINK_TYPE)
    @DeviceType(IotType.IOT_WIFI)
    void reportLocate(@Body LocateExtendData data);
}
