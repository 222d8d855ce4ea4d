/*
 * A DeviceChecker whose doCheck always yields null, paired with a helper that calls lock on a
 * given Exclusive.
 */
package com.sankuai.peripheral.manage;

import com.sankuai.peripheral.manage.check.DeviceChecker;

public class ConnectionChecker extends DeviceChecker {

    public ConnectionChecker(String name, int interval) {
        super(name, interval);
    }

    public ConnectionChecker(String name) {
        super(name);
    }

    /**
     * This never finds a KnownDevice and never throws.
     */
    @Override
    protected KnownDevice doCheck(Device device) throws CnxException {
        return null;
    }

    /**
     * This calls lock() on the argument, not a release method.
     */
    public void releaseExclusive(Exclusive exclusive) {
        exclusive.lock();
    }
}
