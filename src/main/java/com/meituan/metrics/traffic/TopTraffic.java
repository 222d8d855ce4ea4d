/*
 * Accumulates network traffic for one host: total and Wi-Fi bytes, request count, and per-page and
 * per-process byte totals. The constructor records the first request, and later requests go
 * through addTraffic, addPageTraffic and addProcessTraffic, each called separately. The pages map
 * also holds a distinct-page counter under the "pageCount" key. The SerializedName annotations fix
 * the JSON names Gson uses, and compareTo orders instances by descending total.
 */
package com.meituan.metrics.traffic;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

/**
 * compareTo casts to TopTraffic, so comparing against any other type throws ClassCastException.
 */
public class TopTraffic implements Comparable {
    private static String PAGE_COUNT_KEY = "pageCount";

    @SerializedName("url")
    private String url;       //host
    @SerializedName("total")
    private long total;       //流量总和
    @SerializedName("wifi")
    private long wifi;        //流量总和（wifi环境下）
    @SerializedName("count")
    private int count;        //对该host进行请求的次数
    @SerializedName("pages")
    private HashMap<String, Long> pages = new HashMap<>();   //在哪些页面请求该host，以及对应的流量
    @SerializedName("process")
    private HashMap<String, Long> process = new HashMap<>();   //在哪些进程内，请求该host的流量

    @Override
    public int compareTo(Object o) {
        return compareByTotal((TopTraffic)o);
    }

    /**
     * The first request seeds every counter, e.g. ("h", 500, "home", "main", true) gives total
     * 500, wifi 500, count 1, pages {home:500, pageCount:1}, process {main:500}; an empty page
     * sets pageCount to 0 instead.
     */
    TopTraffic(String url, long bytes, String page, String processName, boolean flag_wifi) {
        this.url = url;
        this.total = bytes;
        if (flag_wifi) {
            this.wifi = bytes;
        }
        if (!TextUtils.isEmpty(page)) {
            this.pages.put(page, bytes);
            this.pages.put(PAGE_COUNT_KEY, 1L);
        } else {
            this.pages.put(PAGE_COUNT_KEY, 0L);
        }
        process.put(processName, bytes);
        this.count = 1;
    }

    // Descending order by total traffic
    public int compareByTotal(TopTraffic other) {
        if (other.total > this.total) {
            return 1;
        }
        if(other.total < this.total) {
            return -1;
        }
        return 0;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Only host-level totals change here; per-page and per-process maps need their own calls.
     */
    public void addTraffic(long bytes, boolean flag_wifi) {
        this.total += bytes;
        if (flag_wifi) {
            this.wifi += bytes;
        }
        this.count++;
    }

    public void addPageTraffic(String page, long bytes) {
        if (TextUtils.isEmpty(page)) {
            return;
        }

        // A page already seen gets its bytes added, while a new page bumps the distinct-page
        // counter, e.g. {home:500, pageCount:1} plus ("cart", 200) becomes {home:500, cart:200,
        // pageCount:2}.
        if (this.pages.containsKey(page)) {
            bytes += this.pages.get(page);
        } else {
            long pageCount = this.pages.get("pageCount");
            pageCount += 1;
            this.pages.put(PAGE_COUNT_KEY, pageCount);
        }

        this.pages.put(page, bytes);
    }

    public void addProcessTraffic(String processName, long bytes) {
        if (this.process.containsKey(processName)) {
            bytes += this.process.get(processName);
        }
        this.process.put(processName, bytes);
    }

    public String getUrl() {
        return url;
    }

    public long getTotal(){
        return total;
    }
}
