/*
 * Returns the result and error given at construction unchanged; either may be null, as in a failed
 * DefaultHttpService answer.
 */
package com.dianping.dataservice.impl;

import com.dianping.dataservice.Response;

public class BasicResponse implements Response {

	private final Object result;
	private final Object error;

	public BasicResponse(Object result, Object error) {
		this.result = result;
		this.error = error;
	}

	@Override
	public Object result() {
		return result;
	}

	@Override
	public Object error() {
		return error;
	}
}
