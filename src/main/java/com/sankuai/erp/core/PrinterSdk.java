package com.sankuai.erp.core;

import com.sankuai.diagnosis.support.DiagnosisConfigVO;
import com.sankuai.diagnosis.support.Diagnosticable;
import com.sankuai.erp.core.bean.AvailableDriverTypeListener;
import com.sankuai.erp.core.bean.DriverConfig;
import com.sankuai.erp.core.bean.DriverHardWareInfo;
import com.sankuai.erp.core.bean.DriverStatus;
import com.sankuai.erp.core.bean.DriverTO;
import com.sankuai.erp.core.bean.ExtraParam;
import com.sankuai.erp.core.bean.JobStatus;
import com.sankuai.erp.core.bean.PrintJob;
import com.sankuai.erp.core.bean.PrintType;
import com.sankuai.erp.core.bean.PrinterIdentification;
import com.sankuai.erp.core.bean.PrinterIpChangeBrand;
import com.sankuai.erp.core.nsd.NsdPrinterListener;
import com.sankuai.erp.core.utils.CollectionsUtil;
import com.sankuai.erp.core.utils.KeepThis;
import com.sankuai.erp.core.utils.PrintBeanUtil;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 打印服务SDK
 * 注意必须初始化后使用
 *
 */
@KeepThis
public class PrinterSdk {

    /**
     * Named logger shared by the init and destroy trace lines below.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger("PrinterSdk");
    /**
     * Volatile so the unlocked checkSdkStatus reads see the value written inside the synchronized
     * init and destroy. It is set true only as the last step of init and set false as the first
     * step of destroy.
     */
    private static volatile boolean mHasInit = false;
    /**
     * Assigned in init and left in place by destroy. A later init replaces it, because init
     * returns early only while mHasInit is true.
     */
    private static Environment mEnvironment;

    /**
     * 分配有效IP地址
     *
     * @return 有效的ip地址
     * @throws PrinterException 异常信息
     */
    public static String acquireValidIP() throws PrinterException {
        // Like every public entry point except the two unregister methods at the end of the class,
        // this fails with NONE_INIT_ERROR before init or after destroy.
        checkSdkStatus();
        return PrinterService.acquireValidIP();
    }


    /**
     * 更改打印设备的IP地址
     *
     * @param brand  打印设备的品牌
     * @param oldIp  打印设备的原IP地址
     * @param newIp  打印设备的要设定的新IP地址
     * @return 是否更改成功
     * @throws PrinterException 异常信息
     */
    public static boolean changePrinterIP(String brand, String oldIp, String newIp) throws PrinterException {
        // The init check runs before any argument is looked at. An uninitialised SDK therefore
        // reports NONE_INIT_ERROR even for bad brand or IP values.
        checkSdkStatus();
        return PrinterService.changePrinterIP(brand, oldIp, newIp);
    }

    /**
     * Throws an unchecked IllegalArgumentException, not PrinterException, when mEnvironment is
     * null.
     */
    private static void checkArgument() {
        if (mEnvironment == null) {
            throw new IllegalArgumentException("Context is null ! You must onInit a mContext");
        }
    }

    /**
     * Lock-free check of the volatile flag. It throws the checked PrinterException with
     * NONE_INIT_ERROR, so callers must handle the uninitialised case.
     */
    private static void checkSdkStatus() throws PrinterException {
        if (!mHasInit) {
            throw new PrinterException(PrinterException.ErrorCode.NONE_INIT_ERROR);
        }
    }

    /**
     * Passes puid, name and status through unchanged. Only the init state is checked at this
     * layer.
     */
    public static void connectDriver(String puid, String name, String status) throws PrinterException {
        checkSdkStatus();
        PrinterService.connectDriver(puid, name, status);
    }

    /**
     * Deprecated two-argument form. The overload taking PrintType and ExtraParam is the one not
     * marked deprecated.
     */
    @Deprecated
    public static void createAndConnectDriver(String puid, String type) throws PrinterException {
        checkSdkStatus();
        PrinterService.createDriver(puid, type);
    }

