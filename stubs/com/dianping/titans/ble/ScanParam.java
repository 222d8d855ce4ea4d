// Stand-in for the web container's Bluetooth LE scan parameters: the service a page scans for.
package com.dianping.titans.ble;

import android.text.TextUtils;

import java.util.UUID;

public class ScanParam {

    private final String serviceId;

    public ScanParam(String serviceId, int mode) {
        this.serviceId = serviceId;
    }

    public String getServiceId() {
        return serviceId;
    }

    /**
     * True while the parameters are in a valid state: no service (every scan) or a service UUID.
     */
    public boolean isInValid() {
        if (TextUtils.isEmpty(serviceId)) {
            return true;
        }
        try {
            UUID.fromString(serviceId);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
