/*
 * Checker that never identifies a device: doCheck returns null for every input. isLastInnerChecker
 * recognises it by its fixed uniqueId, the same value equality uses.
 */
package com.sankuai.peripheral.manage.check;

import com.sankuai.peripheral.manage.CnxException;
import com.sankuai.peripheral.manage.Device;
import com.sankuai.peripheral.manage.KnownDevice;

/**
 * 内部最后一个校验器。
 */
public class LastInnerChecker extends DeviceChecker {

    private static final String CHECKER_ID = "com.sankuai.peripheral.manage.check.LastInnerChecker";

    public LastInnerChecker() {
        // Uses the default priority of the single-argument constructor.
        super(CHECKER_ID);
    }

    public static boolean isLastInnerChecker(DeviceChecker checker) {
        return checker != null && CHECKER_ID.equals(checker.getUniqueId());
    }

    @Override
    protected KnownDevice doCheck(Device device) throws CnxException {
        return null;
    }
}
