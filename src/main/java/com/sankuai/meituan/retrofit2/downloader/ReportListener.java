/*
 * Receives one download report: a source tag, the download time in milliseconds, and the metrics
 * map.
 */
package com.sankuai.meituan.retrofit2.downloader;

import java.util.Map;

public interface ReportListener {
    void onReport(String s, long n, Map<String, Object> map);
}
