package com.dianping.dataservice.mapi;

import com.dianping.apache.http.NameValuePair;
import com.dianping.archive.DecodingFactory;
import com.dianping.nvnetwork.Request;

import java.io.InputStream;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;

/**
 * The mapi request the app builds: url, method, body, cache type, gzip flag, priority, headers,
 * stamp (the timeout in ms, 0 for the service's default by network type) and the factory of the
 * model the answer decodes to.
 */
public class BasicMApiRequest extends BaseMApiRequest {

	/**
	 * Signs or otherwise rewrites the outgoing request in place of the default signing.
	 */
	public interface ProcessRequestHandler {
		Request process(Request request);
	}

	public static final int DEFAULT_MAX_RETRIES = 100;

	private final int priority;
	private final DecodingFactory decodingFactory;
	/** The server's name for this request, used as its monitoring command. */
	public String serverName;
	private int maxRetries = DEFAULT_MAX_RETRIES;
	private boolean cacheEnabled = true;
	private boolean signDisabled;
	private HostnameVerifier hostnameVerifier;
	private SSLSocketFactory sslSocketFactory;
	private ProcessRequestHandler signHandler;

	public BasicMApiRequest(String url, String method, InputStream content, CacheType cacheType, boolean gzip,
			int priority, List headers, long stamp, DecodingFactory factory) {
		super(url, method, content, cacheType, gzip, (List<NameValuePair>) headers, stamp);
		this.priority = priority;
		this.decodingFactory = factory;
	}

	public BasicMApiRequest(String url, String method, InputStream content, CacheType cacheType, boolean gzip,
			List headers, long stamp, DecodingFactory factory) {
		this(url, method, content, cacheType, gzip, 0, headers, stamp, factory);
	}

	public BasicMApiRequest(String url, String method, InputStream content, CacheType cacheType, boolean gzip,
			List headers, long stamp) {
		this(url, method, content, cacheType, gzip, 0, headers, stamp, null);
	}

	public BasicMApiRequest(String url, String method, InputStream content, CacheType cacheType, boolean gzip,
			List headers) {
		this(url, method, content, cacheType, gzip, 0, headers, 0, null);
	}

	public BasicMApiRequest(String url, String method, InputStream content, CacheType cacheType, int priority,
			List headers, long stamp, DecodingFactory factory) {
		this(url, method, content, cacheType, false, priority, headers, stamp, factory);
	}

	public BasicMApiRequest(String url, String method, InputStream content, CacheType cacheType, int priority,
			List headers, long stamp) {
		this(url, method, content, cacheType, false, priority, headers, stamp, null);
	}

	public BasicMApiRequest(String url, String method, InputStream content, CacheType cacheType, int priority,
			List headers) {
		this(url, method, content, cacheType, false, priority, headers, 0, null);
	}

	public int getMaxRetries() {
		return maxRetries;
	}

	public boolean isCacheEnabled() {
		return cacheEnabled;
	}

	public boolean isSignDisabled() {
		return signDisabled;
	}

	public HostnameVerifier getHostnameVerifier() {
		return hostnameVerifier;
	}

	public SSLSocketFactory getSslSocketFactory() {
		return sslSocketFactory;
	}

	public ProcessRequestHandler getSignHandler() {
		return signHandler;
	}
}
