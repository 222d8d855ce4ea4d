package com.dianping.dataservice.mapi;

import com.dianping.dataservice.http.HttpRequest;

import java.io.InputStream;

/**
 * An HTTP request in the mapi protocol: its body is encrypted on the way out and its answer is an
 * archive (see MapiProtocol).
 */
public interface MApiRequest extends HttpRequest {

	CacheType getCacheType();

	boolean isGzip();

	/**
	 * The request body, the same stream as input().
	 */
	InputStream body();

	/**
	 * Whether a verification the server asks for (452) may be shown for this request.
	 */
	boolean isFromCache();
}
