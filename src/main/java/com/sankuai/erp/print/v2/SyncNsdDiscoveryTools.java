/*
 * Runs Android DNS-SD discovery for "_mtethprinter._tcp" and passes matching found services to
 * SyncNsdResolveTools. It also tells the app listener when a service is lost. A one-permit fair
 * semaphore marks a held discovery session: startDiscovery takes the permit, and the stopped,
 * start-failed and stop-failed callbacks give it back, so a new start waits for the previous
 * session to end. A periodic task on a static executor restarts discovery on its first run, and
 * later whenever setLastNotifyTime recorded a time within the last 16 seconds.
 */
package com.sankuai.erp.print.v2;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import androidx.annotation.NonNull;

import com.sankuai.erp.core.CustomThreadFactory;
import com.sankuai.erp.core.OnSearchedNsdSetClearListener;
import com.sankuai.erp.core.SafeRunnable;
import com.sankuai.erp.core.utils.CommonUtils;
import com.sankuai.erp.core.utils.StringUtil;
import com.sankuai.erp.core.utils.TimeUtils;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.Semaphore;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

class SyncNsdDiscoveryTools implements NsdManager.DiscoveryListener {
    private static final Logger logger = LoggerFactory.getLogger("SyncNsdDiscoveryTools");
    /**
     * Used both as the fixed delay between periodic runs and as the recency window for restarts:
     * 16 * 1000 = 16000 ms.
     */
    private static final long restartWindowMs = 16 * 1000;
    /**
     * 系统NSD管理器
     */
    private final NsdManager nsdManager;
    /**
     * 解析服务
     */
    private final SyncNsdResolveTools resolveTools;
    /**
     * 应用侧监听
     */
    private final com.sankuai.erp.core.NsdManager.INsdPrinterListener printerListener;
    /**
     * 发现打印机任务调度执行器
     */
    private static ScheduledThreadPoolExecutor discoveryExecutor;
    /**
     * 单一任务信号量，保证搜索任务有序执行
     */
    private final Semaphore discoverySemaphore = new Semaphore(1, true);
    /**
     * 首次启动控制
     */
    private static AtomicBoolean firstStart = new AtomicBoolean(true);
    /**
     * 最后通知时间，用于判断是否需要重启搜索
     */
    private static AtomicLong lastNotifyTime = new AtomicLong(0);
    /**
     * 清空已搜索到的服务缓存
     */
    private OnSearchedNsdSetClearListener searchedSetClearListener;

    /**
     * Cleared by the constructor; once destroy sets it, found and lost callbacks return early, so
     * nothing is resolved or reported after teardown.
     */
    private AtomicBoolean destroyed = new AtomicBoolean(true);


    SyncNsdDiscoveryTools(@NonNull NsdManager nsdManager, @NonNull SyncNsdResolveTools syncNsdResolveTools, @NonNull com.sankuai.erp.core.NsdManager.INsdPrinterListener printerListener) {
        this.nsdManager = nsdManager;
        this.printerListener = printerListener;
        this.resolveTools = syncNsdResolveTools;
        destroyed.set(false);
    }

    /**
     * destroyed is set first so callbacks that arrive while stopping are already ignored.
     */
    void destroy() {
        destroyed.set(true);
        stopDiscovery();
        // The executor is static, so shutting it down ends the periodic task for every instance; a
        // later startPeriodicDiscovery builds a new one.
        if (CommonUtils.isThreadPoolActive(discoveryExecutor)) discoveryExecutor.shutdownNow();
    }

    /**
     * 周期性调度搜索任务
     */
    void startPeriodicDiscovery() {
        if (!CommonUtils.isThreadPoolActive(discoveryExecutor)) {
            discoveryExecutor = new ScheduledThreadPoolExecutor(1, new CustomThreadFactory("NsdDiscoveryExecutor"), new ThreadPoolExecutor.DiscardOldestPolicy());
            // Runs at once, then 16000 ms after each run finishes; a run blocked waiting for the
            // permit also delays the next run.
            discoveryExecutor.scheduleWithFixedDelay(new SafeRunnable() {
                @Override
                protected void doRun() {
                    // firstStart is static and never set back to true, so this branch runs once
                    // per loaded class, even across new instances.
                    if (firstStart.get()) {
                        logger.info("首次初始化，需启动:isFirstStart={}", firstStart.get());
                        firstStart.set(false);
                        // Stop comes before start so an earlier session's permit comes back
                        // through onDiscoveryStopped; without it the acquire in startDiscovery
                        // keeps waiting.
                        stopDiscovery();
                        // setSearchedSetClearListener must be called before
                        // startPeriodicDiscovery, because the listener is used here without a null
                        // check.
                        searchedSetClearListener.clear();
                        try {
                            startDiscovery("_mtethprinter._tcp", NsdManager.PROTOCOL_DNS_SD);
                        } catch (InterruptedException e) {
                            logger.error("syncDiscoveryServices() Nsd发现服务异常-> {}", e);
                        }
                    } else {
                        // Example: a notify 5000 ms ago gives 5000, inside the window, so
                        // discovery restarts; one 20000 ms ago gives no restart; with the initial
                        // 0, the value is the whole clock reading, so nothing restarts until a
                        // time is set.
                        long time = (TimeUtils.nowMillis() - lastNotifyTime.get());
                        if (time > 0 && time <= restartWindowMs) {
                            logger.info("最后通知时间在16s内，需要重启");
                            stopDiscovery();
                            searchedSetClearListener.clear();
                            try {
                                startDiscovery("_mtethprinter._tcp", NsdManager.PROTOCOL_DNS_SD);
                            } catch (InterruptedException e) {
                                logger.error("syncDiscoveryServices() Nsd发现服务异常-> {}", e);
                            }
                        }

                    }
                }
            }, 0, restartWindowMs, TimeUnit.MILLISECONDS);
        }
    }


