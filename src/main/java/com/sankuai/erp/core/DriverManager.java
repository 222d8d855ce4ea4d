/*
 * Static front for driver management that forwards every call to one IDriverManager installed by
 * initialize. Nearly every method calls ensureInitialized first, so using the facade before
 * initialize throws PrinterException with DRIVER_MANAGER_ERROR. The puid-list getters swap an
 * empty backing result for Collections.emptyList(). The driver-config methods look the driver up
 * through the facade's own getDriver and fail with DRIVER_NOT_FOUND when it returns null.
 */
package com.sankuai.erp.core;

import com.sankuai.erp.core.assistant.AssistantPlugin;
import com.sankuai.erp.core.bean.AvailableDriverTypeInfo;
import com.sankuai.erp.core.bean.AvailableDriverTypeListener;
import com.sankuai.erp.core.bean.DriverConfig;
import com.sankuai.erp.core.bean.DriverHardWareInfo;
import com.sankuai.erp.core.bean.DriverStatus;
import com.sankuai.erp.core.bean.DriverStatusInfo;
import com.sankuai.erp.core.bean.ExtraParam;
import com.sankuai.erp.core.bean.JobStatus;
import com.sankuai.erp.core.bean.PrintJob;
import com.sankuai.erp.core.bean.PrintType;
import com.sankuai.erp.core.utils.CollectionsUtil;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

import java.util.Collections;
import java.util.List;

/**
 * 维护打印机Driver入口类
 */

public final class DriverManager {

    /**
     * Contract for the backing implementation passed to initialize. The static methods below each
     * forward to one of its methods, sometimes under a different name (the HardWareInfo listeners
     * map to the DriverInfo ones, and addJob2 maps to addJob).
     */
    public interface IDriverManager {
        void addDriverStatusListenerWrapper(OnDriverStatusListenerWrapper onDriverStatusListenerWrapper);

        void updateAvailableDriverTypeInfo(String puid, AvailableDriverTypeInfo availableDriverTypeInfo);

        void registerAvailableDriverTypeListener(AvailableDriverTypeListener availableDriverTypeListener);

        void unregisterAvailableDriverTypeListener(AvailableDriverTypeListener availableDriverTypeListener);

        void registerDriverInfoListener(OnDriverHardWareInfoListener onDriverHardWareInfoListener);

        void unregisterDriverInfoListener(OnDriverHardWareInfoListener onDriverHardWareInfoListener);

        void registerDriverStatusInfoListener(OnDriverStatusInfoListener onDriverStatusInfoListener);

        void unregisterDriverStatusInfoListener(OnDriverStatusInfoListener onDriverStatusInfoListener);

        void updateDriverStatusInfo(DriverStatusInfo driverStatusInfo);

        void dispatchDriverStatusInfo(DriverStatusInfo driverStatusInfo);

        void registerDriverStatusListener(OnDriverStatusListener onDriverStatusListener);

        void unregisterDriverStatusListener(OnDriverStatusListener onDriverStatusListener);

        void addDriver(String puid, String brand, String model, PrintType printType, ExtraParam extraParam) throws PrinterException;

        void removeDriver(String puid) throws PrinterException;

        void updateDriverAddress(String puid, String ipPuid) throws PrinterException;

        void destroy();

        void updateDriverStatus(String puid, DriverStatus driverStatus);

        void init();

        void notifyDriverStatus(String puid, DriverStatus driverStatus);

        void updateHardWareInfo(String puid, DriverHardWareInfo driverHardWareInfo);

        Driver getDriver(String puid);

        List<Driver> getDrivers();

        List<String> getPendingPuids();

        List<String> getAvailablePuids();

        List<String> getErrorPuids();

        List<String> getOfflinePuids();

        List<String> getDisabledPuids();

        List<String> getUnavailablePuids();

        boolean hasDriver(String puid);

        DriverStatus getDriverStatus(String puid);

        JobStatus addJob(PrintJob printJob) throws PrinterException;

        AssistantPlugin.Result submitAssistantTask(AssistantPlugin.Task task) throws PrinterException;
    }

