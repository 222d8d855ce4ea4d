/*
 * Looks up a location from an IP through a single endpoint, either blocking or through a listener.
 * The blocking call decodes into IPLocateResult and turns any failure into a logged, rethrown
 * MTMapException. The async call is sent only while a listener is registered, and its result goes
 * to whichever listener is set when the response arrives.
 */
package com.sankuai.meituan.mapsdk.internal;

import android.content.Context;

import androidx.annotation.NonNull;

import com.sankuai.meituan.mapsdk.search.core.MTMapException;
import com.sankuai.meituan.mapsdk.search.interfaces.IIPLocateSearch;
import com.sankuai.meituan.mapsdk.search.locate.IPLocateQuery;
import com.sankuai.meituan.mapsdk.search.locate.IPLocateResult;
import com.sankuai.meituan.mapsdk.search.locate.IPLocateSearch;

@SuppressWarnings("WeakerAccess")
public final class IPLocateSearchImpl extends AbstractSearch implements IIPLocateSearch {
    /**
     * Built once at construction from the base URL, so later host changes do not reach this
     * instance.
     */
    private final String url = GlobalConfig.getBaseUrl() + "/v1/iplocate";
    private IPLocateSearch.OnSearchListener searchListener;

    public IPLocateSearchImpl(@NonNull Context context) {
        super(context);
    }

    @Override
    public IPLocateResult getIPLocate(@NonNull IPLocateQuery query) throws MTMapException {
        try {
            return starShip.get(url, buildDefaultParams(query.getKey()), toParamMap(query, false), IPLocateResult.class);
        } catch (Exception e) {
            e.printStackTrace();
            MTMapException mapException = toMapException(e);
            ReportManager.logSearchError(ReportManager.extractApiPath(url), query, mapException);
            throw mapException;
        }
    }

    @Override
    public void getIPLocateAsync(@NonNull final IPLocateQuery query) {
        // With no listener set the call returns without sending anything, so the listener has to
        // be set first.
        if (searchListener != null) {
            starShip.getAsync(url, buildDefaultParams(query.getKey()), toParamMap(query, false),
                    new MTCallback<IPLocateResult>(url, query) {
                        @Override
                        protected void onResult(IPLocateResult result, int code) {
                            // Copied to a local so the null check and the call use the same
                            // listener even if the field changes in between.
                            IPLocateSearch.OnSearchListener listener = searchListener;
                            if (listener != null) {
                                listener.onIPLocateSearched(query, result, code);
                            }
                        }
                    });
        }
    }

    @Override
    public void setOnSearchListener(IPLocateSearch.OnSearchListener listener) {
        this.searchListener = listener;
    }
}
