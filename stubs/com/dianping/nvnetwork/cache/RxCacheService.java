// Stand-in for the long-connection network SDK's response cache: this engine caches nothing, so it holds no entries.
package com.dianping.nvnetwork.cache;

public class RxCacheService {
}