    private static final Logger logger = LoggerFactory.getLogger("DriverManager");

    /**
     * Set only by initialize and null before that, which ensureInitialized turns into a
     * PrinterException; destroy2 does not clear it.
     */
    private static IDriverManager driverManager;

    /**
     * The register and unregister methods check initialization and then pass the listener through
     * unchanged, so how a null or duplicate listener is handled is up to the implementation.
     */
    static void registerDriverStatusListener(OnDriverStatusListener listener) throws PrinterException {
        ensureInitialized();
        driverManager.registerDriverStatusListener(listener);
    }

    public static void registerAvailableDriverTypeListener2(AvailableDriverTypeListener listener) throws PrinterException {
        ensureInitialized();
        driverManager.registerAvailableDriverTypeListener(listener);
    }

    static void unregisterDriverStatusListener(OnDriverStatusListener listener) throws PrinterException {
        ensureInitialized();
        driverManager.unregisterDriverStatusListener(listener);
    }

    static void registerDriverStatusInfoListener(OnDriverStatusInfoListener infoListener) throws PrinterException {
        ensureInitialized();
        driverManager.registerDriverStatusInfoListener(infoListener);
    }

    static void unregisterDriverStatusInfoListener(OnDriverStatusInfoListener infoListener) throws PrinterException {
        ensureInitialized();
        driverManager.unregisterDriverStatusInfoListener(infoListener);
    }

    public static void unregisterAvailableDriverTypeListener(AvailableDriverTypeListener listener) throws PrinterException {
        ensureInitialized();
        driverManager.unregisterAvailableDriverTypeListener(listener);
    }

    /**
     * The public name says HardWareInfo, but the call goes to registerDriverInfoListener on the
     * implementation; the unregister method below mirrors it.
     */
    public static void registerDriverHardWareInfoListener(OnDriverHardWareInfoListener listener) throws PrinterException {
        ensureInitialized();
        driverManager.registerDriverInfoListener(listener);
    }

    public static void unregisterDriverHardWareInfoListener(OnDriverHardWareInfoListener listener) throws PrinterException {
        ensureInitialized();
        driverManager.unregisterDriverInfoListener(listener);
    }

    /**
     * The result is returned as given; clearDriverConfig and setDriverConfig treat a null result
     * as DRIVER_NOT_FOUND.
     */
    public static Driver getDriver(String puid) throws PrinterException {
        ensureInitialized();
        return driverManager.getDriver(puid);
    }

    /**
     * Unlike the puid getters, this list is not normalized and is returned exactly as the
     * implementation produced it.
     */
    public static List<Driver> getDrivers() throws PrinterException {
        ensureInitialized();
        return driverManager.getDrivers();
    }

    /**
     * When CollectionsUtil.isEmpty reports the result empty, the shared immutable
     * Collections.emptyList() is returned instead. Callers can't add to that empty list, while a
     * non-empty result is the implementation's own list. The five puid getters below follow the
     * same pattern.
     */
    static List<String> getAvailablePuids() throws PrinterException {
        ensureInitialized();
        List<String> result = driverManager.getAvailablePuids();
        return CollectionsUtil.isEmpty(result) ? Collections.<String>emptyList() : result;
    }

    static List<String> getUnavailablePuids() throws PrinterException {
        ensureInitialized();
        List<String> puids = driverManager.getUnavailablePuids();
        return CollectionsUtil.isEmpty(puids) ? Collections.<String>emptyList() : puids;
    }

    static List<String> getPendingPuids() throws PrinterException {
        ensureInitialized();
        List<String> puids = driverManager.getPendingPuids();
        return CollectionsUtil.isEmpty(puids) ? Collections.<String>emptyList() : puids;
    }

    static List<String> getOfflinePuids() throws PrinterException {
        ensureInitialized();
        List<String> puids = driverManager.getOfflinePuids();
        return CollectionsUtil.isEmpty(puids) ? Collections.<String>emptyList() : puids;
    }

    public static void updateHardWareInfo(String puid, DriverHardWareInfo driverHardWareInfo) throws PrinterException {
        ensureInitialized();
        driverManager.updateHardWareInfo(puid, driverHardWareInfo);
    }

