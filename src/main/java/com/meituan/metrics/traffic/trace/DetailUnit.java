/*
 * Accumulates traffic totals for one detail entry. Foreground traffic is split by WiFi or mobile
 * network, and background mobile traffic is counted separately. Each add call raises count by one.
 */
package com.meituan.metrics.traffic.trace;

/**
 * 单个流量明细追踪
 */
public class DetailUnit {
    public long total; // 流量信息汇总
    public long upTotal; // 上行流量汇总
    public long downTotal; // 下行流量汇总

    public long wifiTotal; // wifi流量汇总
    public long mobileTotal; // 移动流量汇总

    public long bgMobileTotal; // 后台移动流量汇总
    public int count; // 统计个数

    public DetailUnit(long down, long up, boolean isWifi) {
        addTrafficByNetwork(down, up, isWifi);
    }

    /**
     * Updates bgMobileTotal, the up and down totals and count, but leaves total, wifiTotal and
     * mobileTotal unchanged.
     */
    public void addBgMobileTraffic(long down, long up) {
        this.bgMobileTotal += down + up;
        this.count++;
        this.upTotal += up;
        this.downTotal += down;
    }

    public void addTraffic(long down, long up, long wifi, long mobile) {
        this.total += down + up;
        this.upTotal += up; // 上行
        this.downTotal += down; // 下行
        this.wifiTotal += wifi; // wifi流量
        this.mobileTotal += mobile; // 移动流量
        this.count++;
    }

    /**
     * All of down+up goes to one network bucket. For example, (300, 100, true) adds 400 to total
     * and wifiTotal and 0 to mobileTotal.
     */
    public void addTrafficByNetwork(long down, long up, boolean isWifi) {
        if (isWifi) {
            addTraffic(down, up, down + up, 0);
        } else {
            addTraffic(down, up, 0, down + up);
        }
    }

    /**
     * If the traffic is WiFi or foreground, nothing is recorded, and the new unit stays at all
     * zeros with count 0.
     */
    public DetailUnit(long down, long up, boolean isWifi, boolean isBackground) {
        addBackgroundTraffic(down, up, isWifi, isBackground);

    }

    public void addBackgroundTraffic(long down, long up, boolean isWifi, boolean isBackground) {
        // Only mobile traffic that happens in the background is counted here.
        if (isWifi || !isBackground) {
            return;
        }

        addBgMobileTraffic(down, up);
    }

    @Override
    public String toString() {
        return "DetailUnit{" +
                "total=" + this.total +
                ", upTotal=" + this.upTotal +
                ", downTotal=" + this.downTotal +
                ", wifiTotal=" + this.wifiTotal +
                ", mobileTotal=" + this.mobileTotal +
                ", bgMobileTotal=" + this.bgMobileTotal +
                ", count=" + this.count +
                '}';
    }
}
