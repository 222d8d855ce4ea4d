// Stand-in for the long-connection network SDK's Rx HTTP service type: a channel that runs a request to its response.
package com.dianping.nvnetwork.http;

import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.Response;

import rx.Observable;

public interface RxHttpService {
    Observable<Response> exec(Request request);
}
