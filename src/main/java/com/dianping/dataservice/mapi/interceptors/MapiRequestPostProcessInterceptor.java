/*
 * Signs a request late in the chain by running the sign handler that the originating
 * BasicMApiRequest carries as the request tag. This happens only when the risk component is
 * unavailable; otherwise the request passes through unchanged. Responses are never altered. A
 * missing tag, missing handler, failing handler or null handler result all leave the request
 * exactly as received, so this step never stops a request from proceeding.
 */
package com.dianping.dataservice.mapi.interceptors;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.utils.MapiConfig;
import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.Response;

/** 包含签名及风控在内的请求后处理。要注意控制逻辑的<b>顺序调用</b>。 */
class MapiRequestPostProcessInterceptor extends BaseMapiInterceptor {

    @NonNull
    private Request applyProcessHandler(@NonNull Request request, @Nullable BasicMApiRequest.ProcessRequestHandler handler) {
        // An exception from the handler is printed and treated like a null result, falling back to
        // the input request.
        if (null != handler) {
            Request finalRequest = null;
            try {
                finalRequest = handler.process(request);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            if (null != finalRequest) {
                return finalRequest;
            } else {
                return request;
            }
        } else {
            return request;
        }
    }

    @Nullable
    private BasicMApiRequest.ProcessRequestHandler getProcessHandler(@NonNull Request request) {
        // Only requests whose tag is a BasicMApiRequest have a sign handler; any other tag,
        // including none, yields null.
        Object tag = request.tag();
        if (tag instanceof BasicMApiRequest) {
            BasicMApiRequest apiRequest = (BasicMApiRequest) tag;
            return apiRequest.getSignHandler();
        } else {
            return null;
        }
    }

    @NonNull
    @Override
    Request processRequest(Request request) {
        if (MapiConfig.getInstance().isRiskComponentAvailable()) {
            // Risk Component is available, invoking risk processing will do this.
            return request;
        } else {
            // disabled risk, just invoking provided process handler.
            BasicMApiRequest.ProcessRequestHandler processRequestHandler = getProcessHandler(request);
            return applyProcessHandler(request, processRequestHandler);
        }
    }

    public MapiRequestPostProcessInterceptor() {
        // The tag prefixes the base class's trace and warning logs.
        super("Mapi Force Sign");
    }

    @NonNull
    @Override
    Response processResponse(Response response) {
        return response;
    }
}
