package com.squareup.picasso;

/**
 * Told how a request ended. Returning true means the listener has handled the result and the
 * target is not updated.
 */
public interface RequestListener<T, R> {
    boolean onException(Exception e, T model, boolean isFirstResource);

    boolean onResourceReady(R resource, T model, boolean isFromMemoryCache, boolean isFirstResource);
}
