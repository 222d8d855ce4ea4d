package com.dianping.dataservice;

/**
 * Adds start and progress callbacks; BlobCacheService.exec calls onStart before queueing the
 * lookup.
 */
public interface FullRequestHandle<T extends Request, R extends Response> extends RequestHandler<T, R> {
    /**
     * called before the request is executed, in the caller thread, so it should not do time-consuming job.
     *
     * @param request
     */
    void onStart(T request);

    /**
     * reports the progress of the request.
     *
     * @param request
     * @param done
     * @param total
     */
    void onProgress(T request, int done, int total);
}
