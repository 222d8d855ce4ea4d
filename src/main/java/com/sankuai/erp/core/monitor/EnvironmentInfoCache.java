/*
 * Collects network-state samples per puid in a 1024-entry LruCache. Every access is synchronized
 * on the cache object itself. addNetworkState appends to the puid's list, and takeNetworkStates
 * returns a copy and removes the entry, so each sample is handed out at most once.
 */
package com.sankuai.erp.core.monitor;

import com.sankuai.erp.core.bean.LruCache;
import com.sankuai.erp.peripheral.monitor.bean.NetworkState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 记录设备Environment信息
 */
public class EnvironmentInfoCache {

    private static final LruCache<String, List<NetworkState>> networkStateCache = new LruCache<>(1024);

    /**
     * 取出网络状态，并从缓存中移除
     */
    static List<NetworkState> takeNetworkStates(String puid) {
        synchronized (networkStateCache) {
            List<NetworkState> networkStates = networkStateCache.get(puid);
            // An unknown puid yields a shared immutable empty list, so callers must not add to the
            // result.
            if (networkStates == null) {
                return Collections.emptyList();
            }
            // The copy is taken before the entry is removed, and the caller then owns an
            // independent mutable list.
            List<NetworkState> takeStates = new ArrayList<NetworkState>(networkStates);
            networkStateCache.remove(puid);
            return takeStates;
        }
    }

    /**
     * 添加网络状态
     */
    static void addNetworkState(String puid, NetworkState networkState) {
        synchronized (networkStateCache) {
            // Null samples are dropped inside the lock and never create an entry.
            if (networkState == null) {
                return;
            }
            List<NetworkState> networkStates = networkStateCache.get(puid);
            if (networkStates == null) {
                networkStates = new ArrayList<>();
            }
            networkStates.add(networkState);
            // The put is needed for the first sample of a puid, whose freshly created list is not
            // yet in the cache.
            networkStateCache.put(puid, networkStates);
        }
    }
}
