/*
 * Response rebuilt from a cache row. It carries the stored bytes and the row's timestamp, and
 * keeps headers as a JSON string that headers() turns into name-value pairs on first use and
 * reuses afterwards.
 */
package com.dianping.dataservice.cache.impl;

import com.dianping.apache.http.NameValuePair;
import com.dianping.apache.http.message.BasicNameValuePair;
import com.dianping.dataservice.http.HttpResponse;
import com.dianping.dataservice.impl.BasicResponse;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BasicCacheResponse extends BasicResponse implements HttpResponse {

	private long timestamp;
	private String headersJson;
	/**
	 * Stays null until headers() parses; with null headersJson it stays null, so each call parses
	 * again and returns null.
	 */
	private List<NameValuePair> headersCache = null;
	
	public BasicCacheResponse(long timestamp,byte[] value, String headersJson, Object error) {
		super(value,error);
		this.timestamp = timestamp;
		this.headersJson = headersJson;
	}
	
	/**
	 * Each top-level JSON key becomes a header name, with its value read as a string; malformed
	 * JSON is rethrown as an unchecked exception.
	 */
	private List<NameValuePair> parseHeaders(String headersJson) {
		if (headersJson == null) {
			return null;
		}
		List<NameValuePair> headers = new ArrayList<NameValuePair>();
		try {
			JSONObject jsheaders = new JSONObject(headersJson);
			Iterator<String> iterator = jsheaders.keys();
			while (iterator.hasNext()) {
				String key = iterator.next();
				BasicNameValuePair pair = new BasicNameValuePair(key,
						jsheaders.getString(key));
				headers.add(pair);
			}
		} catch (JSONException e) {
			//should not arrive here;
			throw new RuntimeException(e);
		}
		
		return headers;
	}

	@Override
	public int statusCode() {
		// Cached responses carry no HTTP status, so this is 0.
		return 0;
	}

	@Override
	public List<NameValuePair> headers() {
		if (headersCache == null) {
			headersCache = parseHeaders(headersJson);
		}
		return headersCache;
	}
	
	public byte[] getBytes() {
		// Assumes the result is a byte array; any other non-null result throws ClassCastException.
		return (byte[]) this.result();
	}
	
	public String getHeadersJson() {
		return headersJson;
	}

	public long getTimestamp() {
		return timestamp;
	}
}
