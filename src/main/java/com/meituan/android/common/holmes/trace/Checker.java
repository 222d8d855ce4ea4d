/*
 * Finds trace methods that are called too often and blacklists them so that later calls are
 * dropped. check buffers each TraceLog it is given, and countMethod flags a method seen 10 times
 * at one millisecond timestamp. When the buffer reaches 1000 entries or spans more than
 * TIME_WINDOW_MS, scanFrequent copies it and counts repeats on a single background executor. Both
 * paths end in addToBlacklist, which swaps in a new set and saves it with the SDK version so that
 * loadBlacklist can reuse it later.
 */
package com.meituan.android.common.holmes.trace;

import android.os.Process;
import android.text.TextUtils;

import com.meituan.android.common.holmes.Holmes;
import com.meituan.android.common.holmes.HolmesPreferences;
import com.meituan.android.common.holmes.bean.TraceLog;
import com.sankuai.android.jarvis.Jarvis;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 检测频繁调用的方法并加入黑名单
 */
public class Checker {

    /**
     * 白名单线程列表
     */
    private final static String[] IGNORED_THREAD_PREFIXES = new String[]{
            "Timer-", "daemon", "tunnel_in", "tunnel_send", "shark_sdk",
            "statistic", "analyse", "ping"};

    /**
     * 日志列表最大阈值
     */
    private final static int MAX_LOG_SIZE = 1000;
    /**
     * 黑名单列表最大阈值
     */
    private final static int MAX_BLACKLIST_SIZE = 1500;

    /**
     * 小于此时间间隔的认作为在同一时段
     */
    private final static int TIME_WINDOW_MS = 375;
    /**
     * 当前待检测日志
     */
    private List<TraceLog> logs;
    /**
     * 日志方法调用次数计数器
     */
    private Map<String, Integer> counts;
    /**
     * 黑名单
     */
    private volatile Set<String> blacklist;
    /**
     * 上一记录时间
     */
    private long lastTime;
    /**
     * 第一个时间
     */
    private long firstTime;

    /**
     * True while a background scan runs; it keeps scans from overlapping and tells check to skip
     * or discard while one is in progress.
     */
    private AtomicBoolean flushing = new AtomicBoolean(false);

    private final ExecutorService executor = Jarvis.newSingleThreadExecutor("Holmes-Checker");

    private ThreadLocal<Boolean> ignoredThreadCache = new ThreadLocal<>();

    Checker() {
        counts = new HashMap<>();
        logs = new ArrayList<>(MAX_LOG_SIZE);
        loadBlacklist();
    }

    /**
     * 加载黑名单列表
     */
    private void loadBlacklist() {
        String cache = HolmesPreferences.getInstance().getBlacklistVersion();
        String hash = Holmes.getVersion();
        // The stored blacklist is reused only when its saved version matches the current version
        // and both are non-empty; otherwise an empty set replaces it in storage, dropping entries
        // saved under another version.
        if (!TextUtils.isEmpty(hash) && !TextUtils.isEmpty(cache) && TextUtils.equals(cache, hash)) {
            blacklist = HolmesPreferences.getInstance().getBlacklist();
            if (blacklist == null) {
                blacklist = new HashSet<>();
            }
        } else {
            blacklist = new HashSet<>();
            HolmesPreferences.getInstance().saveBlacklist(blacklist);
        }
    }

    /**
     * 检查日志是否出现异常
     *
     * @param log 待检测的日志条目
     */
    public void check(TraceLog log) {

        // Once the set grows past 1500 entries, checking stops altogether and no more methods are
        // added.
        if (blacklist != null && blacklist.size() > MAX_BLACKLIST_SIZE) {
            return;
        }

        // 用方法类名作为条目唯一标识, 拦截已存在于黑名单的日志
        final String method = log.methodNumber;
        boolean existed = isBlacklisted(method);
        if (existed) {
            return;
        }

        // 如果在同一记录时间内某个方法出现>=10次，就算异常
        long time = log.time;
        // An empty buffer starts a new window, including right after scanFrequent clears it.
        if (logs.size() == 0) {
            firstTime = time;
        }
        logs.add(log);
        countMethod(method, time);

        int size = logs.size();

        // 大于日志的维护最大值时，启动最高条件扫描
        if (size >= MAX_LOG_SIZE) {
            // At the 1000-entry cap with a scan already running, the buffer is discarded unscanned
            // so it cannot grow; otherwise the strict scan needs 50 repeats, each within 25 ms of
            // the previous one.
            if (flushing.get()) {
                logs.clear();
                return;
            }
            scanFrequent(50, 25L);
            return;
        }

        // 大于时间窗且日志条数不少于15时，启动次要扫描条件
        long timeDiff = time - firstTime;
        // The loose scan needs 15 repeats with no time limit, and runs only once the buffer spans
        // more than 375 ms and holds at least 15 entries.
        if (timeDiff > TIME_WINDOW_MS && size >= 15) {
            if (flushing.get()) {
                return;
            }
            scanFrequent(15, null);
        }
    }

