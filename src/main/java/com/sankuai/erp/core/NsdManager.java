/*
 * Tracks network printers announced over service discovery under SERVICE_TYPE through a pluggable
 * INsdManager backend, caches their resolved info and passes found and lost events to registered
 * listeners. init stores the backend and, if the config enables NSD and the backend is compatible,
 * creates two single-thread executors and starts listening. A found service goes to
 * queryAndCacheInfo, which either refreshes the cached entry or queues a QueryPrintInfoRunnable to
 * fetch the info with retries. Every found result goes through notifyNsdInfoFound, which records
 * its puid in searchedPuids and sends copies to listeners on the notify thread. serviceNameByPuid
 * maps built puids back to service names, so listeners see the identifier the caller looked up
 * with.
 */
package com.sankuai.erp.core;

import com.sankuai.erp.core.bean.PrinterConfig;
import com.sankuai.erp.core.nsd.NetworkPrintInfo;
import com.sankuai.erp.core.nsd.NsdPrinterListener;
import com.sankuai.erp.core.utils.CommonUtils;
import com.sankuai.erp.core.utils.NsdPrinterUtils;
import com.sankuai.erp.core.utils.PuidUtils;
import com.sankuai.erp.core.utils.StringUtil;
import com.sankuai.erp.core.utils.TimeUtils;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * NSD 打印机管理器
 */
public final class NsdManager {
    /**
     * Logger 对象
     */
    private static final Logger logger = LoggerFactory.getLogger("NsdManager");

    /**
     * Resolved printer info keyed by service name; QueryPrintInfoRunnable adds entries and found
     * events update them. It also serves as the monitor that keeps in-place ip/port updates apart
     * from listener replay.
     */
    private static final Map<String, NetworkPrintInfo> printInfoCache = new ConcurrentHashMap<>();
    //puid to serviceName
    private static final Map<String, String> serviceNameByPuid = new ConcurrentHashMap<>();
    /**
     * Puids reported as found and not since lost. A queued notification checks this set when it
     * runs, so a printer lost before delivery is not reported. The backend can empty the set
     * through searchedSetClearListener, and release empties it too.
     */
    private static final Set<String> searchedPuids = new CopyOnWriteArraySet<>();
    /**
     * Passed to the backend in init. It locks on the class, the same monitor the static
     * synchronized methods that add to and remove from searchedPuids use.
     */
    private static final OnSearchedNsdSetClearListener searchedSetClearListener = new OnSearchedNsdSetClearListener() {
        @Override
        public void clear() {
            synchronized (NsdManager.class) {
                searchedPuids.clear();
            }
        }
    };
    /**
     * Copy-on-write, so the notify thread can iterate while listeners register or unregister.
     */
    private static final CopyOnWriteArraySet<NsdPrinterListener> nsdPrinterListeners = new CopyOnWriteArraySet<>();
    /**
     * 通知执行器
     */
    private static ThreadPoolExecutor notifyExecutor;
    /**
     * 信息解析执行器
     */
    private static ThreadPoolExecutor resolveExecutor;

    /**
     * NSD 打印服务Type
     */
    public static final String SERVICE_TYPE = "_mtethprinter._tcp";

    /**
     * Null until init runs; checkInitialized and isNsdSupported throw NONE_INIT_ERROR while it is
     * null.
     */
    private static INsdManager nsdManager;

    /**
     * Only names starting with "mtethprinter" are recorded, keyed by the puid built from them.
     * Later notifications for that puid then carry the service name instead. Null and empty names
     * are ignored.
     */
    private static void cacheServiceName(String serviceName) {
        if (StringUtil.isEmpty(serviceName)) {
            return;
        }
        if (serviceName.startsWith("mtethprinter")) {
            serviceNameByPuid.put(PuidUtils.buildNsdPrinterPuid(serviceName), serviceName);
        }
    }

    private static void checkInitialized() throws PrinterException {
        if (nsdManager == null) {
            throw new PrinterException(PrinterException.ErrorCode.NONE_INIT_ERROR);
        }
    }

    /**
     * Stops both executors with shutdownNow, so queued notifications and resolutions are dropped.
     * It leaves the backend reference and serviceNameByPuid as they are.
     */
    static synchronized void release() {
        if (nsdManager != null) {
            nsdManager.destroy();
        }
        if (CommonUtils.isThreadPoolActive(resolveExecutor)) {
            resolveExecutor.shutdownNow();
        }
        if (CommonUtils.isThreadPoolActive(notifyExecutor)) {
            notifyExecutor.shutdownNow();
        }
        printInfoCache.clear();
        nsdPrinterListeners.clear();
        searchedPuids.clear();
    }

