/*
 * Client implementation with no behavior: exec and abort do nothing, so no handler is ever called,
 * and execSync always returns null.
 */
package com.dianping.babel.client;

import com.dianping.dataservice.Request;
import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.Response;

public class JSonClient implements Client {


    @Override
    public void exec(Request request, RequestHandler requestHandler) {

    }


    @Override
    public Response execSync(Request request) {
        return null;
    }


    @Override
    public void abort(Request request, RequestHandler requestHandler, boolean mayInterrupt) {

    }
}
