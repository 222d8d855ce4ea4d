/*
 * Resolves found printer services on a supplied pool and reports each name, host address and port
 * to the app listener. Each task puts the service name into a shared set, starts the system
 * resolve, then polls once a second until the name leaves the set. The name leaves on success, on
 * failure, on a lost notice from discovery, or after 20 seconds. An already-active failure queues
 * the service again.
 */
package com.sankuai.erp.print.v2;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import com.sankuai.erp.core.SafeRunnable;
import com.sankuai.erp.core.utils.CommonUtils;
import com.sankuai.erp.core.utils.StringUtil;
import com.sankuai.erp.core.utils.TimeUtils;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ThreadPoolExecutor;

class SyncNsdResolveTools implements NsdManager.ResolveListener {
    private static final Logger logger = LoggerFactory.getLogger("SyncNsdResolveTools");
    /**
     * 正在解析的服务名称
     */
    private final Set<String> resolvingNames = new CopyOnWriteArraySet<>();
    /**
     * 解析超时时间
     */
    private static final long resolveTimeoutMs = 20 * 1000;
    /**
     * 发现服务
     */
    private final NsdManager nsdManager;
    /**
     * 应用侧监听
     */
    private final com.sankuai.erp.core.NsdManager.INsdPrinterListener printerListener;
    /**
     * 执行解析任务的线程池
     */
    private final ThreadPoolExecutor executor;

    SyncNsdResolveTools(NsdManager nsdManager,
                        ThreadPoolExecutor noticePrinterExecutor,
                        com.sankuai.erp.core.NsdManager.INsdPrinterListener printerListener) {
        this.nsdManager = nsdManager;
        this.printerListener = printerListener;
        this.executor = noticePrinterExecutor;
    }

    void removeResolvedService(NsdServiceInfo lostInfo) {
        if (lostInfo != null) {
            logger.info("onLost()->收到打印机断开的信息:serviceName={}", lostInfo.getServiceName());
            // Makes a polling task for that name stop waiting.
            resolvingNames.remove(lostInfo.getServiceName());
        }
    }

    void resolveService(final NsdServiceInfo serviceInfo) {
        // When the pool is not active, the request is dropped without a log.
        if (CommonUtils.isThreadPoolActive(executor)) {
            executor.execute(new SafeRunnable() {
                @Override
                protected void doRun() {
                    if (nsdManager == null) {
                        return;
                    }
                    logger.info("解析打印服务信息:nsdServiceInfo={}", serviceInfo);
                    // Added before the resolve starts so that a fast callback cannot remove it
                    // before the loop checks. Names are the key, so two tasks for one name both
                    // end on one removal.
                    resolvingNames.add(serviceInfo.getServiceName());

                    long taskStartTime = TimeUtils.nowMillis();
                    nsdManager.resolveService(serviceInfo, new NsdManager.ResolveListener() {
                        @Override
                        public void onResolveFailed(NsdServiceInfo info, int errorCode) {
                            SyncNsdResolveTools.this.onResolveFailed(info, errorCode);
                        }

                        @Override
                        public void onServiceResolved(NsdServiceInfo info) {
                            SyncNsdResolveTools.this.onServiceResolved(info);
                        }
                    });
                    // Example: a result at 3.2 s is seen on the check near 4 s; with no result,
                    // the check at about 20 s removes the name and returns.
                    while (resolvingNames.contains(serviceInfo.getServiceName())) {
                        if ((TimeUtils.nowMillis() - taskStartTime) >= resolveTimeoutMs) {
                            logger.info("解析超时:serviceName={}", serviceInfo.getServiceName());
                            resolvingNames.remove(serviceInfo.getServiceName());
                            return;
                        }
                        CommonUtils.quietSleep(1000L);
                    }
                    logger.info("缓存池中无此信息:serviceName={}", serviceInfo.getServiceName());
                }
            });
        }
    }

    @Override
    public void onResolveFailed(NsdServiceInfo serviceInfo, int errorCode) {
        logger.error("resolveListener->onQueryFailed:serviceInfo={},errorCode={}", serviceInfo, errorCode);
        resolvingNames.remove(serviceInfo.getServiceName());
        // On FAILURE_ALREADY_ACTIVE, a new task re-adds the name and waits its own 20 s; other
        // codes end the attempt.
        if (null != nsdManager && NsdManager.FAILURE_ALREADY_ACTIVE == errorCode) {
            try {
                // Try again when we get an error that there is
                // already an active resolve request.
                resolveService(serviceInfo);
            } catch (Exception e) {
                logger.error("开始解析失败", e);
            }
        }
    }

    @Override
    public void onServiceResolved(NsdServiceInfo serviceInfo) {
        logger.info("resolveListener->onServiceResolved:serviceInfo={}", serviceInfo);
        resolvingNames.remove(serviceInfo.getServiceName());
        // The name is already removed, so the waiting task ends even without a listener.
        if (printerListener == null) {
            logger.warn("mDiscoveryListener->onServiceLost->iNsdPrinterListener为空");
            return;
        }
        // Only a non-empty name with a host is passed on, with the host given as its text address.
        if (!StringUtil.isEmpty(serviceInfo.getServiceName()) && serviceInfo.getHost() != null) {
            printerListener.onServiceFound(serviceInfo.getServiceName(), serviceInfo.getHost().getHostAddress(), serviceInfo.getPort());
        }

    }

}
