package com.dianping.imagemanager.utils.downloadphoto.httpservice;

/**
 * Hears how an enqueued request ended.
 */
public interface RequestHandler<T extends Request, R extends Response> {
    void onRequestFinish(T request, R response);

    void onRequestFailed(T request, R response);
}