    /**
     * 用Map对日志中方法出现的次数进行计数
     *
     * @param method 当前方法名
     * @param time   记录时间
     */
    private void countMethod(String method, long time) {
        // 记录时间与上一次不同时进入下一阶段
        boolean overThanBucket = lastTime != 0 && lastTime != time;
        if (overThanBucket) {
            counts.clear();
        }

        boolean inSameBucket = lastTime == time;
        if (inSameBucket) {
            Integer count = counts.get(method);
            if (count == null) {
                count = 0;
            }
            count++;
            if (count >= 10) {
                addToBlacklist(method);
            }
            counts.put(method, count);
        }
        lastTime = time;
    }

    /**
     * 确定当前线程是否在白名单列表中
     *
     * @param name 当前线程名称
     * @return 是否在白名单中
     */
    boolean isIgnoredThread(String name) {

        // A cached answer wins over the name passed in, so after the first non-empty name from a
        // thread, later calls from that thread return the same result.
        Boolean ignored = ignoredThreadCache.get();
        if (ignored != null) {
            return ignored;
        }

        // An empty name returns false without caching, so the next call from that thread checks
        // again.
        if (TextUtils.isEmpty(name)) {
            return false;
        }

        // 按线程名前缀匹配
        for (String s : IGNORED_THREAD_PREFIXES) {
            if (name.startsWith(s)) {
                ignoredThreadCache.set(true);
                return true;
            }
        }

        ignoredThreadCache.set(false);
        return false;
    }

    /**
     * 请求指定方法是否存在于黑名单中
     *
     * @param method 方法名
     * @return 是否存在
     */
    boolean isBlacklisted(String method) {
        return blacklist != null && blacklist.contains(method);
    }

    /**
     * 获取黑名单列表
     *
     * @return 当前存储的黑名单
     */
    Set<String> getBlacklist() {
        // Reads the persisted set instead of the in-memory field, so the result is whatever
        // addToBlacklist or loadBlacklist last saved.
        Set<String> set = HolmesPreferences.getInstance().getBlacklist();
        if (set == null) {
            return null;
        }
        return set;
    }

    /**
     * 扫描日志中出现次数达到阈值的方法
     */
    private void scanFrequent(final int count, final Long windowMs) {

        // Copying and then clearing hands the entries to the scan and lets check start a fresh
        // window at once; the copy is thrown away if the executor is shut down or a scan is
        // running.
        final List<TraceLog> snapshot = new ArrayList<>(logs);
        logs.clear();

        if (executor.isShutdown()) {
            return;
        }
        if (flushing.get()) {
            return;
        }
        try {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                    // A task that cannot claim the flag returns without scanning its snapshot.
                    if (!flushing.compareAndSet(false, true)) {
                        return;
                    }
                    int size = snapshot.size();
                    final List<String> substances = new ArrayList<>();
                    // A null window counts every later occurrence; otherwise only occurrences
                    // within windowMs of the previous occurrence count, and time moves to each
                    // occurrence whether or not it counted. With a 25 ms window, occurrences at 0,
                    // 10, 50 and 60 count the 10 and the 60 but not the 50.
                    boolean isTimeout = windowMs == null;
                    for (int i = 0; i < size; i++) {
                        TraceLog log = snapshot.get(i);
                        // 如果空的或已经在黑名单或已经遍历过，不再遍历
                        if (log == null || log.methodNumber == null || isBlacklisted(log.methodNumber)) {
                            continue;
                        }
                        if (substances.contains(log.methodNumber)) {
                            continue;
                        }
                        long time = log.time;
                        substances.add(log.methodNumber);
                        int enter = 0;
                        for (int j = i + 1; j < size; j++) {
                            TraceLog anotherLog = snapshot.get(j);
                            if (anotherLog == null || anotherLog.methodNumber == null) {
                                continue;
                            }
                            // 相同的日志
                            if (log.methodNumber.equals(anotherLog.methodNumber)) {
                                // 超时
                                if (isTimeout) {
                                    enter++;
                                    // enter counts only occurrences after the first, so the loose
                                    // scan blacklists a method seen 16 times in the snapshot.
                                    if (enter >= count) {
                                        addToBlacklist(log.methodNumber);
                                        break;
                                    }
                                    continue;
                                }
                                long anotherTime = anotherLog.time;
                                if (anotherTime - time <= windowMs) {
                                    enter++;
                                }
                                if (enter >= count) {
                                    addToBlacklist(log.methodNumber);
                                    break;
                                }
                                time = anotherTime;
                            }
                        }
                    }
                    flushing.set(false);
                }
            });
        } catch (Throwable ignore) {
        }
    }

    public void shutdown() {
        executor.shutdown();
    }

    /**
     * 将条目添加到黑名单
     *
     * @param method 方法名
     */
    private synchronized void addToBlacklist(String method) {
        // Copy-on-write: readers on other threads keep using the old set while the new one is
        // built, and the volatile write publishes it whole; synchronized keeps two writers from
        // losing each other's additions.
        Set<String> newBlacklist = new HashSet<>(blacklist);
        newBlacklist.add(method);
        blacklist = newBlacklist;
        HolmesPreferences.getInstance().saveBlacklist(newBlacklist);
        HolmesPreferences.getInstance().saveBlacklistVersion(Holmes.getVersion());
    }

}
