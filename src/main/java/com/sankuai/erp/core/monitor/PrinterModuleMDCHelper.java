/*
 * Static helpers that record printer, hardware and job facts per puid through ModuleMDCAdapter,
 * using the keys in MonitorConstants. They also keep two in-process registries: the puids of
 * recorded drivers, and the cached monitor entries keyed by MonitorCacheInfo.getKey. Transmitters
 * add byte counts during sending, and takeTransmitDataSize reads and zeroes the count. The monitor
 * package reads snapshots of both registries.
 */
package com.sankuai.erp.core.monitor;

import com.sankuai.erp.core.Driver;
import com.sankuai.erp.core.bean.DriverHardWareInfo;
import com.sankuai.erp.core.bean.PrintJobWrapper;
import com.sankuai.erp.core.utils.StringUtil;
import com.sankuai.erp.peripheral.monitor.ModuleMDCAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static com.sankuai.erp.core.monitor.MonitorConstants.*;

/**
 * Printer中与ModuleMDC相关的辅助方法类
 */
public class PrinterModuleMDCHelper {
    /**
     * A plain HashMap with no locking in the methods below. The key is a puid for driver entries
     * and a job id for job entries.
     */
    private static final HashMap<String,MonitorCacheInfo> monitorCacheInfos = new HashMap<>();

    private static final Set<String> driverPuids = new HashSet<>();

    public static void setCashBoxJob(String puid) {
        if (StringUtil.isEmpty(puid)) {
            return;
        }
        // The puid is stored as its own value so that isCashBoxJob can test by equality.
        ModuleMDCAdapter.put(puid, CASH_BOX_JOB, puid);
    }

    public static void clearCashBoxJob(String puid) {
        if (StringUtil.isEmpty(puid)) {
            return;
        }
        ModuleMDCAdapter.remove(puid, CASH_BOX_JOB);
    }

    public static boolean isCashBoxJob(String puid){
        // True only while the stored value equals the puid. After clearCashBoxJob removes the
        // entry, the comparison against the missing value gives false.
        return StringUtil.equalsNullSafe(puid, ModuleMDCAdapter.get(puid,CASH_BOX_JOB));
    }

    /**
     * 记录Driver相关信息
     */
    public static void recordDriverInfo(final Driver driver) {
        if (driver == null || StringUtil.isEmpty(driver.getPuid())) {
            return;
        }
        ModuleMDCAdapter.put(driver.getPuid(), DRIVER_PUID, driver.getPuid());
        // getType() and getBrand() are dereferenced without a check, so a driver must have both
        // set; only the model may be null.
        ModuleMDCAdapter.putInt(driver.getPuid(), DRIVER_TYPE, driver.getType().getType());
        ModuleMDCAdapter.put(driver.getPuid(), DRIVER_SELECT_BRAND, driver.getBrand().getBrand());
        ModuleMDCAdapter.put(driver.getPuid(), DRIVER_SELECT_MODEL, driver.getModel() == null ? null : driver.getModel().getModel());
        // The five hardware keys are reset to "" so values from an earlier driver on the same puid
        // do not remain until hardware info arrives.
        ModuleMDCAdapter.put(driver.getPuid(), HARDWARE_BRAND, "");
        ModuleMDCAdapter.put(driver.getPuid(), HARDWARE_MODEL, "");
        ModuleMDCAdapter.put(driver.getPuid(), HARDWARE_PRODUCT, "");
        ModuleMDCAdapter.put(driver.getPuid(), HARDWARE_MANUFACTURER, "");
        ModuleMDCAdapter.put(driver.getPuid(), HARDWARE_FIRMWARE_VERSION, "");
        driverPuids.add(driver.getPuid());
    }

    /**
     * 清除Driver相关信息
     */
    public static void clearDriverInfo(final Driver driver) {
        if (driver == null || StringUtil.isEmpty(driver.getPuid())) {
            return;
        }
        // Releases this puid's adapter entries and drops the puid from the registry, so
        // getDriverPuids no longer lists it.
        ModuleMDCAdapter.release(driver.getPuid(), true);
        driverPuids.remove(driver.getPuid());
    }

    /**
     * 记录硬件相关信息
     */
    public static void recordHardwareInfo(DriverHardWareInfo hardWareInfo) {
        if (hardWareInfo == null || StringUtil.isEmpty(hardWareInfo.getPuid())) {
            return;
        }
        ModuleMDCAdapter.put(hardWareInfo.getPuid(), HARDWARE_BRAND, hardWareInfo.getBrandName());
        ModuleMDCAdapter.put(hardWareInfo.getPuid(), HARDWARE_FIRMWARE_VERSION, hardWareInfo.getModelVersion());
    }