    /**
     * 销毁，停止所有服务，清除所有资源
     */
    public synchronized static void destroy() {
        // Synchronized with init on the class lock, so the two never interleave. A second destroy,
        // or one before init, only logs and returns.
        LOGGER.info("PrinterSdk destroy hasInit: {}", mHasInit);
        if (!mHasInit) {
            return;
        }
        // Cleared before any teardown, so checkSdkStatus rejects new calls while resources are
        // released. If a later step throws, the flag stays false and a repeat destroy returns
        // early without retrying the remaining steps.
        mHasInit = false;
        checkArgument();
        // The executor pool is shut down last, after the environment and the service. In init it
        // was started before both of them.
        mEnvironment.destroy();
        PrinterService.destroy();
        ExecutorPool.shutdown();
    }

    /**
     * 获取可用的COMM通道打印机列表
     *
     * @return List<String>
     * @throws PrinterException 异常信息
     */
    public static List<String> getAvailableCommPuids() throws PrinterException {
        checkSdkStatus();
        return PrinterService.getAvailableCommPuids();
    }

    /**
     * 获取所有更改Ip的操作品牌
     *
     * @return List<PrinterIpChangeBrand>
     * @throws PrinterException 异常信息
     */
    public static List<PrinterIpChangeBrand> getAvailableIpChangeBrands() throws PrinterException {
        checkSdkStatus();
        return PrinterService.getPrinterBrands();
    }

    /**
     * 获取当前可用的本地通道打印机列表
     *
     * @return List<String>
     * @throws PrinterException 异常信息
     */
    public static List<String> getAvailableLocalPuids() throws PrinterException {
        checkSdkStatus();
        return PrinterService.getAvailableLocalPuids();
    }

    /**
     * 获取当前可用的LPT通道打印机列表
     *
     * @return List<String>
     * @throws PrinterException 异常信息
     */
    public static List<String> getAvailableParallelPuids() throws PrinterException {
        checkSdkStatus();
        return PrinterService.getAvailableParallelPuids();
    }

    /**
     * 获取可用的打印机列表
     *
     * @return List<String>
     * @throws PrinterException 异常信息
     */
    public static List<String> getAvailablePuids() throws PrinterException {
        checkSdkStatus();
        return PrinterService.getAvailablePuids();
    }

    /**
     * 获取当前可用的COM通道打印机列表
     *
     * @return List<String>
     * @throws PrinterException 异常信息
     */
    public static List<String> getAvailableSerialPuids() throws PrinterException {
        checkSdkStatus();
        return PrinterService.getAvailableSerialPuids();
    }

    /**
     * 查询USB连接的打印机
     *
     * @return List<String>
     * @throws PrinterException 异常信息
     */
    public static List<String> getAvailableUsbPuids() throws PrinterException {
        checkSdkStatus();
        return PrinterService.getAvailableUsbPuids();
    }

    /**
     * 获取当前可用的WINSPOOL通道打印机列表
     * 仅供Windows系统使用
     *
     * @return List<String>
     * @throws PrinterException 异常信息
     */
    public static List<String> getAvailableWinSpoolerPuids() throws PrinterException {
        // No OS check is made here, so on other platforms the call still reaches the service.
        checkSdkStatus();
        return PrinterService.getWinSpoolerPuids();
    }

    /**
     * 获取打印机诊断配置选项
     *
     * @return List<DiagnosisConfigVO>
     * @throws PrinterException 异常信息
     */
    public static List<DiagnosisConfigVO> getDiagnosisConfig() throws PrinterException {
        checkSdkStatus();
        return PrinterService.getDiagnosisConfigs();
    }

    /**
     * 获取打印机诊断错误输出项
     *
     * @return Diagnosticable
     * @throws PrinterException 异常信息
     */
    public static Diagnosticable getDiagnosticItem(String puid) throws PrinterException {
        checkSdkStatus();
        return PrinterService.getDiagnosticItem(puid);
    }

    /**
     * 获取打印机诊断错误集合
     *
     * @return List<Diagnosticable>
     * @throws PrinterException 异常信息
     */
    public static List<Diagnosticable> getDiagnosticItems() throws PrinterException {
        checkSdkStatus();
        return PrinterService.getDiagnosticItems();
    }

    /**
     * 获取打印机配置信息
     * 网口打印机PUID：IP:端口号
     *
     * @return DriverConfig
     * @throws PrinterException 异常信息
     */
    public static DriverConfig getDriverConfig(String puid) throws PrinterException {
        checkSdkStatus();
        return PrinterService.getDriverConfig(puid);
    }

