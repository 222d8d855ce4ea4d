package com.sankuai.peripheral.manage;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.sankuai.peripheral.context.PeriCtxProvider;
import com.sankuai.peripheral.manage.check.DeviceCheckManager;
import com.sankuai.peripheral.manage.check.DeviceChecker;
import com.sankuai.peripheral.manage.constant.CheckMode;
import com.sankuai.peripheral.manage.constant.DeviceStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * The device manager of the app: the devices are the USB-to-serial adapters the USB host lists, each
 * identified by the checkers registered with its DeviceCheckManager. A port is opened through the
 * port transport, a parallel connection for an LPT name and a serial one for any other; a port
 * the transport does not have gives no connection.
 */
final class DeviceManagerImpl extends DeviceManager {

    private final DeviceCheckManager checkManager;

    DeviceManagerImpl() {
        exclusiveManager = new ExclusiveManagerImpl();
        knownDeviceManager = new KnownDeviceManagerImpl();
        checkManager = new DeviceCheckManager(knownDeviceManager, new DeviceCheckManager.CheckResultCallback() {
            @Override
            public void onResult(boolean forced, Device device, KnownDevice knownDevice) {
                dispatcher.onDeviceChanged(forced ? DeviceStatus.FORCE_REFRESH : DeviceStatus.ATTACHED, device,
                        knownDevice);
            }
        });
    }

    @Override
    protected DeviceConnection openConnection(String deviceName, Exclusive exclusive) {
        DeviceConnection connection = SocketPorts.connection(exclusiveManager, knownDeviceManager, deviceName,
                exclusive);
        if (connection == null) {
            MLog.warn(logTag, "no port " + deviceName);
        }
        return connection;
    }

    @Override
    protected void refreshDevice(Device dev) {
        checkManager.checkDevice(dev, true);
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

    /**
     * The devices not identified yet are checked again by the registered checkers.
     */
    @Override
    protected void startCheck(DeviceChecker checker) {
        for (Device device : loadDevices()) {
            checkManager.checkDevice(device, false);
        }
    }

    /**
     * The checker joins the check manager's list, ordered by its priority and the mode it reads the
     * device in; a forced registration checks every attached device again.
     */
    @Override
    protected void dispatchCheck(CheckMode checkMode, DeviceChecker checker, boolean force) {
        if (checkManager.register(checkMode, checker) || force) {
            for (Device device : loadDevices()) {
                checkManager.checkDevice(device, force);
            }
        }
    }
}