    void stopDiscovery() {
        // A zero permit count means a session is held and not yet released, so stop is sent only
        // then; exceptions are logged and swallowed.
        if (discoverySemaphore.availablePermits() == 0) {
            try {
                nsdManager.stopServiceDiscovery(this);
                logger.info("stopDiscoveryServices() :停止服务");
            } catch (Exception e) {
                logger.error("destroy-> stopServiceDiscovery :停止搜索失败", e);
            }
        }
    }

    /**
     * 阻塞获取信号量后启动搜索
     */
    void startDiscovery(String serviceType, int protocol) throws InterruptedException {
        // Blocks the caller until a callback releases the previous session's permit; the permit is
        // then kept for the whole new session.
        discoverySemaphore.acquire();
        logger.info("syncDiscoveryServices -> acquire()获取成功");
        nsdManager.discoverServices(serviceType, protocol, this);
        logger.info("syncDiscoveryServices() :启动服务");
    }

    @Override
    public void onStartDiscoveryFailed(String serviceType, int arg1) {
        logger.error("mDiscoveryListener->onStartDiscoveryFailed:serviceType={},errorCode={}", serviceType, arg1);
        // A failed start leaves no session, so the permit is returned for the next start.
        discoverySemaphore.release();
    }

    @Override
    public void onStopDiscoveryFailed(String serviceType, int arg1) {
        logger.error("mDiscoveryListener->onStopDiscoveryFailed:serviceType={},errorCode={}", serviceType, arg1);
        discoverySemaphore.release();
    }

    @Override
    public void onDiscoveryStarted(String serviceType) {
        logger.info("mDiscoveryListener->onDiscoveryStarted:serviceType={}", serviceType);
    }

    @Override
    public void onDiscoveryStopped(String serviceType) {
        logger.info("mDiscoveryListener->onDiscoveryStopped:serviceType={}", serviceType);
        // A normal end of a session; the released permit unblocks a waiting startDiscovery.
        discoverySemaphore.release();
    }

    @Override
    public void onServiceFound(NsdServiceInfo serviceInfo) {
        if (serviceInfo != null && !StringUtil.isEmpty(serviceInfo.getServiceType())) {
            if (destroyed.get()) {
                logger.warn("onServiceFound（)-> Nsd服务已关闭,无需解析");
                return;
            }
            logger.debug("mDiscoveryListener->onServiceFound:host={},port={},serviceName={},type={}", serviceInfo.getHost(), serviceInfo.getPort(), serviceInfo.getServiceName(), serviceInfo.getServiceType());
            //只解析指定类型的打印服务
            if (serviceInfo.getServiceType().contains("_mtethprinter._tcp")) {
                // Resolution runs on the resolver's own pool; an exception from handing it off is
                // logged and not thrown back into the system callback.
                try {
                    resolveTools.resolveService(serviceInfo);
                } catch (Exception e) {
                    logger.error("开始解析失败", e);
                }
            }
        } else {
            logger.warn("mDiscoveryListener->onServiceFound :serviceInfo={}", serviceInfo);
        }
    }

    @Override
    public void onServiceLost(NsdServiceInfo serviceInfo) {
        if (serviceInfo == null) {
            logger.error("mDiscoveryListener->onServiceLost :serviceInfo=null");
            return;
        }
        logger.info("mDiscoveryListener->onServiceLost:serviceInfo={}", serviceInfo.toString());
        if (destroyed.get()) {
            logger.warn("onServiceLost（)-> Nsd服务已关闭,无需通知");
            return;
        }
        // Removing the name first ends any resolve wait for that service.
        resolveTools.removeResolvedService(serviceInfo);
        printerListener.onServiceLost(serviceInfo.getServiceName());
    }

    void setSearchedSetClearListener(OnSearchedNsdSetClearListener searchedSetClearListener) {
        this.searchedSetClearListener = searchedSetClearListener;
    }

    /**
     * Feeds the periodic restart check; the field is static, so all instances share it.
     */
    void setLastNotifyTime(long time) {
        lastNotifyTime.set(time);
    }

}
