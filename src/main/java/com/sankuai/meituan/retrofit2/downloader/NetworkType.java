/*
 * Download network policy, each constant carrying an integer code; NetworkInfoProvider restricts
 * only WIFI_ONLY.
 */
package com.sankuai.meituan.retrofit2.downloader;

public enum NetworkType {
    // outer use
    GLOBAL_OFF(-1),
    ALL(0),
    WIFI_ONLY(1);

    // inner use
    int code;

    NetworkType(int code) {
        this.code = code;
    }
}
