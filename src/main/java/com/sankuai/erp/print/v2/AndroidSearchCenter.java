/*
 * Finds Android printers and reports each one as a SearchPrintTO: USB devices that pass the
 * permission checks, serial ports, built-in vendor printers detected through their service
 * classes, and Bluetooth devices found by a system scan. Each search method builds the records,
 * filling the label flag and brand before asking SearchCenter for a paper width from type, brand
 * and label flag, then hands each record to the listener behind a weak reference. USB attach and
 * permission-grant events are heard through a listener registered in onInit and removed in
 * onDestroy, and they push the same kind of record to SearchCenter.notifyPlugAndPlay instead of to
 * a search listener. Bluetooth discovery runs only in searchAll, which stops any running scan
 * before starting its own.
 */
package com.sankuai.erp.print.v2;

import android.bluetooth.BluetoothClass;
import android.hardware.usb.UsbDevice;
import android.os.Build;
import android.util.Pair;

import com.sankuai.erp.core.OnPrinterSearchListener;
import com.sankuai.erp.core.SearchCenter;
import com.sankuai.erp.core.bean.DriverBrand;
import com.sankuai.erp.core.bean.DriverStatus;
import com.sankuai.erp.core.bean.DriverType;
import com.sankuai.erp.core.bean.PrintType;
import com.sankuai.erp.core.bean.SearchPrintTO;
import com.sankuai.erp.core.utils.CollectionsUtil;
import com.sankuai.erp.core.utils.CommonUtils;
import com.sankuai.erp.core.utils.PuidUtils;
import com.sankuai.erp.core.utils.StringUtil;
import com.sankuai.erp.print.driver.bluetooth.AndroidBluetoothProxy;
import com.sankuai.erp.print.driver.bluetooth.BluetoothException;
import com.sankuai.erp.print.driver.bluetooth.IBluetoothDevice;
import com.sankuai.erp.print.driver.serial.SerialService;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Android打印机搜索
 */
public class AndroidSearchCenter implements SearchCenter.ISearchCenter {
    /**
     * Shared by every search path and by the USB event callbacks.
     */
    private static final Logger logger = LoggerFactory.getLogger("AndroidSearchCenter");

    //蓝牙打印机设备类
    private static final int printerDeviceClass = 1664;

    /**
     * The only instance, since the constructor is private. The usbDeviceListener field is set
     * while this instance is built, so it is already non-null when onInit registers it.
     */
    static final AndroidSearchCenter instance = new AndroidSearchCenter();

    /**
     * Private so that the static instance is the only one.
     */
    private AndroidSearchCenter() {
    }

    /**
     * Must be paired with onDestroy, which removes the same listener object; without this call USB
     * attach and permission events do not reach plugUsbPrinter2.
     */
    @Override
    public void onInit() {
        // 注册USB设备监听，以便感知usb状态
        AndroidUsbService.addListener(usbDeviceListener);
    }

    /**
     * Bluetooth discovery happens in searchAll. This call reports nothing.
     */
    @Override
    public void searchBluetooth(final WeakReference<OnPrinterSearchListener> listenerRef) {
        // nothing
    }

