/*
 * Runs the shared ProcessRequestHandler given to configureBuilder on every request before protocol
 * handling, and passes responses through untouched.
 */
package com.dianping.dataservice.mapi.interceptors;

import androidx.annotation.NonNull;

import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.Response;

/** 请求前处理. */
class MapiRequestPreProcessInterceptor extends BaseMapiInterceptor {

    private final BasicMApiRequest.ProcessRequestHandler handler;

    public MapiRequestPreProcessInterceptor(BasicMApiRequest.ProcessRequestHandler handler) {
        super("Mapi Pre Process");
        this.handler = handler;
    }

    @NonNull
    @Override
    Request processRequest(Request request) {
        // A null result is replaced by the original request in the base class; an exception
        // propagates out of intercept.
        return handler.process(request);
    }

    @NonNull
    @Override
    Response processResponse(Response response) {
        return response;
    }
}
