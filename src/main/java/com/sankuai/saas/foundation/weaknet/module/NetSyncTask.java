/*
 * One cached request, with its path, method, headers and params, its sync metadata, its retry
 * count and its completion flag.
 */
package com.sankuai.saas.foundation.weaknet.module;

import androidx.annotation.Keep;

import java.util.Map;

@Keep
public class NetSyncTask {

    public String path;

    public String method;

    public Map<String, String> header;

    public Map<String, Object> params;

    public long operateTime;

    public Sync sync;

    // 每次同步请求前加一
    public int retied = -1;

    public boolean finished = false;
}