    /**
     * 记录打印机硬件信息
     *
     * @param puid          puid
     * @param manufacturer 设备厂商
     */
    public static void recordHardwareProduct(String puid, String product, String manufacturer) {
        if (StringUtil.isEmpty(puid)) {
            return;
        }
        ModuleMDCAdapter.put(puid, HARDWARE_PRODUCT, product);
        ModuleMDCAdapter.put(puid, HARDWARE_MANUFACTURER, manufacturer);
    }

    /**
     * 重置设备相关信息
     */
    public static void resetHardwareInfo(String puid) {
        if (StringUtil.isEmpty(puid)) {
            return;
        }
        ModuleMDCAdapter.put(puid, HARDWARE_BRAND, "");
        ModuleMDCAdapter.put(puid, HARDWARE_FIRMWARE_VERSION, "");
    }

    /**
     * 记录打印任务异常信息
     */
    public static void recordJobException(PrintJobWrapper printJobWrapper, Exception exception) {
        // Stored as the class name plus ":" plus the message, with an empty message when it is
        // null, for example "java.io.IOException:".
        ModuleMDCAdapter.put(printJobWrapper.getPuid(), JOB_EXCEPTION_MESSAGE, exception.getClass().getName() + ":" + (exception.getMessage() == null ? "" : exception.getMessage()));
    }

    /**
     * 记录打印发送的数据
     */
    public static void addTransmitDataSize(String puid, int dataSize) {
        int size = ModuleMDCAdapter.getInt(puid, JOB_TRANSMIT_DATA_SIZE);
        // A negative stored value counts as 0. Example: when the stored value is negative, adding
        // 512 stores 512, and adding 256 more stores 768.
        ModuleMDCAdapter.putInt(puid, JOB_TRANSMIT_DATA_SIZE, (size < 0 ? 0 : size) + dataSize);
    }

    /**
     * 获取打印所发送的数据，并清零
     */
    static int takeTransmitDataSize(String puid) {
        int size = ModuleMDCAdapter.getInt(puid, JOB_TRANSMIT_DATA_SIZE);
        size = size < 0 ? 0 : size;
        // Read and reset: the count goes back to 0, so the next job starts counting from zero.
        ModuleMDCAdapter.putInt(puid, JOB_TRANSMIT_DATA_SIZE, 0);
        return size;
    }

    /**
     * 获取打印机的Puid列表信息
     *
     * @return Puid列表信息
     */
    static List<String> getDriverPuids() {
        // A copy is returned so that callers iterating it are not affected by later record or
        // clear calls.
        List<String> puids = new ArrayList<>(driverPuids.size());
        puids.addAll(driverPuids);
        return puids;
    }

    /**
     * 获取外设监控信息
     *
     * @return 外设监控信息
     */
    static List<MonitorCacheInfo> getMonitorCacheInfos() {
        // The snapshot holds the same entry objects, so changes to their print times still reach
        // the map's entries.
        List<MonitorCacheInfo> tmpMonitorCacheInfos = new ArrayList<>(monitorCacheInfos.size());
        tmpMonitorCacheInfos.addAll(monitorCacheInfos.values());
        return tmpMonitorCacheInfos;
    }

    /**
     * 将外设监控信息进行移除
     *
     * @param puid 打印机id
     */
    static void removeMonitorCacheInfo(String puid) {
        if (StringUtil.isEmpty(puid)) {
            return;
        }
        monitorCacheInfos.remove(puid);
    }

    /**
     * 清除所有的外设监控信息
     */
    static void clearMonitorCacheInfos() {
        monitorCacheInfos.clear();
    }

    /**
     * 获取相应的monitor信息
     *
     * @param puid 打印机id
     */
    static MonitorCacheInfo getMonitorCacheInfo(String puid) {
        return monitorCacheInfos.get(puid);
    }

    /**
     * 将monitor信息存储起来
     *
     * @param printerMonitorCacheInfo 打印机监控信息
     */
    static void putMonitorCacheInfo(MonitorCacheInfo printerMonitorCacheInfo) {
        if (printerMonitorCacheInfo == null) {
            return;
        }
        // Keyed by getKey(), so a new entry for the same puid or job id replaces the previous one.
        monitorCacheInfos.put(printerMonitorCacheInfo.getKey(),  printerMonitorCacheInfo);
    }
}
