/*
 * Adds byte progress reports, bytes read out of content length, to a completion callback.
 */
package com.meituan.android.mss;

public interface MssProgressCompletedCallback<T, U> extends MssCompletedCallback<T, U> {

    void onProgress(long bytesRead, long contentLength);
}
