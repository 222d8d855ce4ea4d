/*
 * Loads data by running its Request with a fixed origin and picks the executor from that origin.
 * LOCAL and NET each map to one executor, and for any other origin the request's m() decides.
 */
package com.sankuai.android.spawn.task;

import android.content.Context;

import android.support.v4.content.ConcurrentTask;

import com.sankuai.model.Request;

import java.io.IOException;
import java.util.concurrent.Executor;

public class RequestLoader<D> extends AbstractModelLoader<D> {

	private final Request<D> request;
	protected final Request.Origin origin;

	/**
	 * The string argument is dropped; this behaves like the three-argument constructor.
	 */
	@Deprecated
	public RequestLoader(Context ctx, Request<D> request, Request.Origin origin, String ignored) {
		this(ctx, request, origin);
	}

	public RequestLoader(Context ctx, Request<D> request, Request.Origin origin) {
		super(ctx);
		this.request = request;
		this.origin = origin;
	}

	@Override
	protected Executor r() {
		switch (origin) {
			case LOCAL:
				return ConcurrentTask.b;
			case NET:
				return ConcurrentTask.a;
			default:
				return getRequest().m() ? ConcurrentTask.b
						: ConcurrentTask.a;
		}
	}

	@Override
	protected D loadData() throws IOException {
		return getRequest().d(origin);
	}

	public Request<D> getRequest() {
		return request;
	}

}