    static List<String> getErrorPuids() throws PrinterException {
        ensureInitialized();
        List<String> puids = driverManager.getErrorPuids();
        return CollectionsUtil.isEmpty(puids) ? Collections.<String>emptyList() : puids;
    }

    static List<String> getDisabledPuids() throws PrinterException {
        ensureInitialized();
        List<String> puids = driverManager.getDisabledPuids();
        return CollectionsUtil.isEmpty(puids) ? Collections.<String>emptyList() : puids;
    }

    static boolean hasDriver(String puid) throws PrinterException {
        ensureInitialized();
        return driverManager.hasDriver(puid);
    }

    static DriverStatus getDriverStatus(String puid) throws PrinterException {
        ensureInitialized();
        return driverManager.getDriverStatus(puid);
    }

    static void updateDriverStatus(String puid, DriverStatus driverStatus) throws PrinterException {
        ensureInitialized();
        driverManager.updateDriverStatus(puid, driverStatus);
    }

    /**
     * The address argument is passed as the implementation's ipPuid parameter.
     */
    static void updateDriverAddress(String puid, String address) throws PrinterException {
        ensureInitialized();
        driverManager.updateDriverAddress(puid, address);
    }

    /**
     * Installs the implementation and runs its init straight away. A second call swaps in the new
     * manager without calling destroy on the old one, and a null argument throws
     * NullPointerException from the init call.
     */
    static void initialize(IDriverManager driverManager1) {
        logger.info("init");
        driverManager = driverManager1;
        driverManager.init();
    }

    /**
     * Forwards to destroy without the initialization check and keeps the reference, so later
     * facade calls still reach the same implementation.
     */
    static void destroy2() {
        driverManager.destroy();
    }

    /**
     * Static-only class; the constructor is private so it is never instantiated.
     */
    private DriverManager() {
    }

    static JobStatus addJob2(PrintJob printJob) throws PrinterException {
        ensureInitialized();
        return driverManager.addJob(printJob);
    }

    /**
     * The single gate used by the forwarding methods; it tests only that a manager was installed,
     * not whether it has been destroyed.
     */
    private static void ensureInitialized() throws PrinterException {
        if (driverManager == null) {
            throw new PrinterException(PrinterException.ErrorCode.DRIVER_MANAGER_ERROR);
        }
    }

    static void addDriver(String puid, String brand, String model, PrintType printType, ExtraParam extraParam)
            throws PrinterException {
        ensureInitialized();
        driverManager.addDriver(puid, brand, model, printType, extraParam);
    }

    static void removeDriver(String puid) throws PrinterException {
        ensureInitialized();
        driverManager.removeDriver(puid);
    }

    /**
     * The config is cleared by setting it to null on the driver. Looking the driver up through
     * getDriver repeats the initialization check, and a missing driver fails with DRIVER_NOT_FOUND
     * instead of being ignored.
     */
    static void clearDriverConfig(String puid) throws PrinterException {
        ensureInitialized();
        Driver driver = getDriver(puid);
        if (driver == null) {
            throw new PrinterException(PrinterException.ErrorCode.DRIVER_NOT_FOUND);
        }
        driver.setDriverConfig(null);
    }

    /**
     * Like clearDriverConfig, this throws DRIVER_NOT_FOUND when getDriver returns null. The given
     * config, which may itself be null, is handed to the driver as is.
     */
    static void setDriverConfig(String puid, DriverConfig driverConfig) throws PrinterException {
        ensureInitialized();
        Driver driver = getDriver(puid);
        if (driver == null) {
            throw new PrinterException(PrinterException.ErrorCode.DRIVER_NOT_FOUND);
        }
        driver.setDriverConfig(driverConfig);
    }

    /**
     * The result comes from the implementation unchanged, and any PrinterException it raises
     * propagates to the caller.
     */
    static AssistantPlugin.Result submitAssistantTask2(AssistantPlugin.Task task) throws PrinterException {
        ensureInitialized();
        return driverManager.submitAssistantTask(task);
    }
}
