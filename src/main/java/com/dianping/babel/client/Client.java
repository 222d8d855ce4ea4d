/*
 * Contract for running a request asynchronously with the result sent to a handler, synchronously
 * with the response returned, or aborting it.
 */
package com.dianping.babel.client;

import com.dianping.dataservice.Request;
import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.Response;

public interface Client<T extends Request, R extends Response> {


    void exec(T request, RequestHandler<T, R> requestHandler);


    R execSync(T request);


    void abort(T request, RequestHandler<T, R> requestHandler, boolean mayInterrupt);


}