    /**
     * Dereferences the backend without a check, so init must have run first.
     */
    static void notifyRestartService() {
        long now = TimeUtils.nowMillis();
        nsdManager.setLastSearchTime(now);
        logger.info("notifyRestartService（)-> 通知Nsd服务重启:lastNotifyNsdSearchTime={}", now);
    }

    /**
     * 从缓存中获取打印机信息
     *
     * @param puid puid或serviceName
     * @return NetworkPrintInfo
     */
    public static NetworkPrintInfo getPrintInfoByPuid(String puid) {
        // The argument may be a puid or a service name. If an entry's puid equals the argument,
        // any alias stored under that key is removed, so callers who use the puid get the puid
        // back in later events. If the entry's puid equals the puid built from the argument, that
        // puid is mapped to the argument: a lookup by "mtethprinter…" makes later events report
        // that name. Returns null when no entry matches.
        cacheServiceName(puid);
        for (Map.Entry<String, NetworkPrintInfo> entry : printInfoCache.entrySet()) {
            if (entry.getValue() == null) {
                continue;
            }
            if (CommonUtils.isEqualNullSafe(entry.getValue().getPuid(), puid)) {
                serviceNameByPuid.remove(puid);
                return entry.getValue();
            } else if (CommonUtils.isEqualNullSafe(entry.getValue().getPuid(), PuidUtils.buildNsdPrinterPuid(puid))) {
                serviceNameByPuid.put(entry.getValue().getPuid(), puid);
                return entry.getValue();
            }

        }
        return null;
    }

    /**
     * Returns the puid of the first entry whose ip matches. ConcurrentHashMap gives no iteration
     * order, so if two entries share an ip, which one is returned is not fixed. Returns null when
     * none matches.
     */
    public static synchronized String findPuidByIp(String ip) {
        for (Map.Entry<String, NetworkPrintInfo> entry : printInfoCache.entrySet()) {
            if (entry.getValue() != null && CommonUtils.isEqualNullSafe(entry.getValue().getIp(), ip)) {
                return entry.getValue().getPuid();
            }
        }
        return null;
    }

    /**
     * Throws if init has not run, and does not register the listener when the backend is
     * incompatible. The listener is added before replay, so it also gets live events while the
     * replay tasks are pending. If the notify executor is not active, the listener stays
     * registered but nothing is replayed.
     */
    static synchronized void registerNsdPrinterListener(final NsdPrinterListener listener) throws PrinterException {
        checkInitialized();
        if (!nsdManager.isNsdCompatible()) {
            logger.warn("registerNsdPrinterListener() -> NSD功能不兼容");
            return;
        }
        nsdPrinterListeners.add(listener);
        if (!CommonUtils.isThreadPoolActive(notifyExecutor)) {
            logger.error("registerNsdPrinterListener() -> mNsdListenerNotifyExecutor 不可用");
            return;
        }
        //立即通知已经找到的打印信息
        for (final String puid : searchedPuids) {
            notifyExecutor.execute(new SafeRunnable() {
                @Override
                protected void doRun() {
                    // Holding the cache monitor keeps this read from interleaving with
                    // queryAndCacheInfo's in-place ip/port update.
                    synchronized (printInfoCache) {
                        NetworkPrintInfo networkPrintInfo = findCachedInfoByPuid(puid);
                        if (networkPrintInfo != null) {
                            listener.onPrinterFound(applyPuidAlias(networkPrintInfo));
                        }
                    }
                }
            });
        }
    }

    /**
     * 注销监听
     *
     * @param listener 监听
     */
    static void unregisterNsdPrinterListener(NsdPrinterListener listener) {
        // A null listener is ignored.
        if (listener != null) {
            nsdPrinterListeners.remove(listener);
        }
    }

