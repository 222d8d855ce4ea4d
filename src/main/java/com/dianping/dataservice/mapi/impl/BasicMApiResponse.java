package com.dianping.dataservice.mapi.impl;

import com.dianping.apache.http.NameValuePair;
import com.dianping.dataservice.http.impl.BasicHttpResponse;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.model.SimpleMsg;

import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * A mapi answer: status, decoded result, headers, the raw bytes and the error; a cached answer
 * carries isCache and the time it was read.
 */
public class BasicMApiResponse extends BasicHttpResponse implements MApiResponse {

	/** The answer's body could not be decrypted or decoded. */
	public static final SimpleMsg ERROR_MALFORMED = new SimpleMsg("error", "malformed content", 0);
	/** The server answered with a status that carries no mapi body. */
	public static final SimpleMsg ERROR_SERVER = new SimpleMsg("error", "server error", 0);

	private final byte[] rawData;
	private final boolean isCache;
	private final long time;

	public BasicMApiResponse(int statusCode, Object result, List<NameValuePair> headers, byte[] rawData, Object error) {
		this(statusCode, result, headers, rawData, error, false, 0);
	}

	public BasicMApiResponse(int statusCode, Object result, List<NameValuePair> headers, byte[] rawData, Object error,
			boolean isCache, long time) {
		super(statusCode, result, headers, error);
		this.rawData = rawData;
		this.isCache = isCache;
		this.time = time;
	}

	@Override
	public byte[] getContent() {
		return rawData;
	}

	@Override
	public SimpleMsg message() {
		Object error = error();
		if (error instanceof SimpleMsg) {
			return (SimpleMsg) error;
		}
		String content = rawData != null ? new String(rawData, StandardCharsets.UTF_8)
				: error != null ? String.valueOf(error) : "";
		return new SimpleMsg("", content, statusCode());
	}

	/**
	 * A 2xx answer, or one read from the cache.
	 */
	@Override
	public boolean isSuccess() {
		return isCache || statusCode() / 100 == 2;
	}

	public boolean isCache() {
		return isCache;
	}

	@Override
	public long getServerTime() {
		return time;
	}

	@Override
	public String toString() {
		return statusCode() + " " + (error() != null ? error() : result());
	}
}
