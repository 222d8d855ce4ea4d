/*
 * Ranks a domain's resolved IPs by measured TCP connect time and stores the ranking on its
 * DnsRecord. optimize applies the gates (feature switch, per-domain failure window, host
 * whitelist, recent probe) and records in status why it stopped. Otherwise probeRecord picks the
 * leading half of each address family in use, and probeIps hands a port-80 connect for each to
 * Utils.execute. When the last probe reports, the callback drops invalid entries, optionally
 * favours IPv6, sorts by cost and stores the list, which getOptimizedIps later turns into
 * InetAddress objects.
 */
package com.meituan.android.httpdns;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * IP优选分析类
 */
class IPOptimize {
    /**
     * 优选失败期间
     */
    static final int STATUS_BLOCKED_FAILURE = 1;
    /**
     * 特性被禁止
     */
    static final int STATUS_DISABLED = 2;
    /**
     * 不在优选白名单
     */
    static final int STATUS_NOT_WHITELISTED = 3;
    /**
     * 优选周期内
     */
    static final int STATUS_RECENTLY_OPTIMIZED = 4;
    /**
     * 无有效ip列表
     */
    static final int STATUS_NO_VALID_IP = 5;
    /**
     * 本次已进行过优选
     */
    static final int STATUS_OPTIMIZED = 6;

    /**
     * Set on each optimize call and read by probeIps, the probe callback and isInFailurePeriod. It
     * is null until optimize runs.
     */
    private HttpDnsBaseConfig.ConfigBean config;

    interface ConnectCallback {
        /**
         * @param ipInfos 探测完成的ip列表
         */
        void onComplete(final List<DnsRecord.IpInfo> ipInfos);
    }

    private Logger logger;

    /**
     * Also written by the probe callback, possibly on another thread, hence volatile.
     */
    volatile int status; // 优选状态

    static int OPTIMIZE_EXPIRE_MS = 5 * 60 * 1000; // 默认优选结果过期时间

    /**
     * 域名 -> 最近一次优选后无可用ip的时间
     */
    private Map<String, Long> failTimeMap;

    public IPOptimize(Logger logger) {
        this.logger = logger;
        failTimeMap = new ConcurrentHashMap<>();
    }

    static int calcProbeCount(int ipCount) {
        // Half rounded up: 5 IPs give 3, 1 gives 1, 0 gives 0.
        return (ipCount + 1) / 2; // 确定探测ip个数
    }

    private void log(String message) {
        if (this.logger != null) {
            this.logger.log(message);
        }
        Utils.log(message);
    }

    private void probeIps(final List<DnsRecord.IpInfo> ips, final ConnectCallback callback) {
        // optimizeTimeout is in seconds: 1.5 gives a 1500 ms connect timeout.
        final int timeout = (int) ((config.optimizeTimeout) * 1000);
        // Shared count of finished probes. The task that brings it to ips.size() fires the
        // callback once, under the lock, with the same list the tasks filled in.
        final int[] counter = new int[1];
        for (final DnsRecord.IpInfo ipInfo : ips) {
            Utils.execute(new Runnable() {
                @Override
                public void run() {
                    long startTime = System.currentTimeMillis();
                    boolean reachable = isIpReachable(ipInfo.ip, timeout);
                    if (reachable) {
                        ipInfo.connectCost = System.currentTimeMillis() - startTime;
                    }
                    ipInfo.reachable = reachable;
                    synchronized (counter) {
                        counter[0]++;
                        if (counter[0] >= ips.size()) {
                            callback.onComplete(ips);
                        }
                    }
                }
            });
        }
    }