    /**
     * The backend reference is stored before any check, so checkInitialized passes even when NSD
     * is disabled or the config is missing. In those cases no executors are created and nothing is
     * listened for.
     */
    static void init(INsdManager iNsdManager) {
        NsdManager.nsdManager = iNsdManager;
        PrinterConfig config = Environment.CONFIG;
        if (config == null) {
            logger.error("init() -> Environment.CONFIG is null");
            return;
        }
        if (!config.isEnableNsdPrinter()) {
            logger.warn("init() -> NSD功能禁用");
            return;
        }

        INsdManager iNsdManagerInner = NsdManager.nsdManager;
        if (iNsdManagerInner != null) {
            if (!iNsdManagerInner.isNsdCompatible()) {
                logger.warn("init() -> NSD功能不兼容");
                return;
            }
            // Each executor has one thread and uses discard-oldest. With more than 10 resolutions
            // pending, the oldest queued one is dropped silently; the notify queue allows 1000.
            resolveExecutor = new ThreadPoolExecutor(1, 1, 10, TimeUnit.MILLISECONDS,
                    new LinkedBlockingQueue<Runnable>(10),
                    new CustomThreadFactory("NsdInfoResolveExecutor"),
                    new ThreadPoolExecutor.DiscardOldestPolicy());
            notifyExecutor = new ThreadPoolExecutor(1, 1, 10, TimeUnit.MILLISECONDS,
                    new LinkedBlockingQueue<Runnable>(1000),
                    new CustomThreadFactory("mNsdListenerNotifyExecutor"),
                    new ThreadPoolExecutor.DiscardOldestPolicy());
            // A failure to start listening is only logged; the executors stay up and the clear
            // listener is still registered below.
            try {
                NsdManager.nsdManager.startListening(new INsdPrinterListener() {
                    @Override
                    public void onServiceLost(String serviceName) {
                        NsdManager.onServiceLost(serviceName);
                    }

                    @Override
                    public void onServiceFound(String serviceName, String ip, int port) {
                        queryAndCacheInfo(serviceName, ip, port);
                    }
                });
            } catch (PrinterException e) {
                logger.errorWithCause("init->iNsdManager.init() 失败", e);
            }
            NsdManager.nsdManager.registerSearchedSetClearListener(searchedSetClearListener);
        }
    }

    /**
     * Same precondition as checkInitialized; once the backend is set, the result is its
     * compatibility flag.
     */
    static boolean isNsdSupported() throws PrinterException {
        if (nsdManager == null) {
            throw new PrinterException(PrinterException.ErrorCode.NONE_INIT_ERROR);
        } else {
            return nsdManager.isNsdCompatible();
        }
    }

    /**
     * Looks up a cached entry by its exact puid without touching the service-name aliases.
     */
    private static NetworkPrintInfo findCachedInfoByPuid(String puid) {
        for (NetworkPrintInfo info : printInfoCache.values()) {
            if (info != null && CommonUtils.isEqualNullSafe(info.getPuid(), puid)) {
                return info;
            }
        }
        return null;
    }

    /**
     * Works on a copy, so the cached object's puid is never changed. The copy's puid is replaced
     * by the recorded service name if one exists. For example, if cached puid P maps to
     * "mtethprinter-A", the listener receives puid "mtethprinter-A".
     */
    private static NetworkPrintInfo applyPuidAlias(NetworkPrintInfo networkPrintInfo) {
        NetworkPrintInfo aliasedInfo = new NetworkPrintInfo(networkPrintInfo);
        Map<String, String> currentNameByPuid = serviceNameByPuid;
        if (currentNameByPuid.containsKey(networkPrintInfo.getPuid())) {
            aliasedInfo.setPuid(currentNameByPuid.get(networkPrintInfo.getPuid()));
            logger.info("networkPrintInfoWrapper() -> Nsd信息修正 NetworkPrintInfo={}", aliasedInfo);
        }
        return aliasedInfo;
    }

    /**
     * Backend callback path. A known service has its cached ip and port overwritten and is
     * re-announced at once with a copy. An unknown one is queued for resolution, or dropped with a
     * log if the resolve executor is not active.
     */
    private static synchronized void queryAndCacheInfo(String serviceName, String ip, int port) {
        synchronized (printInfoCache) {
            if (printInfoCache.containsKey(serviceName)) {
                logger.info("queryAndCacheInfo->缓存中存在信息:serviceName={}", serviceName);
                NetworkPrintInfo printInfo = printInfoCache.get(serviceName);
                printInfo.setPort(port);
                printInfo.setIp(ip);
                notifyNsdInfoFound(new NetworkPrintInfo(printInfo));
                return;
            }
        }

        if (!CommonUtils.isThreadPoolActive(resolveExecutor)) {
            logger.error("queryAndCacheInfo() -> mResolveExecutor 不可用");
            return;
        }
        resolveExecutor.execute(new QueryPrintInfoRunnable(serviceName, ip, port));

    }

    /**
     * The puid is added before the executor check, so it counts as found even when no notification
     * can be sent. Each listener gets its own aliased copy.
     */
    private static synchronized void notifyNsdInfoFound(final NetworkPrintInfo nsdPrintInfo) {
        searchedPuids.add(nsdPrintInfo.getPuid());
        if (!CommonUtils.isThreadPoolActive(notifyExecutor)) {
            logger.error("notifyNsdInfoFound() -> mNsdListenerNotifyExecutor 不可用");
            return;
        }
        notifyExecutor.execute(new SafeRunnable() {

            @Override
            protected void doRun() {
                if (!searchedPuids.contains(nsdPrintInfo.getPuid())) {
                    return;
                }
                logger.info("notifyNsdInfoFound->回调:nsdPrintInfo={}", nsdPrintInfo);
                for (NsdPrinterListener listener : nsdPrinterListeners) {
                    listener.onPrinterFound(applyPuidAlias(nsdPrintInfo));
                }
            }
        });
    }

