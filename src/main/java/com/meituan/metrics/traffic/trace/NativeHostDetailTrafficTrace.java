/*
 * Books each accepted record under its url's host, reported with the key name "host".
 */
package com.meituan.metrics.traffic.trace;

import android.net.Uri;
import android.text.TextUtils;

import com.meituan.metrics.traffic.TrafficRecord;

/**
 * The day's traffic of this process's requests per host.
 */
public class NativeHostDetailTrafficTrace extends DetailTrafficTrace {
    public NativeHostDetailTrafficTrace() {
        super("nativeHostDetail", "host");
    }

    @Override
    public void onTrafficIntercepted(TrafficRecord trafficRecord, int fd) {
        // Only records with the value 1000 and a url are booked.
        if (!isEnabled() || fd != 1000 || TextUtils.isEmpty(trafficRecord.getUrl())) {
            return;
        }
        // A url with no host yields no key, and its record is dropped.
        String host = Uri.parse(trafficRecord.getUrl()).getHost();
        if (!TextUtils.isEmpty(host)) {
            addRecordByKey(host, trafficRecord);
        }
    }
}
