package com.sankuai.meituan.mapsdk.search.locate;

/** The server's answer to an IP locate. */
public class IPLocateResult {
    private IPLocate result;

    public IPLocate getResult() {
        return result;
    }
}
