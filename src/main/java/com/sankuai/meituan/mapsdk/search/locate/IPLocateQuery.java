package com.sankuai.meituan.mapsdk.search.locate;

/** An IP to locate (the caller's own when none is given). */
public class IPLocateQuery {
    private String key;
    private String ip;

    public IPLocateQuery(String key, String ip) {
        this.key = key;
        this.ip = ip;
    }

    public String getKey() {
        return key;
    }
}
