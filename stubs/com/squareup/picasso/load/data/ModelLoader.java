// Stand-in for the image library's model loader interface: turns a model into a data fetcher.
package com.squareup.picasso.load.data;

/**
 * Turns a model of type T into a fetcher for its data of type Y.
 */
public interface ModelLoader<T, Y> {
    DataFetcher<Y> getResourceFetcher(T model, int width, int height);
}
