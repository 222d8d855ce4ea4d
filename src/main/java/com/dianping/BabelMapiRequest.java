/*
 * Builds mapi requests by forwarding each constructor overload unchanged to BasicMApiRequest, and
 * adds a cache type kept in its own field. The static create factory makes a GET request with no
 * body and no headers and gives the superclass CacheType.DISABLED. It then stores the requested
 * cache type here, so getCacheType reports the caller's choice while the superclass constructor
 * only ever saw DISABLED. Requests built directly through a constructor have this field null until
 * setCacheType is called.
 */
package com.dianping;

import com.dianping.archive.DecodingFactory;
import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.CacheType;

import java.io.InputStream;
import java.util.List;

public class BabelMapiRequest<T> extends BasicMApiRequest {

    /**
     * Each overload passes its arguments straight to the matching superclass constructor, and none
     * of them sets the cacheType field below.
     */
    public BabelMapiRequest(String baseUrl, String method, final InputStream content,
                            final CacheType cacheType, final boolean gzip, final int priority, final List headers, final long stamp, DecodingFactory factory) {
        super(baseUrl, method, content, cacheType, gzip, priority, headers, stamp, factory);
    }

    public BabelMapiRequest(String baseUrl, String method, final InputStream content,
                            final CacheType cacheType, final boolean gzip, final List headers, final long stamp, DecodingFactory factory) {
        super(baseUrl, method, content, cacheType, gzip, headers, stamp, factory);
    }

    public BabelMapiRequest(String baseUrl, String method, final InputStream content,
                            final CacheType cacheType, final boolean gzip, final List headers, final long stamp) {
        super(baseUrl, method, content, cacheType, gzip, headers, stamp);
    }

    public BabelMapiRequest(String baseUrl, String method, final InputStream content,
                            final CacheType cacheType, final boolean gzip, final List headers) {
        super(baseUrl, method, content, cacheType, gzip, headers);
    }

    public BabelMapiRequest(String baseUrl, String method, final InputStream content,
                            final CacheType cacheType, final int priority, final List headers, final long stamp, DecodingFactory factory) {
        super(baseUrl, method, content, cacheType, priority, headers, stamp, factory);
    }

    public BabelMapiRequest(String baseUrl, String method, final InputStream content,
                            final CacheType cacheType, final int priority, final List headers, final long stamp) {
        super(baseUrl, method, content, cacheType, priority, headers, stamp);
    }

    public BabelMapiRequest(String baseUrl, String method, final InputStream content,
                            final CacheType cacheType, final int priority, final List headers) {
        super(baseUrl, method, content, cacheType, priority, headers);
    }

    /**
     * Separate from the cache type passed to the superclass constructor; the two can differ, as
     * create shows.
     */
    private CacheType cacheType;

    public CacheType getCacheType() {
        return cacheType;
    }

    public void setCacheType(CacheType cacheType) {
        this.cacheType = cacheType;
    }

    public static final String GET_METHOD = "GET";

    /**
     * Content is null, gzip is false, headers are null and the stamp is 0L, and the
     * decodingFactory is passed through as is. The cacheType argument only reaches setCacheType,
     * never the superclass.
     */
    public static BabelMapiRequest create(String url, CacheType cacheType, DecodingFactory decodingFactory) {
        BabelMapiRequest request = new BabelMapiRequest(url, GET_METHOD, null, CacheType.DISABLED, false, null, 0L, decodingFactory);
        request.setCacheType(cacheType);
        return request;
    }
}
