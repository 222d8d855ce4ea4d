// Stand-in for the long-connection network SDK's request callback: the answer or the failure of a request.
package com.dianping.nvnetwork;

public interface RequestHandler {

    void onSuccess(Request request, Response response);

    void onFailure(Request request, Response response);
}
