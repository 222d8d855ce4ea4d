package com.dianping.dataservice.mapi;

/**
 * How a mapi request uses the cache. DISABLED: network only. NORMAL (5 minutes), HOURLY and DAILY
 * (until the day's start): a fresh entry answers, a stale one stands in when the network fails.
 * CRITICAL: network first, the cache only after it failed. SERVICE: the server's own cache policy
 * (expiry and revalidation by etag).
 */
public enum CacheType {
	DISABLED, NORMAL, HOURLY, DAILY, CRITICAL, SERVICE
}
