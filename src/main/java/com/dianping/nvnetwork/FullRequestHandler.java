/*
 * A RequestHandler that is also told of partial progress and of completion.
 */
package com.dianping.nvnetwork;

public interface FullRequestHandler extends RequestHandler {
    void onPartialResult(Request request, int received, int total);

    void onComplete(Request request);
}
