/*
 * Adapter with empty onStart and onProgress, so subclasses need only implement onSuccess and
 * onFailure.
 */
package com.dianping.dataservice;

public abstract class FullRequestHandlerWrapper<T extends Request, R extends Response> implements RequestHandler<T, R>, FullRequestHandle<T, R> {
    @Override
    public void onStart(T request) {
    }

    @Override
    public void onProgress(T request, int done, int total) {
    }

}