    /**
     * 获取打印机硬件信息
     *
     * @return DriverHardWareInfo
     * @throws PrinterException 异常信息
     */
    public static DriverHardWareInfo getDriverHardWareInfo(String puid) throws PrinterException {
        checkSdkStatus();
        return PrinterService.getDriverHardWareInfo(puid);
    }

    /**
     * 获取打印机状态
     * 网口打印机PUID：IP:端口号
     *
     * @return DriverStatus
     * @throws PrinterException 异常信息
     */
    public static DriverStatus getDriverStatus(String puid) throws PrinterException {
        checkSdkStatus();
        return PrinterService.getDriverStatus(puid);
    }

    /**
     * 获取当前已连接的打印机信息
     *
     * @return DriverTO  若无可用的打印机，则返回的是一个长度为0的列表对象
     * @throws PrinterException 异常信息
     */
    public static List<DriverTO> getDriverTO() throws PrinterException {
        // The empty case returns the shared immutable Collections.emptyList, while the non-empty
        // case returns a fresh ArrayList. Callers must not add to the result unless they know it
        // was non-empty.
        checkSdkStatus();
        List<Driver> drivers = PrinterService.getDrivers();
        if (CollectionsUtil.isEmpty(drivers)) {
            return Collections.emptyList();
        }
        // Capacity is one above the driver count. The list ends up exactly drivers.size() long,
        // with one DriverTO per driver in the order the service returned them.
        List<DriverTO> driverTOS = new ArrayList<>(drivers.size() + 1);
        for (Driver driver : drivers) {
            driverTOS.add(PrintBeanUtil.toDriverTO(driver));
        }
        return driverTOS;
    }

    /**
     * 获取打印任务状态
     *
     * @return JobStatus
     * @throws PrinterException 异常信息
     */
    public static JobStatus getJobStatus(String puid) throws PrinterException {
        checkSdkStatus();
        return PrinterService.getJobStatus(puid);
    }

    /**
     * 初始化操作，其它方法必须在初始化之后调用
     *
     * @param environment 环境
     */
    public synchronized static void init(Environment environment) {
        // Idempotent: a second call while initialised only logs and ignores the new environment,
        // even if it differs.
        LOGGER.info("init hasInit: {}", mHasInit);
        if (mHasInit) {
            return;
        }
        // Checked before anything is assigned, so a null argument leaves the SDK untouched.
        if (environment == null) {
            throw new IllegalArgumentException("Environment is null ! You must onInit an Environment");
        }
        // Assigned before the init steps so they can see it. If a step below throws, mHasInit
        // stays false and init can be called again; that repeats every step, including
        // ExecutorPool.init.
        mEnvironment = environment;
        checkArgument();
        // The executor pool starts first, before the environment and the service that come after
        // it.
        ExecutorPool.initialize();
        mEnvironment.onInit();
        PrinterService.init(mEnvironment);
        // Set last so checkSdkStatus keeps rejecting calls until every init step has succeeded.
        mHasInit = true;
        LOGGER.info("Finish init, sdk version = {}", Environment.getSdkVersion());
    }

    /**
     * 判断当前环境是否支持Nsd相关的打印机
     */
    public static boolean isSupportNsd() throws PrinterException {
        checkSdkStatus();
        return PrinterService.isNsdRunning();
    }

    /**
     * 打开钱箱
     *
     * @throws PrinterException 异常信息
     */
    public static void openCashBox() throws PrinterException {
        checkSdkStatus();
        PrinterService.openCashBox();
    }

    /**
     * 打开POS钱箱
     *
     * @throws PrinterException 异常信息
     */
    public static void openPosCashBox() throws PrinterException {
        checkSdkStatus();
        PrinterService.openPosCashBox();
    }

    /**
     * 提交打印任务
     * @param job PrintJob
     * @throws PrinterException 异常信息
     */
    public static void printJob(PrintJob job) throws PrinterException {
        checkSdkStatus();
        // The job object is handed to the service as is. No validation happens at this layer.
        PrinterService.printJob(job);
    }

    /**
     * 查询打印机所有资源信息
     *
     * @param puid 指定打印机的id
     * @return List<String> 打印机的资源信息集合
     * @throws PrinterException 异常信息
     */
    public static List<String> queryAllSource(String puid) throws PrinterException {
        checkSdkStatus();
        return PrinterService.queryJobIds(puid);
    }

