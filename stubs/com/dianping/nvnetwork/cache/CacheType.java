// Stand-in for the long-connection network SDK's cache types (one per mapi cache type).
package com.dianping.nvnetwork.cache;

public enum CacheType {
    DISABLED, NORMAL, HOURLY, DAILY, CRITICAL, SERVICE
}
