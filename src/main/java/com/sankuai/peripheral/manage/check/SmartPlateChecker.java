/*
 * Probes one serial device for any known smart-plate model. doCheck opens a connection under this
 * checker's smart-plate Exclusive and flushes it. It then hands the connection to a freshly built
 * chain: LingRui, then LanKai, then HaoShun. A non-null KnownDevice from the chain is logged as a
 * smart plate and returned, and null as not one. The connection is closed in every case.
 */
package com.sankuai.peripheral.manage.check;

import com.sankuai.peripheral.manage.CnxException;
import com.sankuai.peripheral.manage.ConnectionChecker;
import com.sankuai.peripheral.manage.Device;
import com.sankuai.peripheral.manage.DeviceConnection;
import com.sankuai.peripheral.manage.DeviceManager;
import com.sankuai.peripheral.manage.Exclusive;
import com.sankuai.peripheral.manage.KnownDevice;
import com.sankuai.peripheral.manage.MLog;
import com.sankuai.peripheral.manage.constant.DeviceType;

/**
 * Description : 检测所有智能称盘的串口
 */
public class SmartPlateChecker extends ConnectionChecker {
    private static final String CLASS_NAME = "com.sankuai.peripheral.manage.checker.SmartPlateChecker";
    private static final String TAG = "SmartPlateChecker";

    private final Exclusive mExclusive = new Exclusive(DeviceType.SMART_PLATE, "check", "saas");

    public SmartPlateChecker() {
        super(CLASS_NAME, 60);
        // The same Exclusive instance given here is the one used to open connections in doCheck.
        releaseExclusive(mExclusive);
    }

    /**
     * A new chain is built on every call, so each check gets fresh handlers with their own
     * response buffers. The setNextHandler calls fix the probe order.
     */
    public static AbsCheckHandler createHandlerChain() {
        AbsCheckHandler lingRuiCheckHandler = new LingRuiCheckHandler();
        AbsCheckHandler lanKaiCheckHandler = new LanKaiCheckHandler();
        AbsCheckHandler haoShunCheckHandler = new HaoShunCheckHandler();
        lingRuiCheckHandler.setNextHandler(lanKaiCheckHandler);
        lanKaiCheckHandler.setNextHandler(haoShunCheckHandler);

        return lingRuiCheckHandler;
    }

    @Override
    public KnownDevice doCheck(Device device) throws CnxException {
        KnownDevice knownDevice = null;
        DeviceConnection cnx = DeviceManager.getInstance().createConnectionFor(device, mExclusive);
        try {
            // Flushing before probing drops buffered data, so earlier traffic is not read as a
            // model's reply.
            cnx.flush();
            knownDevice = createHandlerChain().check(cnx);
            MLog.info(TAG, "Device[" + device.deviceName + "] " + (knownDevice != null ? "is" : "is not") + " a smartPlate");
        } finally {
            // The close runs in finally, so it also happens when opening succeeded but the chain
            // threw CnxException.
            cnx.close();
        }
        return knownDevice;
    }

}