    /**
     * 根据puid获取打印机相关的身份信息
     *
     * @param puid 唯一标识打印机的key
     * @return PrinterIdentification
     * @throws PrinterException 异常信息
     */
    public static PrinterIdentification queryPrinterIdentification(String puid) throws PrinterException {
        checkSdkStatus();
        return PrinterService.queryPrinterIdentification(puid);
    }

    /**
     * 获取正在打印的任务
     *
     * @param puid 指定打印机puid
     * @return PrintJob的集合
     * @throws PrinterException 异常信息
     */
    public static List<PrintJob> queryPrintingJob(String puid) throws PrinterException {
        checkSdkStatus();
        return PrinterService.queryPrintingJob(puid);
    }

    /**
     * 查询当前屏幕状态
     *
     * @param puid 指定打印机puid
     * @return 屏幕是否开启
     * @throws PrinterException 异常信息
     */
    public static boolean queryScreenStatus(String puid) throws PrinterException {
        checkSdkStatus();
        return PrinterService.queryScreenStatus(puid);
    }

    /**
     * 注册可用打印机类型状态监听器
     *
     * @param listener AvailableDriverTypeListener
     * @throws PrinterException 异常信息
     */
    public static void registerAvailableDriverTypeListener(AvailableDriverTypeListener listener)
            throws PrinterException {
        checkSdkStatus();
        // Registration requires init, but the matching unregister at the end of the class does
        // not.
        PrinterService.registerAvailableDriverTypeListener(listener);
    }

    /**
     * 注册硬件信息监听器
     *
     * @param listener OnDriverHardWareInfoListener
     * @throws PrinterException 异常信息
     */
    public static void registerDriverInfoListener(OnDriverHardWareInfoListener listener) throws PrinterException {
        checkSdkStatus();
        PrinterService.registerDriverInfoListener(listener);
    }

    /**
     * 设置打印机状态信息监听器
     *
     * @param listener OnDriverStatusInfoListener
     * @throws PrinterException 异常信息
     */
    public static void registerDriverStatusInfoListener(OnDriverStatusInfoListener listener) throws PrinterException {
        checkSdkStatus();
        PrinterService.registerDriverStatusInfoListener(listener);
    }

    /**
     * 注册打印机状态监听器
     *
     * @param listener OnDriverStatusListener
     * @throws PrinterException 异常信息
     */
    public static void registerDriverStatusListener(OnDriverStatusListener listener) throws PrinterException {
        checkSdkStatus();
        PrinterService.registerOnDriverStatusListener(listener);
    }

    /**
     * 注册打印状态监听器
     *
     * @param listener OnJobStatusListener
     * @throws PrinterException 异常信息
     */
    public static void registerJobStatusListener(OnJobStatusListener listener) throws PrinterException {
        checkSdkStatus();
        PrinterService.registerOnJobStatusListener(listener);
    }

    /**
     * 注册Nsd搜索监听器
     *
     * @param listener NsdPrinterListener
     * @throws PrinterException 异常信息
     */
    public static void registerNsdPrinterSearchListener(NsdPrinterListener listener) throws PrinterException {
        checkSdkStatus();
        PrinterService.registerNsdPrinterListener(listener);
    }

    /**
     * 注册即插即用监听器
     *
     * @param listener OnPrinterPlugAndPlayListener
     * @throws PrinterException 异常信息
     */
    public static void registerPlugAndPlayListener(OnPrinterPlugAndPlayListener listener) throws PrinterException {
        checkSdkStatus();
        PrinterService.registerOnPlugAndPlayListener(listener);
    }

    /**
     * 移除打印机
     *
     * @throws PrinterException 异常信息
     */
    public static void removeDriver(String puid) throws PrinterException {
        checkSdkStatus();
        PrinterService.removeDriver(puid);
    }

    /**
     * 删除打印机所配置的配置信息
     *
     * @param puid 要删除的打印机puid
     * @throws PrinterException 异常信息
     */
    public static void removeDriverConfig(String puid) throws PrinterException {
        checkSdkStatus();
        PrinterService.removeDriverConfig(puid);
    }

    /**
     * 反转屏幕方向
     *
     * @param puid 指定打印机puid
     * @return 是否成功执行
     * @throws PrinterException 异常信息
     */
    public static boolean reverseScreen(String puid) throws PrinterException {
        checkSdkStatus();
        return PrinterService.reverseScreen(puid);
    }