    private void probeRecord(final DnsRecord record) {
        if (record == null) {
            return;
        }

        // Family 1 leaves out IPv4 and family 0 leaves out IPv6; other values probe both.
        int family = HttpNameServiceBase.getIpFamily();
        boolean isIpv6Priority = HttpDnsBaseConfig.getInstance().isIpv6Priority();
        List<DnsRecord.IpInfo> probeIpList = new ArrayList<>();

        List<String> ipv4List = record.getIpv4();
        if (family != 1 && ipv4List != null) {
            int probeCount = calcProbeCount(ipv4List.size());
            // Only the leading half is probed, so the order set by mergeIpLists decides which IPs
            // are measured.
            for (int i = 0; i < ipv4List.size() && i < probeCount; i++) {
                probeIpList.add(new DnsRecord.IpInfo(ipv4List.get(i), true));
            }
            log(record.getDomain() + " 根据环境确定ipv4总数:" + ipv4List.size() + " 探测数量:" + probeCount);
        }

        if (family != 0) {
            List<String> ipv6List = record.getIpv6();
            if (ipv6List != null) {
                int probeCount = calcProbeCount(ipv6List.size());
                for (int i = 0; i < ipv6List.size() && i < probeCount; i++) {
                    probeIpList.add(new DnsRecord.IpInfo(ipv6List.get(i), false));
                }
                log(record.getDomain() + " 根据环境确定ipv6总数:" + ipv6List.size() + " 探测数量:" + probeCount);
            }
        }

        log(record.getDomain() + " 正在异步批量探测ip...数量：" + probeIpList.size());
        // With nothing to probe the callback would never fire, so status is set here and the
        // record keeps its earlier merged list.
        if (probeIpList.size() == 0) {
            this.status = STATUS_NO_VALID_IP;
            return;
        }
        // Stored before probing; optimize compares it with OPTIMIZE_EXPIRE_MS on the next call.
        record.setOptimizeHostTime(System.currentTimeMillis());
        probeIps(probeIpList, new ConnectCallback() {
            @Override
            public void onComplete(List<DnsRecord.IpInfo> ips) {

                log("ip探测完成,总数量：" + ips.size() + " 耗时：" + (System.currentTimeMillis() - record.getOptimizeHostTime()));
                // optimizeIPv6Weight is in seconds. With IPv6 priority, 0.05 makes an 80 ms IPv6
                // probe rank as 30 ms, ahead of a 40 ms IPv4 one.
                long weight = (long) (config.optimizeIPv6Weight * 1000);
                for (Iterator<DnsRecord.IpInfo> iterator = ips.iterator(); iterator.hasNext(); ) {
                    DnsRecord.IpInfo ipInfo = iterator.next();
                    if (ipInfo == null || !ipInfo.isValid()) {
                        iterator.remove();
                        log("ip去无效ip，" + (ipInfo != null ? ipInfo.ip : "null"));
                    } else {
                        if (!ipInfo.isIpv4 && isIpv6Priority) {
                            ipInfo.connectCost -= weight;
                        }
                    }
                }

                // Ascending, so the fastest address is first.
                Collections.sort(ips, new Comparator<DnsRecord.IpInfo>() {
                    @Override
                    public int compare(DnsRecord.IpInfo a, DnsRecord.IpInfo b) {
                        return (int) (a.connectCost - b.connectCost);
                    }
                });

                record.setOptimizeMergeIpList(ips);
                // An empty result opens the failure window that isInFailurePeriod checks for this
                // domain.
                if (ips.isEmpty()) {
                    failTimeMap.put(record.getDomain(), System.currentTimeMillis());
                }
                status = IPOptimize.STATUS_OPTIMIZED;
                // probeIpList is the same list that was just filtered and sorted.
                log(record.getDomain() + " 对探测后的ip，去除无效的ip并排序：" + String.valueOf(probeIpList));

            }
        });
    }

    /**
     * 检测指定 IP 80 端口是否可连通
     *
     * @param ip        the ip
     * @param timeoutMs 连接超时(ms)，<=0 时不设超时
     */
    public static boolean isIpReachable(String ip, int timeoutMs) {

        // Any exception, such as a timeout or refused connection, is logged and reported as
        // unreachable. The socket is closed on every path.
        Socket sock = null;
        try {
            sock = new Socket();
            InetSocketAddress socketAddress = new InetSocketAddress(ip, 80);
            if (timeoutMs <= 0) {
                sock.connect(socketAddress);
            } else {
                sock.connect(socketAddress, timeoutMs);
            }
            return sock.isConnected();
        } catch (Throwable throwable) {
            Utils.logError(throwable);
            return false;
        } finally {
            if (sock != null) {
                try {
                    sock.close();
                } catch (Throwable ignored) {
                }
            }
        }
    }

    /**
     * Reorders currentRecordIpList in place so IPs also in the old list come first, each part
     * keeping its current order, and returns whether any were shared: old [a,b] and current
     * [c,a,d] give [a,c,d] and true. Without overlap the list ends in its original order and false
     * is returned. Null lists give false and are left untouched. The list must be modifiable.
     */
    private synchronized boolean mergeIpLists(List<String> oldRecordIpList, List<String> currentRecordIpList) {

        if (oldRecordIpList == null || currentRecordIpList == null) {
            return false;
        }
        // 与上次记录有相同ip时返回true
        List<String> ips = new ArrayList<>(currentRecordIpList);
        // The list briefly holds only shared IPs; the copy in ips supplies the rest.
        currentRecordIpList.retainAll(oldRecordIpList);
        if (currentRecordIpList.size() > 0) {
            // 将重复的部分放在最前面，剩下的接在后面
            ips.removeAll(currentRecordIpList);
            currentRecordIpList.addAll(ips);
            return true;
        }
        currentRecordIpList.addAll(ips);
        return false;
    }

