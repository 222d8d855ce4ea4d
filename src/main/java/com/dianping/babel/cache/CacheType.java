package com.dianping.babel.cache;

/**
 * The babel cache's types, one for each mapi cache type: how long an entry may answer.
 */
public enum CacheType {
    DISABLED, NORMAL, HOURLY, DAILY, CRITICAL, SERVICE
}