    /**
     * 搜索所有打印机
     *
     * @param listener OnPrinterSearchListener
     * @throws PrinterException 异常信息
     */
    public static void searchForAllPrinter(OnPrinterSearchListener listener) throws PrinterException {
        checkSdkStatus();
        PrinterService.searchForAllPrinter(listener);
    }

    /**
     * 蓝牙搜索
     *
     * @param listener OnPrinterSearchListener
     * @throws PrinterException 异常信息
     */
    public static void searchForBluetoothPrinter(OnPrinterSearchListener listener) throws PrinterException {
        checkSdkStatus();
        PrinterService.searchForBluetoothPrinter(listener);
    }

    /**
     * 搜索Comm打印机
     *
     * @param listener OnPrinterSearchListener
     * @throws PrinterException 异常信息
     */
    public static void searchForCommPrinter(OnPrinterSearchListener listener) throws PrinterException {
        checkSdkStatus();
        PrinterService.searchForCommPrinter(listener);
    }

    /**
     * 执行查找本地通讯打印机
     *
     * @param listener OnPrinterSearchListener
     * @throws PrinterException 异常信息
     */
    public static void searchForLocalPrinter(OnPrinterSearchListener listener) throws PrinterException {
        checkSdkStatus();
        PrinterService.searchForLocalPrinter(listener);
    }

    /**
     * 执行局域网搜索
     *
     * @param listener OnPrinterSearchListener
     * @throws PrinterException 异常信息
     */
    public static void searchForNetWorkPrinter(OnPrinterSearchListener listener) throws PrinterException {
        checkSdkStatus();
        PrinterService.searchForNetWorkPrinter(listener);
    }

    /**
     * 搜索并口打印机
     *
     * @param listener OnPrinterSearchListener
     * @throws PrinterException 异常信息
     */
    public static void searchForParallelPrinter(OnPrinterSearchListener listener) throws PrinterException {
        checkSdkStatus();
        PrinterService.searchForParallelPrinter(listener);
    }

    /**
     * 搜索串口打印机
     *
     * @param listener OnPrinterSearchListener
     * @throws PrinterException 异常信息
     */
    public static void searchForSerialPrinter(OnPrinterSearchListener listener) throws PrinterException {
        checkSdkStatus();
        PrinterService.searchForSerialPrinter(listener);
    }

    /**
     * 搜索usb打印机
     *
     * @param listener OnPrinterSearchListener
     * @throws PrinterException 异常信息
     */
    public static void searchForUsbPrinter(OnPrinterSearchListener listener) throws PrinterException {
        checkSdkStatus();
        PrinterService.searchForUsbPrinter(listener);
    }

    /**
     * 发送文本到屏幕显示
     *
     * @param puid 指定打印机puid
     * @return 是否发送成功
     * @throws PrinterException 异常信息
     */
    public static boolean sendScreenDisplayMessage(String puid, String message) throws PrinterException {
        checkSdkStatus();
        return PrinterService.sendScreenDisplayMessage(puid, message);
    }

    /**
     * 发送二维码信息到屏幕显示
     *
     * @param puid 指定打印机puid
     * @return 是否发送成功
     * @throws PrinterException 异常信息
     */
    public static boolean sendScreenQrMessage(String puid, String qr) throws PrinterException {
        checkSdkStatus();
        return PrinterService.sendScreenQrMessage(puid, qr);
    }

    /**
     * 发送文本到屏幕显示
     *
     * @param puid 指定打印机puid
     * @return 是否发送成功
     * @throws PrinterException 异常信息
     */
    public static boolean sendScreenStallMessage(String puid, String message) throws PrinterException {
        checkSdkStatus();
        return PrinterService.sendScreenStallMessage(puid, message);
    }

    /**
     * 设定打印机设备的配置信息
     * 网口打印机PUID：IP:端口号
     *
     * @param puid         指定打印机puid
     * @param driverConfig DriverConfig
     * @throws PrinterException 异常信息
     */
    public static void setDriverConfig(String puid, DriverConfig driverConfig) throws PrinterException {
        checkSdkStatus();
        PrinterService.setDriverConfig(puid, driverConfig);
    }

    /**
     * 启用/关闭离线逻辑
     *
     * @param isOffline 是否离线
     * @throws PrinterException 异常信息
     */
    @Deprecated
    public static void setOffline(boolean isOffline) throws PrinterException {
        checkSdkStatus();
        // Writes a static Environment setting, yet still requires init first.
        Environment.setOffline(isOffline);
    }

