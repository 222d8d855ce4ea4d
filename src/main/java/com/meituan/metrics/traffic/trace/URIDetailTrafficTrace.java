/*
 * Builds per-URI traffic details under the name "URIDetail" with the key field "uri". Only records
 * passed with fd 1000 are counted.
 */
package com.meituan.metrics.traffic.trace;

import android.text.TextUtils;

import com.meituan.android.common.metricx.utils.Logger;
import com.meituan.metrics.traffic.TrafficRecord;

import java.net.URI;

// 按 scheme://host/path 统计流量明细，无url时使用记录的key
public class URIDetailTrafficTrace extends DetailTrafficTrace {
    public URIDetailTrafficTrace() {
        super("URIDetail", "uri");
    }

    @Override
    public void onTrafficIntercepted(TrafficRecord trafficRecord, int fd) {
        if (!isEnabled()) {
            return;
        }

        if (fd == 1000) {
            if (!TextUtils.isEmpty(trafficRecord.getUrl())) {
                try {
                    URI uri = new URI(trafficRecord.getUrl());
                    super.addRecordByKey(uri.getScheme() + "://" + uri.getHost() + uri.getPath(), trafficRecord);
                } catch (Throwable e) {
                    // A URL that cannot be parsed is logged, and the record is not counted.
                    Logger.getLogger().error(getName(), e);
                }
            } else {
                String key = trafficRecord.getKey();
                // A record with neither a URL nor a key is ignored.
                if (!TextUtils.isEmpty(key)) {
                    super.addRecordByKey(key, trafficRecord);
                }
            }
        }
    }
}
