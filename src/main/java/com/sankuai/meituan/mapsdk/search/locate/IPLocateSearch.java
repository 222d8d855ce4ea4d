package com.sankuai.meituan.mapsdk.search.locate;

/** The listener an IP locate search answers through. */
public final class IPLocateSearch {

    private IPLocateSearch() {
    }

    /** A failed search gives a null result and its code. */
    public interface OnSearchListener {
        void onIPLocateSearched(IPLocateQuery query, IPLocateResult result, int code);
    }
}
