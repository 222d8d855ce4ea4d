/*
 * One timestamped raw measurement, stamped with the current network type when created. The URL
 * constructor also classifies the URL's host into one of the category constants below.
 * RawNetDataCache uses those categories to split cells into sub-lists.
 */
package com.dianping.nvnetwork.shark.monitor;

import com.dianping.nvnetwork.shark.monitor.util.CategoryUtil;
import com.dianping.nvnetwork.shark.monitor.util.NetMonitorUtil;

import java.net.URL;

public class RawNetDataCell {

    public static final int TYPE_UNKNOWN      = -1;

    public static final int TYPE_LONG_LINK_1  = 1;

    public static final int TYPE_SHORT_LINK_1 = 2;

    public static final int TYPE_SHORT_LINK_2 = 3;

    public static final int TYPE_LONG_LINK_2  = 4;

    /**
     * Stays TYPE_UNKNOWN when built without a URL or when the URL cannot be parsed.
     */
    private int             type              = TYPE_UNKNOWN;

    private long            timestamp;

    private double          value;

    private int             networkType;      // 网络类型

    public RawNetDataCell(double v) {
        this.value = v;
        this.timestamp = NetMonitorUtil.currentTimeMillis();
        this.networkType = NetMonitorUtil.getNetworkType();
    }

    public RawNetDataCell(String url, double v) {
        this(v);
        // An unparseable URL such as an empty string throws MalformedURLException. It is caught
        // here together with anything CategoryUtil throws.
        try {
            URL url1 = new URL(url);
            String host = url1.getHost();
            this.type = CategoryUtil.getCategory(host);
        } catch (Exception e) {
            // URL 无法解析时保持未知类型
        }
    }

    public int getNetworkType() {
        return networkType;
    }

    public int getType() {
        return type;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public double getValue() {
        return value;
    }


    /**
     * Cells stored in RawNetDataCache must keep newest-first timestamp order, because averaging
     * stops at the first cell that is too old.
     */
    public void setTimestamp(long timeStamp) {
        this.timestamp = timeStamp;
    }

    public void setValue(double value) {
        this.value = value;
    }
}
