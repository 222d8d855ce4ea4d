package com.sankuai.peripheral.manage;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.sankuai.peripheral.context.PeriCtxProvider;
import com.sankuai.peripheral.manage.check.DeviceChecker;
import com.sankuai.peripheral.manage.constant.CheckMode;
import com.sankuai.peripheral.manage.constant.DeviceStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The device manager of the app: the devices are the USB-to-serial adapters the USB host lists, each
 * identified by the registered checkers. A port is opened only through a serial transport, which this
 * app does not hold, so no connection is opened.
 */
final class DeviceManagerImpl extends DeviceManager {

    private final List<DeviceChecker> checkers = new CopyOnWriteArrayList<>();

    DeviceManagerImpl() {
        exclusiveManager = new ExclusiveManagerImpl();
        knownDeviceManager = new KnownDeviceManagerImpl();
    }

    @Override
    protected DeviceConnection openConnection(String deviceName, Exclusive exclusive) {
        MLog.warn(logTag, "no serial transport for " + deviceName);
        return null;
    }

    @Override
    protected void refreshDevice(Device dev) {
        for (DeviceChecker checker : checkers) {
            try {
                KnownDevice knownDevice = checker.check(dev);
                if (knownDevice != null) {
                    knownDeviceManager.putDevice(dev, knownDevice);
                    dispatcher.onDeviceChanged(DeviceStatus.FORCE_REFRESH, dev, knownDevice);
                    return;
                }
            } catch (CnxException e) {
                MLog.error(logTag, "check " + dev.deviceName + " by " + checker.getUniqueId(), e);
            }
        }
        dispatcher.onDeviceChanged(DeviceStatus.FORCE_REFRESH, dev, null);
    }

    @Override
    protected List<Device> loadDevices() {
        List<Device> devices = new ArrayList<>();
        Context context = PeriCtxProvider.getAppContext();
        UsbManager usbManager = context == null ? null : (UsbManager) context.getSystemService(Context.USB_SERVICE);
        if (usbManager == null || usbManager.getDeviceList() == null) {
            return devices;
        }
        for (UsbDevice usb : usbManager.getDeviceList().values()) {
            devices.add(new Device(usb.getDeviceName(), Device.Type.U2S, usb.getManufacturerName(),
                    usb.getProductName(), usb.getVersion(), null, usb.getVendorId(), usb.getProductId(),
                    usb.getDeviceClass(), usb.getDeviceSubclass(), usb.getDeviceProtocol()));
        }
        return devices;
    }

    @Override
    protected List<Device> loadAllDevices() {
        return loadDevices();
    }

    @Override
    protected void startCheck(DeviceChecker checker) {
        if (!checkers.contains(checker)) {
            checkers.add(checker);
        }
        for (Device device : loadDevices()) {
            refreshDevice(device);
        }
    }

    @Override
    protected void dispatchCheck(CheckMode checkMode, DeviceChecker checker, boolean force) {
        if (checkMode == CheckMode.NONE) {
            return;
        }
        if (force) {
            startCheck(checker);
        } else if (!checkers.contains(checker)) {
            checkers.add(checker);
        }
    }
}