    /**
     * 返回上次优选排序后的ip列表
     *
     * @return null：无需优选  或 返回 优选ip重排的列表
     */
    List<InetAddress> getOptimizedIps(int ipType, DnsRecord record) {

        // Reads the current global configuration, not the field set by optimize.
        HttpDnsBaseConfig.ConfigBean config = HttpDnsBaseConfig.getInstance().getConfigBean();
        if (config == null || !config.optimizeEnable) {
            return null;
        }
        List<DnsRecord.IpInfo> lastProcessedIps = record.getOptimizeMergeIpList();
        if (lastProcessedIps == null || lastProcessedIps.size() == 0) {
            return null;
        }
        // 上次探测的结果

        List<InetAddress> result = new ArrayList<>();

        // Skips invalid entries and excluded families (ipType 1 drops IPv4, 0 drops IPv6), so the
        // result can be empty rather than null.
        for (DnsRecord.IpInfo ipInfo : lastProcessedIps) {
            if (ipInfo == null || !ipInfo.isValid()) {
                continue;
            }
            // 按当前环境过滤ip类型
            if ((ipInfo.isIpv4 && ipType == 1) || (!ipInfo.isIpv4 && ipType == 0)) {
                continue;
            }

            InetAddress ipaddr = BaseDns.createInetAddress(record.getDomain(), ipInfo.ip, ipInfo.isIpv4);
            result.add(ipaddr);
        }

        log(record.getDomain() + " 正在使用ip上次优选后的ip，数量:" + result.size() + " 当前距离上次探测时间ms：" + (System.currentTimeMillis() - record.getOptimizeHostTime()));
        return result;
    }

    /**
     * 是否处于失败期间内
     */
    boolean isInFailurePeriod(String hostname) {
        // Measured in seconds: with optimizeFailKeepLocalTime 60, a failure 30 s ago blocks
        // optimizing and one 90 s ago does not. Returns false while config is null.
        Long lastFailtime = failTimeMap.get(hostname);
        if (lastFailtime != null && this.config != null) {
            return ((float) (System.currentTimeMillis() - lastFailtime) / 1000) < config.optimizeFailKeepLocalTime;
        }
        return false;
    }

    /**
     * A null currentRecord returns without touching status. With an old record, currentRecord
     * inherits its probe time and has its IP lists reordered by mergeIpLists before any probe.
     */
    void optimize(String hostname, final DnsRecord oldRecord, DnsRecord currentRecord) {

        log("开始执行ip优选, 目标域名:" + hostname);

        HttpDnsBaseConfig.ConfigBean config = HttpDnsBaseConfig.getInstance().getConfigBean();
        this.config = config;
        if (config == null || !config.optimizeEnable) {
            log(hostname + " 优选开关关闭");
            this.status = STATUS_DISABLED;
            return;
        }

        boolean isInFailPeriod = isInFailurePeriod(hostname);
        if (isInFailPeriod) { // 处于接口失败期间，禁止优选逻辑
            log(hostname + " 处于失败期间，禁止优选");
            this.status = STATUS_BLOCKED_FAILURE;
            return;
        }
        // 白名单检查
        if (!Utils.matchesHost(hostname, config.optimizeHost)) {
            log(hostname + " 未命中优选白名单");
            this.status = STATUS_NOT_WHITELISTED;
            return;
        }
        // 当前所有可用ip
        if (currentRecord == null) {
            return;
        }

        boolean needProbe = true;
        if (oldRecord != null) {
            currentRecord.setOptimizeHostTime(oldRecord.getOptimizeHostTime());

            boolean ipv4Modified = mergeIpLists(oldRecord.getIpv4(), currentRecord.getIpv4());
            boolean ipv6Modified = mergeIpLists(oldRecord.getIpv6(), currentRecord.getIpv6());
            int family = HttpNameServiceBase.getIpFamily();
            // needProbe stays true only if a family in use shares IPs with the old record.
            if ((!ipv4Modified || family == 1) && (!ipv6Modified || family == 0)) {
                needProbe = false;
            }

            final long lastOptimizePeriod;
            if (oldRecord.getOptimizeHostTime() > 0) {
                lastOptimizePeriod = System.currentTimeMillis() - oldRecord.getOptimizeHostTime();
            } else {
                lastOptimizePeriod = 0;
            }
            // The early return needs needProbe, an earlier probe time and under OPTIMIZE_EXPIRE_MS
            // elapsed. Every other path, including needProbe false, reaches probeRecord.
            if (needProbe && lastOptimizePeriod > 0 && lastOptimizePeriod < OPTIMIZE_EXPIRE_MS) {
                log(hostname + " 上次优选没过期，不进行优选，距离上次探测时间：" + lastOptimizePeriod);
                // 周期内有过优选，本次不必重复优选，直接使用上一次的即可
                status = IPOptimize.STATUS_RECENTLY_OPTIMIZED;
                return;
            }
        }
        probeRecord(currentRecord);
    }
}