    /**
     * Reports each attached USB device that passes both permission checks, one listener call per
     * device, all with DISCONNECT status. Devices skipped here can still show up later through
     * plugUsbPrinter2 once permission is granted.
     */
    @Override
    public void searchUsb(final WeakReference<OnPrinterSearchListener> listenerRef) {
        // An empty or missing device list ends the search without any callback.
        List<UsbDevice> usbPrinters = AndroidUsbService.getAllDevices();
        if (CollectionsUtil.isEmpty(usbPrinters)) {
            return;
        }

        // 调用USB设备搜索回调监听
        for (UsbDevice usbPrinter : usbPrinters) {
            // Devices without permission are skipped silently here; the permission request below
            // is made only for devices that pass this check.
            if (!AndroidUsbService.hasPermission(usbPrinter)) {
                continue;
            }

            // 9.x以上权限过滤
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !AndroidUsbService.isSupported(usbPrinter)) {
                // 请求USB权限，后续在广播中收到OK后再处理
                AndroidUsbService.requestPermission(usbPrinter);

                logger.warn("onSearchUsbPrinter() -> usbDevice vid:" + usbPrinter.getVendorId() + " pid:" + usbPrinter.getProductId() + " has no permission");
                continue;
            }

            // 填充USB打印机信息
            SearchPrintTO printTO = new SearchPrintTO();
            // The device key becomes the puid, so the same device is given the same puid here and
            // in plugUsbPrinter2.
            String puid = AndroidUsbService.getDeviceKey(usbPrinter);
            printTO.setPuid(puid);
            printTO.setType(DriverType.USB.getType());
            //默认是其它品牌
            printTO.setBrand(DriverBrand.OTHER.getBrand());
            // Runs after the OTHER default so that it can replace the brand, and before the label
            // and width steps because both read what it sets.
            fillUsbPrinterInfo(usbPrinter, printTO);
            //未识别为标签机时，按puid判断，下同
            printTO.setLabelPrinter(printTO.isLabelPrinter() ? printTO.isLabelPrinter() : isLabelPrinterPuid(puid));
            // Width is chosen from type, brand and label flag, so it has to come after all three
            // are final.
            printTO.setWidth(SearchCenter.getPaperWidth(printTO.getType(), printTO.getBrand(), printTO.isLabelPrinter()));
            printTO.setStatus(DriverStatus.DISCONNECT.getCode());
            printTO.setDriverType(DriverType.USB);

            // 搜索回调
            OnPrinterSearchListener listener = listenerRef.get();
            // The reference is read once per device, so if the listener has been collected the
            // remaining devices are dropped without notice.
            if (null != listener) {
                listener.onSearch(printTO);
            }
        }
    }


    /**
     * Reports nothing; a listener gets no callback from this method.
     */
    @Override
    public void searchLocal(final WeakReference<OnPrinterSearchListener> listenerRef) {
        // 未实现
    }

    /**
     * Checks each vendor service in turn and reports at most one record per vendor, so a device
     * can report several vendors in one call. Each record uses the vendor's DriverType prefix as
     * its puid (MTS4 takes its own prefix), the device model as model, and OK or DISCONNECT status
     * from that vendor's own readiness check.
     */
    @Override
    public void searchComm(final WeakReference<OnPrinterSearchListener> listenerRef) {
        // 扫描第三方驱动打印机
        if (SunmiService.isSupportedSunmiPrinter()) {
            // 当前仅支持一台sunmi打印机
            SearchPrintTO printerTO = new SearchPrintTO();
            // The puid is only the type prefix, so it is fixed for this vendor; this is why at
            // most one printer of this kind can be reported.
            printerTO.setPuid(DriverType.SUNMI.getPrefix());
            printerTO.setType(DriverType.SUNMI.getType());
            printerTO.setBrand(DriverBrand.Sunmi.getBrand());
            printerTO.setModel(Build.MODEL);
            printerTO.setLabelPrinter(false);
            printerTO.setWidth(SunmiService.getPaperWidth().getValue());
            // Status is read at search time and is not refreshed afterwards.
            printerTO.setStatus(SunmiService.isConnected() ? DriverStatus.OK.getCode() : DriverStatus.DISCONNECT.getCode());
            printerTO.setDriverType(DriverType.SUNMI);

            // 搜索回调
            OnPrinterSearchListener listener = listenerRef.get();
            if (null != listener) {
                listener.onSearch(printerTO);
            }
        }

        // SED打印机
        if (SedService.isAvailable()) {
            SearchPrintTO printerTO = new SearchPrintTO();
            printerTO.setPuid(DriverType.SED.getPrefix());
            printerTO.setType(DriverType.SED.getType());
            printerTO.setBrand(DriverBrand.SED.getBrand());
            printerTO.setModel(Build.MODEL);
            printerTO.setLabelPrinter(false);
            printerTO.setWidth(SedService.getPaperWidth().getValue());
            printerTO.setStatus(SedService.isConnected() ? DriverStatus.OK.getCode() : DriverStatus.DISCONNECT.getCode());
            printerTO.setDriverType(DriverType.SED);

            // 搜索回调
            OnPrinterSearchListener listener = listenerRef.get();
            if (null != listener) {
                listener.onSearch(printerTO);
            }
        }

        // HiStone打印机
        if (HiStoneService.isPrinterModel()) {
            SearchPrintTO printerTO = new SearchPrintTO();
            printerTO.setPuid(DriverType.HISTONE.getPrefix());
            printerTO.setType(DriverType.HISTONE.getType());
            printerTO.setBrand(DriverBrand.HiStone.getBrand());
            printerTO.setModel(Build.MODEL);
            printerTO.setLabelPrinter(false);
            printerTO.setWidth(HiStoneService.getPaperWidth().getValue());
            printerTO.setStatus(HiStoneService.isConnected() ? DriverStatus.OK.getCode() : DriverStatus.DISCONNECT.getCode());
            printerTO.setDriverType(DriverType.HISTONE);

            // 搜索回调
            OnPrinterSearchListener listener = listenerRef.get();
            if (null != listener) {
                listener.onSearch(printerTO);
            }
        }

        // ACR打印机
        if (ACR2Service.isSupportPrinter2()) {
            SearchPrintTO printerTO = new SearchPrintTO();
            printerTO.setPuid(DriverType.ACR.getPrefix());
            printerTO.setType(DriverType.ACR.getType());
            printerTO.setBrand(DriverBrand.ACR.getBrand());
            printerTO.setModel(Build.MODEL);
            printerTO.setLabelPrinter(false);
            // Unlike the Sunmi, SED and HiStone blocks, the width comes from SearchCenter's table
            // rather than from the vendor service.
            printerTO.setWidth(SearchCenter.getPaperWidth(printerTO.getType(), printerTO.getBrand(), printerTO.isLabelPrinter()));
            printerTO.setStatus(ACR2Service.isPrinterOk() ? DriverStatus.OK.getCode() : DriverStatus.DISCONNECT.getCode());
            printerTO.setDriverType(DriverType.ACR);

            // 搜索回调
            OnPrinterSearchListener listener = listenerRef.get();
            if (null != listener) {
                listener.onSearch(printerTO);
            }
        }

        // MT打印机
        if (MTS4Service.isSupportPrinter()) {
            SearchPrintTO printerTO = new SearchPrintTO();
            // Prefix, type, brand and DriverType all come from MTS4Service, so this block can
            // report different driver types on different devices.
            printerTO.setPuid(MTS4Service.getPuidPrefix());
            printerTO.setType(MTS4Service.getDriverType().type);
            printerTO.setBrand(MTS4Service.getDriverBrand());
            printerTO.setModel(Build.MODEL);
            printerTO.setLabelPrinter(false);
            printerTO.setWidth(SearchCenter.getPaperWidth(printerTO.getType(), printerTO.getBrand(), printerTO.isLabelPrinter()));
            printerTO.setStatus(MTS4Service.isPrinterReady() ? DriverStatus.OK.getCode() : DriverStatus.DISCONNECT.getCode());
            printerTO.setDriverType(MTS4Service.getDriverType());

            // 搜索回调
            OnPrinterSearchListener listener = listenerRef.get();
            if (null != listener) {
                listener.onSearch(printerTO);
            }
        }

        // 兰迪打印
        if (VellerelService.isSupportedModel()) {
            SearchPrintTO printerTO = new SearchPrintTO();
            printerTO.setPuid(DriverType.VELLEREL.getPrefix());
            printerTO.setType(DriverType.VELLEREL.getType());
            printerTO.setBrand(DriverBrand.VelleRel.getBrand());
            printerTO.setModel(Build.MODEL);
            printerTO.setLabelPrinter(false);
            printerTO.setWidth(SearchCenter.getPaperWidth(printerTO.getType(), printerTO.getBrand(), printerTO.isLabelPrinter()));
            printerTO.setStatus(VellerelService.isReady() ? DriverStatus.OK.getCode() : DriverStatus.DISCONNECT.getCode());
            printerTO.setDriverType(DriverType.VELLEREL);

            // 搜索回调
            OnPrinterSearchListener listener = listenerRef.get();
            if (null != listener) {
                listener.onSearch(printerTO);
            }
        }

        // Centerm打印机
        if (CentermMobileService.isSupportedDevice()) {
            SearchPrintTO printerTO = new SearchPrintTO();
            // When this flag is set, brand, label flag and width all come from the service's
            // config getters instead of Centerm defaults.
            boolean oldSunmiPosDevice = CentermMobileService.isPosConfigEnabled();
            printerTO.setPuid(DriverType.CENTERM_PRINTER.getPrefix());
            printerTO.setType(DriverType.CENTERM_PRINTER.getType());
            // With the flag off the brand is Centerm and the label flag below is false.
            printerTO.setBrand(oldSunmiPosDevice ? CentermMobileService.getPosConfigString() : DriverBrand.Centerm.getBrand());
            printerTO.setModel(Build.MODEL);
            printerTO.setLabelPrinter(oldSunmiPosDevice && CentermMobileService.isPosConfigOption());
            // The config int is used as the width as is; only without the flag is it looked up
            // through SearchCenter with the values set above.
            printerTO.setWidth(oldSunmiPosDevice ? CentermMobileService.getPosConfigInt()
                    : SearchCenter.getPaperWidth(printerTO.getType(), printerTO.getBrand(), printerTO.isLabelPrinter()));
            printerTO.setStatus(CentermMobileService.isReady() ? DriverStatus.OK.getCode() : DriverStatus.DISCONNECT.getCode());
            printerTO.setDriverType(DriverType.CENTERM_PRINTER);

            // 搜索回调
            OnPrinterSearchListener listener = listenerRef.get();
            if (null != listener) {
                listener.onSearch(printerTO);
            }
        }

        // 美团硬件SDK打印机
        if (MTHardwareSdkService.isSupportedModel()) {
            SearchPrintTO printerTO = new SearchPrintTO();
            printerTO.setPuid(DriverType.MTServiceDriver.getPrefix());
            printerTO.setType(DriverType.MTServiceDriver.getType());
            // Brand and width both come from the service instead of DriverBrand or SearchCenter.
            printerTO.setBrand(MTHardwareSdkService.getBrand());
            printerTO.setModel(Build.MODEL);
            printerTO.setLabelPrinter(false);
            printerTO.setWidth(MTHardwareSdkService.getPaperWidth());
            printerTO.setStatus(MTHardwareSdkService.isPrinterConnected() ? DriverStatus.OK.getCode() : DriverStatus.DISCONNECT.getCode());
            printerTO.setDriverType(DriverType.MTServiceDriver);

            // 搜索回调
            OnPrinterSearchListener listener = listenerRef.get();
            if (null != listener) {
                listener.onSearch(printerTO);
            }
        }
    }

    // 获取当前机型对应的品牌
    private String getBrandByModel() {
        String brand;
        // Exact, case-sensitive match on the device model: the three Telpo models and four SaBao
        // models listed get those brands, and any other model gets OTHER.
        switch (Build.MODEL) {
            case "TPS650mt1":
            case "MTDP-618A":
            case "MTDP-619A":
                brand = DriverBrand.Telpo.getBrand();
                break;
            case "S12":
            case "S23":
            case "S25":
            case "S26":
                brand = DriverBrand.SaBao.getBrand();
                break;
            default:
                brand = DriverBrand.OTHER.getBrand();
        }
        return brand;
    }

    // 搜索串口打印机
    @Override
    public void searchSerial(final WeakReference<OnPrinterSearchListener> listenerRef) {
        // Each entry is used directly as the puid of one serial printer.
        List<String> serials = SerialService.getSerialPuids();
        if (CommonUtils.isAnyEmpty(serials)) {
            return;
        }

        for (String puid : serials) {
            SearchPrintTO printTO = new SearchPrintTO();
            printTO.setPuid(puid);
            printTO.setType(DriverType.SERIAL.getType());
            // Brand depends only on the device model, so every serial port on one device gets the
            // same brand and therefore the same width.
            printTO.setBrand(getBrandByModel());
            printTO.setModel(Build.MODEL);
            printTO.setLabelPrinter(false);
            printTO.setWidth(SearchCenter.getPaperWidth(printTO.getType(), printTO.getBrand(), printTO.isLabelPrinter()));
            printTO.setStatus(DriverStatus.DISCONNECT.getCode());
            printTO.setDriverType(DriverType.SERIAL);

            // 搜索回调
            OnPrinterSearchListener listener = listenerRef.get();
            if (null != listener) {
                listener.onSearch(printTO);
            }
        }
    }

    /**
     * Starts a system Bluetooth scan and reports devices whose device class equals
     * printerDeviceClass, each MAC at most once per call. Results arrive asynchronously through
     * the scan callbacks, and the wrapper's onFinish is called on both normal end and error.
     */
    @Override
    public void searchAll(final WeakReference<OnPrinterSearchListener> listenerRef) {
        logger.info("进入到搜索蓝牙打印机的方法--------------");
        // 系统搜索蓝牙包装类
        OnPrinterSearchListener listener = listenerRef.get();
        // The listener is taken from the weak reference once, before scanning, and the wrapper
        // receives that value, which may be null.
        final OnBluetoothPrinterSearchListenerWrapper listenerWrapper = new OnBluetoothPrinterSearchListenerWrapper(listener);
        // 保存已经找到的设备的mac地址
        final Set<String> foundMacAddress = new HashSet<>();
        // Called by the scan for each device found; all filtering happens here before a record is
        // built.
        AndroidBluetoothProxy.OnScanDeviceListener onScanDeviceListener = new AndroidBluetoothProxy.OnScanDeviceListener() {
            @Override
            public void onDeviceFound(final IBluetoothDevice bluetoothDevice) {
                String mac = "";
                String name = "";
                // Stays -1 when the device is null or the reads throw, and -1 never equals
                // printerDeviceClass, so such devices are always dropped by the class filter.
                int deviceClass = -1;
                try {
                    if (null != bluetoothDevice) {
                        mac = bluetoothDevice.getAddress();
                        name = bluetoothDevice.getName();
                        if (StringUtil.isEmpty(name)) {
                            name = "未知打印机";
                        }
                        BluetoothClass bluetoothClass = bluetoothDevice.getBluetoothClass();
                        // A missing BluetoothClass is treated like an unknown class.
                        deviceClass = (bluetoothClass != null) ? bluetoothClass.getDeviceClass() : -1;
                    }

                    logger.debug("搜索到蓝牙设备：name:{},mac:{},deviceClass:{}", name, mac, (deviceClass == -1 ? "未知deviceClass" : deviceClass));
                } catch (Exception e) {
                    logger.error("onSearchBluetoothPrinter() ", e);
                }

                // 蓝牙设备类过滤
                if (deviceClass != printerDeviceClass) {
                    // Any device class other than printerDeviceClass ends handling here, before
                    // the MAC is stored.
                    return;
                }

                // 按mac地址去重
                if (foundMacAddress.contains(mac)) {
                    // Repeat sightings of a MAC within this scan are ignored, so the listener sees
                    // each printer once.
                    return;
                }
                // The set is created per searchAll call, so duplicates are suppressed only
                // within one scan. A new call starts empty and reports the same printer again.
                foundMacAddress.add(mac);

                // Only devices that pass both filters reach this point and become records.
                logger.info("搜索到蓝牙打印机：name:{},mac:{}", name, mac);
                SearchPrintTO printTO = new SearchPrintTO();
                // 设置uid
                printTO.setPuid(PuidUtils.buildBluetoothPuid(mac));
                // 设置物理地址
                printTO.setMac(mac);
                // 设置设备名称
                printTO.setName(name);
                // 设置驱动类型
                printTO.setDriverType(DriverType.BLUETOOTH);
                // 设置打印机类型
                printTO.setType(DriverType.BLUETOOTH.type);
                // 默认断开状态
                printTO.setStatus(DriverStatus.DISCONNECT.getCode());
                // 设置品牌、标签属性
                if (name.contains("MTPRT-LP2")) {
                    // A name containing "MTPRT-LP2" anywhere marks an MTPRT label printer with a
                    // fixed model; every other name gives OTHER with an empty model.
                    printTO.setBrand(DriverBrand.MTPRT.getBrand());
                    printTO.setModel("MTPRT-LP2_LABEL");
                    printTO.setLabelPrinter(true);
                } else {
                    printTO.setBrand(DriverBrand.OTHER.getBrand());
                    printTO.setModel("");
                    printTO.setLabelPrinter(false);
                }

                // 默认宽度
                printTO.setWidth(SearchCenter.getPaperWidth(printTO.getType(), printTO.getBrand(), printTO.isLabelPrinter()));
                // 是否bond状态
                printTO.setBond(AndroidBluetoothProxy.isDeviceBonded(mac));
                // Bond state and width are computed before this point, so the record is complete
                // when reported.
                if (null != listenerWrapper) {
                    listenerWrapper.onSearch(printTO);
                }
            }

            // An error ends the search the same way as a normal finish, so the listener gets
            // onFinish rather than an error code.
            @Override
            public void onError(final int errCode, final String message) {
                logger.info("系统搜索蓝牙结束！");
                if (null != listenerWrapper) {
                    listenerWrapper.onFinish();
                }
            }

            // The scan ended normally; forwarded as the end of this search.
            @Override
            public void onFinish() {
                logger.info("系统搜索蓝牙结束！");
                if (null != listenerWrapper) {
                    listenerWrapper.onFinish();
                }
            }
        };

        //开启新的搜索的时候，如果上次蓝牙还处在搜索状态，则先停止搜索
        //意味着同时只能一个蓝牙在搜索
        if (AndroidBluetoothProxy.isScanning()) {
            // Discovery is stopped, then the thread sleeps for 1500 ms, so searchAll blocks the
            // caller for that long whenever a scan is already running.
            try {
                logger.info("系统正在搜索蓝牙，结束搜索蓝牙！");
                AndroidBluetoothProxy.stopDiscovery();
                //等待系统处理结束
                CommonUtils.quietSleep(1500);
                logger.info("系统正在搜索蓝牙，结束搜索蓝牙完成！");
            } catch(BluetoothException ex) {
                logger.error("onSearchBluetooth()->errMsg:{}", ex);
            }
        }

        //停止当前的蓝牙搜索后才进行搜索
        AndroidBluetoothProxy.OnStopScanDeviceListener onStopScanDeviceListener = new AndroidBluetoothProxy.OnStopScanDeviceListener() {
            // Failure to stop the previous scan still starts the new one, so a search is never
            // skipped because of it.
            @Override
            public void onError(int code, String name) {
                //不管上一次是否搜索成功，都需要开启当前新的搜索
                logger.warn("结束上一次蓝牙搜索发生错误，errCode:{},message:{}", code, name);
                logger.info("前一次蓝牙搜索结束，启动本次蓝牙搜索：");
                AndroidBluetoothProxy.scanBluetooth(onScanDeviceListener);
            }

            @Override
            public void onFinish() {
                logger.info("前一次蓝牙搜索结束，启动本次蓝牙搜索：");
                AndroidBluetoothProxy.scanBluetooth(onScanDeviceListener);
            }
        };

        //结束上一次搜索，再开启新的一次搜索
        if(AndroidBluetoothProxy.isScanning()) {
            // Reached only if a scan is still running after the stop and wait above; the new scan
            // then starts from the stop callback, not from this call.
            AndroidBluetoothProxy.stopScanBluetooth(onStopScanDeviceListener);
        } else {
            logger.info("蓝牙搜索开始");
            // No scan is running, so the scan starts at once with the same callbacks.
            AndroidBluetoothProxy.scanBluetooth(onScanDeviceListener);
        }
    }

    /**
     * Removes the listener added by onInit, after which attach and permission events no longer
     * produce plug-and-play records.
     */
    @Override
    public void onDestroy() {
        // 销毁USB设备监听
        AndroidUsbService.removeListener(usbDeviceListener);
    }

    /**
     * USB设备监听回调，用于USB事件速响应使用
     */
    private final AndroidUsbService.UsbDeviceListener usbDeviceListener = new AndroidUsbService.UsbDeviceListener() {
        // A new attach is handled like a grant, because plugUsbPrinter2 checks permission itself.
        @Override
        public void onAttached(final UsbDevice usbDevice) {
            plugUsbPrinter2(usbDevice);
        }

        // Detach does nothing, so no record is removed or updated here.
        @Override
        public void onDetached(final UsbDevice usbDevice) {
        }


        @Override
        public void onPermissionDenied(final UsbDevice usbDevice) {
        }

        // Runs after a permission request, including those made by searchUsb and plugUsbPrinter2,
        // so a device skipped earlier can be reported now.
        @Override
        public void onPermissionGranted(final UsbDevice usbDevice) {
            plugUsbPrinter2(usbDevice);
        }
    };


    // 非QBOSSI_printer机型上，puid包含/26728/1280的视为标签机
    private boolean isLabelPrinterPuid(final String puid) {
        // True only when the model is not QBOSSI_printer, the puid is non-empty and it contains
        // "/26728/1280"; on QBOSSI_printer this rule is never true.
        return !StringUtil.equalsNullSafe(Build.MODEL, "QBOSSI_printer")
                && !StringUtil.isEmpty(puid) && puid.contains("/26728/1280");
    }

    // 插入USB打印机，不主动发送命令检测，立即触发
    private void plugUsbPrinter2(final UsbDevice usbDevice) {
        // 如果不是有权限的就退出
        if (!AndroidUsbService.hasPermission(usbDevice)) {
            return;
        }

        // 9.x以上权限过滤
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !AndroidUsbService.isSupported(usbDevice)) {
            // 请求USB权限，后续在广播中收到OK后再处理
            AndroidUsbService.requestPermission(usbDevice);

            logger.warn("plugUsbPrinter() -> usbDevice vid:" + usbDevice.getVendorId() + " pid:" + usbDevice.getProductId() + " has no permission");
            return;
        }

        // 生成USB打印机
        SearchPrintTO printTO = new SearchPrintTO();
        // Same record building as searchUsb, so a device gets the same puid, brand, width and
        // label flag either way.
        String puid = AndroidUsbService.getDeviceKey(usbDevice);
        printTO.setPuid(puid);
        printTO.setType(DriverType.USB.getType());

        //默认是其它品牌
        printTO.setBrand(DriverBrand.OTHER.getBrand());
        // 设置打印机头部信息
        fillUsbPrinterInfo(usbDevice, printTO);

        // Keeps a label flag already set by fillUsbPrinterInfo and falls back to the puid rule
        // only when it is false.
        printTO.setLabelPrinter(printTO.isLabelPrinter() ? printTO.isLabelPrinter() : isLabelPrinterPuid(puid));
        printTO.setWidth(SearchCenter.getPaperWidth(printTO.getType(), printTO.getBrand(), printTO.isLabelPrinter()));
        printTO.setStatus(DriverStatus.DISCONNECT.getCode());
        printTO.setDriverType(DriverType.USB);
        // Goes to SearchCenter rather than a search listener, because attach events occur outside
        // any search call.
        SearchCenter.notifyPlugAndPlay(printTO);
    }


    // 填充USB打印机品牌、型号和标签属性
    private void fillUsbPrinterInfo(final UsbDevice usbDevice, SearchPrintTO printTO) {
        // If no brand can be parsed, the record keeps the caller's defaults and no model or label
        // flag is read.
        DriverBrand driverBrand = AndroidUsbService.parseBrand(usbDevice);
        if (null == driverBrand) {
            return;
        }
        // Only MTDP and MTPRT replace the OTHER default; any other parsed brand leaves the brand
        // as OTHER but still lets the model and type be read below.
        if (DriverBrand.MTDP == driverBrand
                || DriverBrand.MTPRT == driverBrand) {
            printTO.setBrand(driverBrand.getBrand());
        }
        // A missing pair leaves model and label flag as the caller had them, so the puid rule can
        // still set the flag afterwards.
        Pair<String, PrintType> printModelPair = AndroidUsbService.parseModelAndType(usbDevice);
        if (null == printModelPair) {
            return;
        }
        printTO.setModel(printModelPair.first);
        // Only the TSPL_THERMAL print type marks a label printer; any other or null type sets the
        // flag false.
        printTO.setLabelPrinter(CommonUtils.isEqualNullSafe(printModelPair.second, PrintType.TSPL_THERMAL));
    }
}
