package com.dianping.nvnetwork.shark.monitor.util;

import android.net.Uri;
import android.text.TextUtils;

import com.dianping.nvnetwork.shark.monitor.NetMonitorConfig;
import com.dianping.nvnetwork.shark.monitor.RawNetDataCell;

/**
 * Sorts a request's host into the monitor's categories by the configured host lists: black-listed
 * hosts into none, config hosts into long link 1, image hosts into short link 1, file hosts into
 * short link 2 and any other API host into long link 2.
 */
public class CategoryUtil {

    /**
     * Takes a host or a whole URL.
     */
    public static int getCategory(String hostOrUrl) {
        if (TextUtils.isEmpty(hostOrUrl)) {
            return RawNetDataCell.TYPE_UNKNOWN;
        }
        String host = hostOrUrl.contains("://") ? Uri.parse(hostOrUrl).getHost() : hostOrUrl;
        if (TextUtils.isEmpty(host)) {
            return RawNetDataCell.TYPE_UNKNOWN;
        }
        NetMonitorConfig config = NetMonitorConfig.getInstance();
        if (config.getApiHostBlackList().contains(host)) {
            return RawNetDataCell.TYPE_UNKNOWN;
        }
        if (config.getConfHostList().contains(host)) {
            return RawNetDataCell.TYPE_LONG_LINK_1;
        }
        if (config.getImgHostList().contains(host)) {
            return RawNetDataCell.TYPE_SHORT_LINK_1;
        }
        if (config.getFileHostList().contains(host)) {
            return RawNetDataCell.TYPE_SHORT_LINK_2;
        }
        return RawNetDataCell.TYPE_LONG_LINK_2;
    }
}
