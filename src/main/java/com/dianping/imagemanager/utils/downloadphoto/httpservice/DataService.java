/*
 * Contract for services that run a request of type T and produce a response of type R, either
 * directly through execute or later through a RequestHandler passed to enqueue.
 */
package com.dianping.imagemanager.utils.downloadphoto.httpservice;

public interface DataService<T extends Request, R extends Response> {

    R execute(T request);

    void enqueue(T request, RequestHandler<T, R> handler);

    void enqueueWithFlag(T request, RequestHandler<T, R> handler, boolean flag);
}
