package com.dianping.dataservice.mapi;

import com.dianping.apache.http.NameValuePair;
import com.dianping.dataservice.http.BasicHttpRequest;

import java.io.InputStream;
import java.util.List;

/**
 * A mapi request with its cache type, gzip flag and an optional tag. The caches key an entry by
 * the tag when it is set, else by the url.
 */
public abstract class BaseMApiRequest extends BasicHttpRequest implements MApiRequest {

	private final CacheType cacheType;
	private final boolean gzip;
	private String tag;

	public BaseMApiRequest(String url, String method, InputStream input, CacheType cacheType, boolean gzip,
			List<NameValuePair> headers, long timeout) {
		super(url, method, input, headers, timeout, null, false);
		this.cacheType = cacheType;
		this.gzip = gzip;
	}

	@Override
	public CacheType getCacheType() {
		return cacheType;
	}

	@Override
	public boolean isGzip() {
		return gzip;
	}

	@Override
	public InputStream body() {
		return input();
	}

	/**
	 * Every request of this app may show the verification page.
	 */
	@Override
	public boolean isFromCache() {
		return true;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}
}
