/*
 * Base request holding a fixed URL, which both url() and toString() return.
 */
package com.dianping.dataservice;

public abstract class BasicRequest implements Request {
	
	private String url;
	
	public BasicRequest(String url) {
		this.url = url;
	}
	
	public String toString() {
		return url;
	}

	@Override
	public String url() {
		return url;
	}

}
