package com.sankuai.xm.monitor.cat;

/**
 * One network call as the CAT monitor records it: url, result code, sizes, time taken (ms),
 * extra text and the tunnel it went through.
 */
public class CATInfo {
    public String url;
    public int code;
    public int requestSize;
    public int responseSize;
    public long time;
    public String extra;
    public int tunnel;
}
