/*
 * Extends DetailUnit with a per-URL map of the sum of down and up bytes, so webview traffic can be
 * broken down by resource URL as well as by network totals.
 */
package com.meituan.metrics.traffic.trace;

import androidx.annotation.NonNull;

import java.util.HashMap;

public class MTWebviewDetailUnit extends DetailUnit{

    /**
     * The value for each URL is the sum of down+up from all calls made with that URL.
     */
    HashMap<String, Long> sizeByUrl;


    public MTWebviewDetailUnit(long down, long up, boolean isWifi, @NonNull String url) {
        super(down, up, isWifi);
        sizeByUrl = new HashMap<>();
        sizeByUrl.put(url, down + up);
    }

    /**
     * The URL entry is recorded even when the parent constructor skips the traffic because it is
     * WiFi or foreground.
     */
    public MTWebviewDetailUnit(long down, long up, boolean isWifi, @NonNull String url, boolean isBackground) {
        super(down, up, isWifi, isBackground);
        sizeByUrl = new HashMap<>();
        sizeByUrl.put(url, down + up);
    }

    public void addUrlTraffic(long down, long up, boolean isWifi, @NonNull String url) {
        addTrafficByNetwork(down, up, isWifi);

        // Accumulates per URL. For example, 100 then 250 bytes for the same URL stores 350.
        if(sizeByUrl.containsKey(url)) {
            long temp = sizeByUrl.get(url);
            sizeByUrl.put(url, temp+down+up);
        } else {
            sizeByUrl.put(url, down+up);
        }
    }

    public void addBackgroundUrlTraffic(long down, long up, boolean isWifi, @NonNull String url, Boolean isBackground) {
        // The URL map grows whether or not the traffic counts as background mobile, so map totals
        // can exceed bgMobileTotal.
        addBackgroundTraffic(down, up, isWifi, isBackground);

        if(sizeByUrl.containsKey(url)) {
            long temp = sizeByUrl.get(url);
            sizeByUrl.put(url, temp+down+up);
        } else {
            sizeByUrl.put(url, down+up);
        }
    }
}