    /**
     * 是否对字符进行编码
     *
     * @param isNeed isNeed
     * @throws PrinterException 异常信息
     */
    @Deprecated
    public static void setPrintCode(boolean isNeed) throws PrinterException {
        checkSdkStatus();
        Environment.setPrintCode(isNeed);
    }

    /**
     * 停止搜索打印机
     *
     * @throws PrinterException 异常信息
     */
    public static void stopSearchPrinter() throws PrinterException {
        checkSdkStatus();
        PrinterService.stopSearchNetWorkPrinter();
    }

    /**
     * 开启/关闭屏幕
     *
     * @param puid 指定打印机puid
     * @param isOn 是否开启屏幕显示
     * @return 是否成功执行
     * @throws PrinterException 异常信息
     */
    public static boolean switchScreen(String puid, boolean isOn) throws PrinterException {
        checkSdkStatus();
        return PrinterService.switchScreen(puid, isOn);
    }

    /**
     * 取消注册
     *
     * @param listener OnDriverHardWareInfoListener
     * @throws PrinterException 异常信息
     */
    public static void unRegisterDriverInfoListener(OnDriverHardWareInfoListener listener) throws PrinterException {
        checkSdkStatus();
        PrinterService.unRegisterDriverInfoListener(listener);
    }

    /**
     * 取消注册
     *
     * @param listener OnDriverStatusInfoListener
     * @throws PrinterException 异常信息
     */
    public static void unRegisterDriverStatusInfoListener(OnDriverStatusInfoListener listener)
            throws PrinterException {
        checkSdkStatus();
        PrinterService.unRegisterDriverStatusInfoListener(listener);
    }

    /**
     * 取消注册
     *
     * @param listener OnDriverStatusListener
     * @throws PrinterException 异常信息
     */
    public static void unRegisterDriverStatusListener(OnDriverStatusListener listener)
            throws PrinterException {
        checkSdkStatus();
        PrinterService.unRegisterOnDriverStatusListener(listener);
    }

    /**
     * 取消注册
     *
     * @param listener NsdPrinterListener
     * @throws PrinterException 异常信息
     */
    public static void unRegisterNsdPrinterSearchListener(NsdPrinterListener listener) throws PrinterException {
        checkSdkStatus();
        PrinterService.unRegisterNsdPrinterSearchListener(listener);
    }

    /**
     * 取消注册
     *
     * @param listener OnPrinterPlugAndPlayListener
     * @throws PrinterException 异常信息
     */
    public static void unRegisterPlugAndPlayListener(OnPrinterPlugAndPlayListener listener)
            throws PrinterException {
        checkSdkStatus();
        PrinterService.unRegisterOnPlugAndPlayListener(listener);
    }

    /**
     * The non-deprecated connect entry. PrintType and ExtraParam go to the service unchanged.
     */
    public static void createAndConnectDriver(String puid, String type, PrintType printType, ExtraParam extraParam)
            throws PrinterException {
        checkSdkStatus();
        PrinterService.createDriverV2(puid, type, printType, extraParam);
    }

    /**
     * Deprecated ipFlag variant. The four-argument PrintType overload is the one not marked
     * deprecated.
     */
    @Deprecated
    public static void createAndConnectDriver(String puid, String type, String ipFlag)
            throws PrinterException {
        checkSdkStatus();
        PrinterService.createDriverV1(puid, type, ipFlag);
    }

    @Deprecated
    public static void createAndConnectDriver(String puid, String type, String ipFlag, ExtraParam extraParam)
            throws PrinterException {
        checkSdkStatus();
        PrinterService.createDriverV1WithParam(puid, type, ipFlag, extraParam);
    }

    /**
     * No checkSdkStatus call here. Unregistering is allowed before init and after destroy, and
     * this layer never raises NONE_INIT_ERROR for it.
     */
    public static void unRegisterAvailableDriverTypeListener(AvailableDriverTypeListener listener)
            throws PrinterException {
        PrinterService.unRegisterAvailableDriverTypeListener(listener);
    }

    /**
     * Same as above: there is no init check, so this can run during shutdown after destroy.
     */
    public static void unRegisterJobStatusListener(OnJobStatusListener listener) throws PrinterException {
        PrinterService.unRegisterJobStatusListener(listener);
    }

}
