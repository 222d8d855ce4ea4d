/*
 * Android implementation of the NSD (network service discovery) manager, kept as one lazily
 * created instance. startListening gets the system NSD service and builds a single-thread resolve
 * executor. It then wires a resolve tool and a discovery tool around the caller's listener, sets
 * the running flag and starts periodic discovery. destroy clears the flag, stops discovery, shuts
 * down the executor and drops the references, so a later startListening builds fresh tools.
 * isNsdCompatible does not depend on this state.
 */
package com.sankuai.erp.print.v2;

import android.content.Context;

import com.sankuai.erp.core.CustomThreadFactory;
import com.sankuai.erp.core.Environment;
import com.sankuai.erp.core.NsdManager;
import com.sankuai.erp.core.OnSearchedNsdSetClearListener;
import com.sankuai.erp.core.PrinterException;
import com.sankuai.erp.core.utils.CommonUtils;
import com.sankuai.erp.core.utils.StringUtil;
import com.sankuai.erp.print.utils.PlatformUtils;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

final class AndroidNsdManager implements NsdManager.INsdManager {
    private static final Logger logger = LoggerFactory.getLogger("AndroidNsdManager");
    /**
     * 标记Searcher是否激活中
     * 默认为false , 调用startListening后=true
     */
    private static AtomicBoolean running = new AtomicBoolean(false);
    /**
     * mDNS服务发现主控制类
     */
    private SyncNsdDiscoveryTools discoveryTools;

    /**
     * Resolve结果分发控制类
     */
    private SyncNsdResolveTools resolveTools;

    /**
     * Shared by the resolve tool; kept across restarts and only rebuilt when it is no longer
     * active.
     */
    private ThreadPoolExecutor resolveExecutor;
    /**
     * 系统NSD管理器
     */
    private android.net.nsd.NsdManager nsdManager;

    /**
     * Creates the instance on the first call; the second null check inside the class lock stops
     * two racing callers from each creating one.
     */
    static AndroidNsdManager getInstance() {
        if (instance == null) {
            synchronized (AndroidNsdManager.class) {
                if (instance == null) {
                    instance = new AndroidNsdManager();
                }
            }
        }
        return instance;
    }

    private static AndroidNsdManager instance;

    private AndroidNsdManager() {
    }

    @Override
    public void setLastSearchTime(long time) {
        // Needs a successful startListening first, because discoveryTools is null before it runs
        // and again after destroy.
        discoveryTools.setLastNotifyTime(time);
    }

    @Override
    public void registerSearchedSetClearListener(OnSearchedNsdSetClearListener listener) {
        // The listener is stored only while discovery is set up and running; otherwise the call is
        // ignored without an error.
        if (nsdManager != null && discoveryTools != null && running.get()) {
            discoveryTools.setSearchedSetClearListener(listener);
        }
    }

    @Override
    public void startListening(NsdManager.INsdPrinterListener listener) throws PrinterException {
        if (listener == null) {
            throw new PrinterException(PrinterException.ErrorCode.PARAM_ERROR);
        }
        // A missing context or NSD service returns quietly rather than throwing, and running stays
        // false.
        if (AndroidEnvironment.getContext()== null) {
            logger.error("init() -> 上下文为空");
            return;
        }

        nsdManager = (android.net.nsd.NsdManager) AndroidEnvironment.getContext().getSystemService(Context.NSD_SERVICE);
        if (nsdManager == null) {
            logger.error("init() -> mNsdManager获取失败");
            return;
        }

        // 结果处理线程池，队列上限为1000
        if (!CommonUtils.isThreadPoolActive(resolveExecutor)) {
            // One core and one max thread make resolves run one at a time in queue order. When
            // 1000 tasks are waiting, DiscardOldestPolicy drops the oldest queued task to admit
            // the new one.
            resolveExecutor = new ThreadPoolExecutor(1, 1, 10, TimeUnit.MILLISECONDS,
                    new LinkedBlockingQueue<Runnable>(1000),
                    new CustomThreadFactory("mNsdResolveExecutor"), new ThreadPoolExecutor.DiscardOldestPolicy());
        }
        // The resolve tool is built first because the discovery tool takes it and hands found
        // services to it.
        resolveTools = new SyncNsdResolveTools(nsdManager, resolveExecutor, listener);
        discoveryTools = new SyncNsdDiscoveryTools(nsdManager, resolveTools, listener);

        // 开启循环发现
        running.set(true);
        discoveryTools.startPeriodicDiscovery();
    }

    @Override
    public boolean isNsdCompatible() {
        // In offline mode the device counts as compatible without reading the system property.
        if (Environment.getConfig().isOffLine()) {
            return true;
        }
        // With the default "false", a missing property reads as incompatible, and parseBoolean
        // returns true only for "true" in any case.
        String nsdCompatible = PlatformUtils.getSystemProperty("ro.nsd.meituan", "false");
        if (StringUtil.isEmpty(nsdCompatible)) {
            return false;
        }
        return Boolean.parseBoolean(nsdCompatible);
    }

    @Override
    public void destroy() {
        // The flag is cleared first, even when nothing was ever started.
        running.set(false);
        if (nsdManager == null || discoveryTools == null || resolveTools == null) {
            return;
        }
        discoveryTools.destroy();
        if (CommonUtils.isThreadPoolActive(resolveExecutor)) {
            // shutdownNow interrupts the running resolve task and drops the queued ones.
            resolveExecutor.shutdownNow();
        }

        // With these nulled, registerSearchedSetClearListener ignores calls until startListening
        // runs again.
        resolveTools = null;
        discoveryTools = null;
        nsdManager = null;
    }
}
