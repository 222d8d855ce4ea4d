/*
 * Polls the channel like SyncChannelMonitorV2 and also asks the port scanner whether the same
 * printer can be reached in a high-availability mode. Each monitorOnce reports status and hardware
 * info. While running and under the retry limit, it registers searchListener, submits a search for
 * the printer, and waits for the scanner to go idle. A match in onSearch fills availableInfo,
 * notifies through notifier2 and clears running, which ends scanning for good.
 */
package com.sankuai.erp.core.driver.networkV2;

import com.sankuai.erp.core.OnPrinterSearchListener;
import com.sankuai.erp.core.bean.AvailableDriverTypeInfo;
import com.sankuai.erp.core.bean.ConnectionParameter;
import com.sankuai.erp.core.bean.DriverHardWareInfo;
import com.sankuai.erp.core.bean.DriverStatus;
import com.sankuai.erp.core.bean.DriverType;
import com.sankuai.erp.core.bean.SearchPrintTO;
import com.sankuai.erp.core.driver.Notifier;
import com.sankuai.erp.core.reliablePortScanner.PortScanService;
import com.sankuai.erp.core.utils.CommonUtils;
import com.sankuai.erp.core.utils.PuidUtils;
import com.sankuai.erp.core.utils.StringUtil;
import com.sankuai.erp.core.utils.TimeUtils;
import com.sankuai.peripheral.util.Os;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 自动轮训可用模式的监听器
 *
 */
public class SwitchReliableMonitor extends SyncChannelMonitorV2 {

    /**
     * 等待端口扫描结束的超时时间，毫秒
     */
    private static final int scanTimeout = 3000;
    /**
     * 发现周期 轮训100ms
     */
    private static final int pollInterval = 100;
    /**
     * 最大重试次数
     */
    private static final int maxRetries = 3;

    private static final Logger logger = LoggerFactory.getLogger("SwitchReliableChannelMonitor");
    /**
     * Set to the notifier just before each scan starts, so onSearch has it when the scanner calls
     * back.
     */
    private Notifier notifier2;

    /**
     * 重试计数器
     */
    private final AtomicInteger retryCount = new AtomicInteger(0);

    /**
     * 判断循环是否开始，当可升级为高可用打印机后就会变成false，stop
     */
    private volatile boolean running = true;

    /**
     * Reused across rounds: monitorOnce writes the printer's own puid, model, type, brand and MAC,
     * and onSearch adds the available values of a match.
     */
    private AvailableDriverTypeInfo availableInfo = new AvailableDriverTypeInfo();

    private final OnPrinterSearchListener searchListener = new OnPrinterSearchListener() {

        @Override
        public void onFinish() {
            // Checks every 100 ms for at most 3000 ms, about 30 polls, whether PortScanService is
            // idle. On timeout it logs and still unregisters.
            long startTime = TimeUtils.nowMillis();
            while (!PortScanService.isIdle()) {
                if (TimeUtils.nowMillis() - startTime > scanTimeout) {
                    logger.warn("Port scan return timed out!");
                    break;
                }
                CommonUtils.quietSleep(pollInterval);
            }
            PortScanService.unregisterListener(searchListener);
            logger.info("PortScanService unRegister");
        }

        @Override
        public void onSearch(SearchPrintTO deviceInfo) {
            String puid = availableInfo.getPuid();
            // A found device matches when its device id equals the host of the monitored puid.
            String ipInfo = PuidUtils.parseDeviceId(deviceInfo.getPuid());
            String ip = PuidUtils.parseHost(puid, "");
            if (StringUtil.equalsNullSafe(ipInfo, ip)){
                String sn = PuidUtils.parseReliableSn(deviceInfo.getPuid());
                // On Windows or macOS, the discovered puid becomes the available puid, and a
                // private-protocol puid built from "${}" and the serial becomes the info.
                // Elsewhere, both are the private-protocol puid built from the fixed prefix and
                // the serial.
                if(Os.isWindows()||CommonUtils.isMacOs()) {
                    availableInfo.setAvailablePuid(deviceInfo.getPuid());
                    availableInfo.setAvailablePuidInfo(PuidUtils.buildPrivateProtoPuid("${}" + "_" + sn));
                }else{
                    availableInfo.setAvailablePuid(PuidUtils.buildPrivateProtoPuid("mtethprinter" + "_" + sn));
                    availableInfo.setAvailablePuidInfo(availableInfo.getAvailablePuid());
                }
                availableInfo.setAvailableType(deviceInfo.getDriverType());
                availableInfo.setAvailableBrand(deviceInfo.getBrand());
                availableInfo.setAvailableModel(deviceInfo.getModel());
                //回调通知
                notifier2.notifyAvailableDriverType(availableInfo);
                //不再监听
                running = false;
                logger.info("{}可升级为高可用模式, info={}", deviceInfo.getPuid(), availableInfo.toString());
            }else{
                logger.warn("回调的Ip信息不匹配");
            }
        }

    };

    public SwitchReliableMonitor(ChannelV2 channel, Notifier notifier, ConnectionParameter parameter) {
        super(channel, notifier, parameter);
    }

    /**
     * 构建检索信息
     * @param devInfo ip打印机硬件信息
     * @return 检索信息
     */
    private SearchPrintTO buildSearchInfo(DriverHardWareInfo devInfo){
        // Only puid, MAC and brand are copied from the hardware info, and the type is set to
        // NETWORK.
        SearchPrintTO to = new SearchPrintTO();
        to.setPuid(devInfo.getPuid());
        to.setMac(devInfo.getMac());
        to.setBrand(devInfo.getBrandName());
        to.setDriverType(DriverType.NETWORK);
        return to;
    }

    /**
     * 告知一次在线状态，并在未达到重试上限时扫描是否可升级为高可用模式。
     */
    @Override
    protected void monitorOnce() {
        DriverStatus status;
        DriverHardWareInfo storeHardWare;
        synchronized (channel) {
            // Both calls are made under the channel lock, so no synchronized channel method runs
            // between them.
            status = channel.monitor();
            // 同步获取相关信息
            storeHardWare = channel.queryDriverHardWareInfo();
        }
        notifier.notifyDriverStatus(status);
        notifier.notifyDriverHardWareInfo(storeHardWare);
        //若已是高可用模式或已停止，不再扫描
        DriverType driverType = PuidUtils.detectDriverType(storeHardWare.getPuid());
        // Retry trace: the calls that see retryCount 0, 1 and 2 each run a scan. The fourth call
        // sees 3 and clears running without scanning, and later calls return here. A puid already
        // of PRIVATE_PROTO type stops at once, without counting.
        if (DriverType.PRIVATE_PROTO == driverType || !running) {
            running = false;
            return;
        } else if (maxRetries <= retryCount.get() || !running) {
            running = false;
        } else {
            //开始轮询
            availableInfo.setPuid(storeHardWare.getPuid());
            availableInfo.setModel(storeHardWare.getModelId());
            availableInfo.setType(PuidUtils.detectDriverType(storeHardWare.getPuid()));
            availableInfo.setBrand(storeHardWare.getBrandName());
            availableInfo.setMac(storeHardWare.getMac());

            this.notifier2 = notifier;
            //开启轮询扫描
            PortScanService.registerListener(searchListener);
            // The search goes to the reliable listener, and then onFinish runs directly on this
            // monitor thread, so this round blocks for up to about 3000 ms.
            PortScanService.getReliableListener().onSearchPrint(buildSearchInfo(storeHardWare));
            searchListener.onFinish();
        }
        // Counted on every call that reaches this point, whether it scanned or not.
        retryCount.addAndGet(1);
    }
}
