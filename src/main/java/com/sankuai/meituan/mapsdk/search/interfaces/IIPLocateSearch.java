/*
 * Declares a blocking IP locate that returns the result or throws MTMapException, and an async
 * form. The async form returns void, so it can answer only through the listener given to
 * setOnSearchListener.
 */
package com.sankuai.meituan.mapsdk.search.interfaces;

import com.sankuai.meituan.mapsdk.search.core.MTMapException;
import com.sankuai.meituan.mapsdk.search.locate.IPLocateQuery;
import com.sankuai.meituan.mapsdk.search.locate.IPLocateResult;
import com.sankuai.meituan.mapsdk.search.locate.IPLocateSearch;

/** Locating the device by its IP address. */
public interface IIPLocateSearch {
    IPLocateResult getIPLocate(IPLocateQuery query) throws MTMapException;

    void getIPLocateAsync(IPLocateQuery query);

    void setOnSearchListener(IPLocateSearch.OnSearchListener listener);
}
