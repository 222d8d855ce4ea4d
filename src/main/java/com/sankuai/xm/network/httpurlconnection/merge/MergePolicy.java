/*
 * Contract for merging requests: a key, a step that merges one Request into another, and a window
 * length.
 */
package com.sankuai.xm.network.httpurlconnection.merge;

import com.sankuai.xm.network.Request;

/**
 * 请求合并策略接口
 */
public interface MergePolicy {
    String getKey();
    
    void merge(Request source, Request target);
    
    long getMergeWindow();
}
