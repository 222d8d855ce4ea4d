// Stand-in for the CDN fail-over SDK's monitor type: told how each fail-over attempt ended.
package com.meituan.phoenix.monitor;

public interface IPhoenixMonitor {
    void onFailover(String url, int srcCode, String backupHost, boolean success, int code);
}
