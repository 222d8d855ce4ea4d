package com.dianping.dataservice;

/**
 * Runs requests: exec reports through the handler, execSync returns the response, abort cancels
 * the delivery to the handler that started the request.
 */
public interface DataService<T extends Request, R extends Response> {

	void exec(T request, RequestHandler<T, R> handler);

	R execSync(T request);

	void abort(T request, RequestHandler<T, R> handler, boolean mayInterruptIfRunning);
}
