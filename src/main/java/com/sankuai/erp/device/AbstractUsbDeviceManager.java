/*
 * Keeps a registry, shared by the whole process, of claimed serial/USB devices keyed by device
 * name, and selects one device of a requested type. collectDevices first drops earlier claims of
 * the requested type from the registry. It then lists devices through the subclass, removes those
 * still claimed or named in an exclusion list, prepares the rest, and runs the registered type
 * filters in priority order. findDevice claims the first result and returns it open, while
 * findUsbDevice claims it but returns only its name after closing it. isCanUseWithDeviceName
 * claims a name directly, and the release methods remove claims.
 */
package com.sankuai.erp.device;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractUsbDeviceManager implements IUsbSerialPortManager {

    /**
     * Logs under a fixed logger name rather than one derived from the class.
     */
    private static final Logger logger = LoggerFactory
            .getLogger("dcb.AbstractUsbDeviceManager");

    /**
     * Static, so it is shared by every manager instance and subclass. It maps a device name to the
     * type and process name that claimed it. Entries are added by findDevice, findUsbDevice and
     * isCanUseWithDeviceName. They are removed by the release methods and by collectDevices.
     */
    protected static final ConcurrentHashMap<String, DeviceInfo> devicesInUse = new
            ConcurrentHashMap<String,
            DeviceInfo>();

    /**
     * Keyed by type, so at most one filter exists per device type; registering another filter for
     * a type replaces the old one. Static, so a registration affects every instance.
     */
    private static final ConcurrentHashMap<DeviceType, FilterBean> filterBeans = new
            ConcurrentHashMap<DeviceType, FilterBean>();

    static {
        // Registers the DCB filter at priority 0 and the KeXian filter at priority 10. Ascending
        // sort puts the DCB filter first.
        DeviceType deviceType = DeviceType.DCB_DEVICE;
        filterBeans.put(deviceType, new FilterBean(deviceType, 0, new DCBDeviceFilter()));
        DeviceType deviceType1 = DeviceType.KEXIAN_DEVICE;
        filterBeans.put(deviceType1, new FilterBean(deviceType1, 10, new KeXianDeviceFilter()));
    }


    /**
     * Claims the first non-null device found, with an empty process name, and returns it still
     * open; any further devices are closed. collectDevices as written yields at most one device.
     * An empty or null result returns null without claiming anything.
     */
    @Override
    public synchronized Device findDevice(DeviceType deviceType, List<String> filterList) {
        List<Device> availableDeviceList = collectDevices(deviceType, filterList, "");
        if (!Utils.isCollectionEmpty(availableDeviceList)) {
            Device usbDevice = null;
            for (int i = 0; i < availableDeviceList.size(); i++) {
                Device device = availableDeviceList.get(i);
                if (device != null) {
                    if (usbDevice == null) {
                        //第一个设备，记录byName
                        devicesInUse.put(device.getName(), new DeviceInfo(deviceType, ""));
                        usbDevice = device;
                    } else {
                        //其他设备，都要关闭掉
                        device.close();
                    }
                }
            }
            logger.debug("findDevice DEVICE_IN_USE size{}", devicesInUse
                    .size());
            return usbDevice;
        } else {
            return null;
        }
    }

    /**
     * A failure in close is logged and swallowed, so the device name is still released afterwards.
     */
    @Override
    public synchronized void releaseDevice(Device device) {
        if (device == null) {
            return;
        }
        try {
            device.close();
        } catch (Exception e) {
            logger.error("releaseDevice close error", e);
        }
        releaseDeviceByName(device.getName());
    }


    /**
     * A null or empty name is ignored. Removing a name that was never claimed has no effect.
     */
    @Override
    public synchronized void releaseDeviceByName(String deviceName) {
        if (Utils.isNullOrEmpty(deviceName)) {
            return;
        }
        logger.info("releaseDevice{}", deviceName);
        logger.info("before release DEVICE_IN_USE size{}  {}", devicesInUse
                .size
                (), devicesInUse);
        devicesInUse.remove(deviceName);
        logger.info("after release DEVICE_IN_USE size{}  {}", devicesInUse
                .size
                (), devicesInUse);
    }

    /**
     * The subclass hook applied to each candidate. Returning null drops that device from
     * selection.
     */
    protected abstract Device prepareDevice(final Device connected);


    protected List<Device> collectDevices(DeviceType deviceType, List<String> filterList, String
            processName) {
        // First pass: every claim of the requested type is removed, so a new search for a type
        // gives up that type's earlier claims. checkDeviceInUse is still called for every entry,
        // including the ones just removed.
        Iterator<Map.Entry<String, DeviceInfo>> iterator = devicesInUse.entrySet().iterator();
        //过滤当前类型已存在的设备
        while (iterator.hasNext()) {
            Map.Entry<String, DeviceInfo> entry = iterator.next();
            DeviceInfo deviceInfo = entry.getValue();
            String deviceName = entry.getKey();
            if (deviceInfo != null && deviceType == deviceInfo
                    .getType()) {
                logger.info("self remove {}  {}", deviceType.getDescription(), deviceName);
                iterator.remove();
            }
            checkDeviceInUse(deviceName, deviceInfo, processName);
        }
        // A null listing makes this method return null. The callers treat null like an empty list
        // through isCollectionEmpty.
        List<Device> deviceList = listAllDevices();
        if (deviceList == null) {
            return null;
        }
        logger.info("{}  deviceList size:{}", deviceType.getDescription(), deviceList.size());
        //过滤掉存在正在占用的串口
        Iterator<Device> listIterator = deviceList.iterator();
        while (listIterator.hasNext()) {
            Device device = listIterator.next();
            if (device != null) {
                logger.debug("findList iterator  device:{}", device.getName());
                logger.info("findList DEVICE_IN_USE size{} {}", devicesInUse
                        .size(), devicesInUse);
            }
            if (device != null && devicesInUse.containsKey(device.getName())) {
                logger.info("{}  remove device {}", deviceType.getDescription(), device.getName());
                device.close();
                listIterator.remove();
            }
        }

        // Third pass: devices named in filterList are closed and skipped, and every other device
        // goes through prepareDevice. A null entry is not excluded here and is passed to
        // prepareDevice as is.
        List<Device> usbDeviceList = new ArrayList<>();
        //过滤掉制定名称的设备
        for (Device usbDevice : deviceList) {
            if (usbDevice != null && !Utils.isCollectionEmpty(filterList) && filterList
                    .contains(usbDevice.getName())) {
                usbDevice.close();
                logger.debug("filterList filter{}", usbDevice.getName());
                continue;
            }
            Device usbDevicePrepared = prepareDevice(usbDevice);
            if (usbDevicePrepared != null) {
                usbDeviceList.add(usbDevicePrepared);
            }
        }
        //注册表中以优先级升序方式获取过滤对象
        List<FilterBean> filterBeanList = new ArrayList<>(filterBeans
                .values());
        // This local array hides the static field of the same name for the rest of the method.
        FilterBean[] filterBeans = filterBeanList.toArray(new FilterBean[filterBeanList.size()]);
        // Sorts with FilterBean.compareTo, so lower priority values come first.
        Arrays.sort(filterBeans);

        List<Device> availableDeviceList = new ArrayList<>();
        for (Device device : usbDeviceList) {
            if (device == null) {
                continue;
            }
            //通过这里的过滤，返回的只能拿到一个设备
            if (availableDeviceList.size() != 0) {
                device.close();
                continue;
            }
            // 目标类型的过滤器决定结果；未注册目标类型时，被其他类型过滤器匹配则不可用
            boolean match = true;
            for (FilterBean beanTmp : filterBeans) {
                if (beanTmp.getDeviceType() != deviceType) {
                    if (beanTmp.getFilter().accept(device)) {
                        match = false;
                    }
                    continue;
                }
                match = beanTmp.getFilter().accept(device);
                break;
            }
            if (match) {
                availableDeviceList.add(device);
            } else {
                // Devices that fail the filters are closed here, so every device the method does
                // not return ends up closed.
                device.close();
            }
        }
        return availableDeviceList;
    }


    /**
     * Called once per registry entry at the start of collectDevices, with the caller's process
     * name. An entry it re-adds stops the matching device in the second pass.
     */
    protected abstract void checkDeviceInUse(String deviceName, DeviceInfo deviceInfo, String
            processName);


    protected abstract List<Device> listAllDevices();


    /**
     * The same search as findUsbDevice, with no names excluded.
     */
    protected synchronized String findUsbDeviceSimple(DeviceType deviceType, String processName) {
        return findUsbDevice(deviceType, null, processName);
    }


    /**
     * Unlike findDevice, it records the caller's process name with the claim. It also closes every
     * device, including the one it claims, so the caller gets only a name and must open the device
     * again itself.
     */
    protected synchronized String findUsbDevice(DeviceType deviceType, List<String> filterList,
                                                String processName) {
        logger.debug("--start findUsbDevice   {}", deviceType);
        // Guards against a null type, which collectDevices would otherwise dereference when
        // logging.
        if (deviceType == null) {
            logger.warn(" --end findUsbDevice  deviceType == null");
            return null;
        }
        List<Device> availableDeviceList = collectDevices(deviceType, filterList, processName);
        if (!Utils.isCollectionEmpty(availableDeviceList)) {
            String deviceName = "";
            for (int i = 0; i < availableDeviceList.size(); i++) {
                Device device = availableDeviceList.get(i);
                if (device != null) {
                    if (Utils.isNullOrEmpty(deviceName)) {
                        //第一个设备，记录byName
                        devicesInUse.put(device.getName(), new DeviceInfo(deviceType, processName));
                        deviceName = device.getName();
                    }
                    device.close();
                }
            }
            logger.debug("findDevice DEVICE_IN_USE size{}", devicesInUse
                    .size());
            logger.debug(" --end findUsbDevice   {}", deviceType);
            // collectDevices skips null devices, so a non-empty result always yields a non-empty
            // name here.
            return deviceName;
        } else {
            logger.debug(" --end findUsbDevice   {}", deviceType);
            return null;
        }
    }

    /**
     * deviceName未被占用时登记为目标类型；已被同类型占用时允许抢占使用
     * <p>
     * 若当前指定类型不同，deviceName被其他类型占用，则false
     */
    public synchronized boolean isCanUseWithDeviceName(DeviceType deviceType, String deviceName) {
        // Scans the registry for an exact name match and remembers the type that claimed it.
        boolean isDeviceNameInUse = false;
        DeviceType typeTmp = null;
        Iterator<Map.Entry<String, DeviceInfo>> iterator = devicesInUse.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, DeviceInfo> entry = iterator.next();
            DeviceInfo deviceInfo = entry.getValue();
            if (deviceInfo == null) {
                continue;
            }

            String deviceNameTmp = entry.getKey();
            if (deviceNameTmp != null && deviceNameTmp.equals(deviceName)) {
                typeTmp = deviceInfo.getType();
                isDeviceNameInUse = true;
                break;
            }
        }

        //deviceName已经在【IN_USE】中
        if (isDeviceNameInUse) {
            // Claimed by the same type: the method returns true and leaves the existing entry,
            // including its process name, unchanged.
            if (deviceType == typeTmp) {
                logger.info("isCanUseWithDeviceName -> deviceName: " + deviceName + "已经在【IN_USE】中，且是目标类型：" +
                        deviceType + ", 允许抢占使用");
                return true;
            }

            logger.info("isCanUseWithDeviceName -> deviceName: " + deviceName + "已经在【IN_USE】中，目标类型：" + deviceType
                    + ", 缓存类型: " + typeTmp + "，不允许抢占使用");
            return false;
        } else {
            // The name is unclaimed, so it is claimed for this type with an empty process name.
            // putIfAbsent handles a claim made by another thread in the meantime: the method then
            // returns true only if that claim has the same type. A null deviceName makes
            // ConcurrentHashMap throw a NullPointerException here.
            DeviceInfo deviceInfo = new DeviceInfo(deviceType, "");
            DeviceInfo existing = devicesInUse.putIfAbsent(deviceName, deviceInfo);
            return existing == null || existing.getType() == deviceType;
        }
    }


    /**
     * 注册过滤函数器
     */
    public void registerFilterBean(FilterBean filterBean) {
        // A bean with no type is ignored. This method is not synchronized, and it writes to the
        // static concurrent map that every instance shares.
        if (filterBean != null && filterBean.getDeviceType() != null) {
            filterBeans.put(filterBean.getDeviceType(), filterBean);
        }
    }

    /**
     * 通过设备名称查找设备
     */
    @Override
    public synchronized Device findDeviceByName(DeviceType deviceType, String deviceName) {
        // Delegates straight to the subclass and neither reads nor updates the registry of claimed
        // devices.
        return createDevice(deviceType, deviceName);
    }

    @Override
    public synchronized Device findAnyDevice(DeviceType deviceType) {
        // A device search with no names excluded. It claims the device it returns.
        return findDevice(deviceType, null);
    }

    protected abstract Device createDevice(DeviceType deviceType, String deviceName);

}
