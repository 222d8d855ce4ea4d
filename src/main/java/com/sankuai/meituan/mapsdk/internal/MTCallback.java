/*
 * Adapts the network layer's success and failure callbacks into a single onResult(result, code)
 * call that subclasses implement. An HTTP 200 passes the decoded result with code 1000. Every
 * other outcome delivers a null result with an error code, after first logging it through
 * ReportManager with the API and query given at construction.
 */
package com.sankuai.meituan.mapsdk.internal;

import com.sankuai.meituan.mapfoundation.starship.IStarShip;
import com.sankuai.meituan.mapsdk.search.core.MTMapException;

import java.io.IOException;
import java.util.Map;

abstract class MTCallback<R> implements IStarShip.Response<R> {
    private final String api;
    private final Object query;

    MTCallback(String api, Object query) {
        this.api = api;
        this.query = query;
    }

    @Override
    public void onSuccess(int code, Map<String, Object> headers, R result) {
        if (code != GlobalConfig.statusOk) {
            MTMapException mapException = new MTMapException(code);
            ReportManager.logSearchError( api, query, mapException);
            onResult(null, mapException.getCode());
            return;
        }
        onResult(result, GlobalConfig.mapStatusCode(code));
    }

    @Override
    public void onFailure(Exception e) {
        MTMapException mapException;
        Throwable throwable = e.getCause();
        // Only the cause is inspected, so an IOException passed in directly rather than as a cause
        // lands in the 1890 branch. A business status such as 404 becomes 1404 via mapStatusCode.
        if (throwable instanceof BusinessException) {
            BusinessException bizException = (BusinessException) throwable;
            int code = GlobalConfig.mapStatusCode(bizException.getCode());
            mapException = new MTMapException(code, "", bizException.getDetail());
        } else if (throwable instanceof IOException) {
            mapException = new MTMapException(1810, "", e.toString());
        } else {
            mapException = new MTMapException(1890, "", e.toString());
        }
        ReportManager.logSearchError( api, query, mapException);
        onResult(null, mapException.getCode());
    }

    protected abstract void onResult(R r, int code);
}