    /**
     * Only services with a cache entry are handled. One that got only the fallback info from
     * QueryPrintInfoRunnable is not cached, so its loss is ignored. The cache entry itself is
     * kept. Listeners receive the recorded service name for the puid if there is one, otherwise
     * the puid.
     */
    private static synchronized void notifyNsdInfoLost(String serviceName) {
        NetworkPrintInfo nsdPrintInfo = printInfoCache.get(serviceName);
        if (nsdPrintInfo == null) {
            return;
        }
        final String puid = nsdPrintInfo.getPuid();
        searchedPuids.remove(puid);
        if (!CommonUtils.isThreadPoolActive(notifyExecutor)) {
            logger.error("notifyNsdInfoLost() -> mNsdListenerNotifyExecutor 不可用");
            return;
        }
        notifyExecutor.execute(new SafeRunnable() {
            @Override
            protected void doRun() {
                for (NsdPrinterListener listener : nsdPrinterListeners) {
                    listener.onPrinterNotFound(
                            serviceNameByPuid.containsKey(puid) ? serviceNameByPuid.get(puid) : puid);
                }
            }
        });
    }

    static void onServiceLost(String serviceName) {
        notifyNsdInfoLost(serviceName);
    }

    /**
     * Resolves one discovered service on the resolve thread. A fair lock per service name runs
     * tasks for the same name one at a time, so a later task sees the first one's cached result
     * and only notifies. It makes up to MAX_RETRY_COUNT queries, sleeping 200 ms after each
     * failure, including the last. If all fail, it reports an uncached fallback built from the ip,
     * the port and the puid built from the service name.
     */
    public static class QueryPrintInfoRunnable extends SafeRunnable {

        /**
         * One lock per service name ever resolved; entries are never removed.
         */
        private static final ConcurrentHashMap<String, Lock> puidLocks = new ConcurrentHashMap<>();

        private final String ip;
        private final int port;
        private final String serviceName;
        private static final int MAX_RETRY_COUNT = 3;

        QueryPrintInfoRunnable(String serviceName, String ip, int port) {
            this.serviceName = serviceName;
            this.ip = ip;
            this.port = port;
        }

        /**
         * If two threads miss at once, putIfAbsent makes both use the lock that was stored first.
         */
        private Lock getServiceLock() {
            Lock lock = puidLocks.get(serviceName);
            if (lock == null) {
                synchronized (puidLocks) {
                    lock = new ReentrantLock(true);
                    Lock preLock = puidLocks.putIfAbsent(serviceName, lock);
                    if (preLock != null) {
                        return preLock;
                    }
                }
            }
            return lock;
        }

        @Override
        protected void doRun() {
            Lock lock = getServiceLock();
            lock.lock();
            // Read after taking the lock, so a task that waited behind another for the same name
            // finds that one's result.
            NetworkPrintInfo nsdPrintInfo = printInfoCache.get(serviceName);
            try {
                if (nsdPrintInfo != null) {
                    notifyNsdInfoFound(new NetworkPrintInfo(nsdPrintInfo));
                    return;
                }
                logger.info("queryAndCacheInfo->缓存不存在信息，开始异步获取serviceName={}", serviceName);
                for (int i = 0; i < MAX_RETRY_COUNT; i++) {
                    // The attempt counter in this log starts at 0.
                    logger.info("开始查询打印机信息->第{}次", i);
                    nsdPrintInfo = NsdPrinterUtils.queryPrintInfo2(serviceName, ip, port);
                    if (nsdPrintInfo != null) {
                        printInfoCache.put(serviceName, nsdPrintInfo);
                        notifyNsdInfoFound(new NetworkPrintInfo(nsdPrintInfo));
                        return;
                    }
                    CommonUtils.quietSleep(200);
                }
                logger.info("queryAndCacheInfo->打印机信息查询失败，返回默认值:serviceName={}", serviceName);
                nsdPrintInfo = new NetworkPrintInfo();
                nsdPrintInfo.setIp(ip);
                nsdPrintInfo.setPort(port);
                nsdPrintInfo.setPuid(PuidUtils.buildNsdPrinterPuid(serviceName));
                notifyNsdInfoFound(nsdPrintInfo);
            } finally {
                lock.unlock();
            }
        }
    }

    public interface INsdManager {
        void setLastSearchTime(long lastSearchTime);

        void registerSearchedSetClearListener(OnSearchedNsdSetClearListener searchedNsdSetClearListener);

        void startListening(INsdPrinterListener listener) throws PrinterException;

        boolean isNsdCompatible();

        void destroy();
    }

    public interface INsdPrinterListener {

        void onServiceLost(String serviceName);

        void onServiceFound(String serviceName, String ip, int port);
    }

}
