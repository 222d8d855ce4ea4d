// Stand-in for the image library's data fetcher interface: opens one model's data for a load.
package com.squareup.picasso.load.data;

/**
 * Fetches the data of one model for one load.
 */
public interface DataFetcher<T> {
    /**
     * Opens the data; called on a background thread.
     */
    T loadData() throws Exception;

    /**
     * Releases what loadData opened, once the load is done with it.
     */
    void cleanup();

    /**
     * A key unique to the data, used in cache keys.
     */
    String getId();

    /**
     * Asked to stop a load that is no longer needed; may be ignored.
     */
    void cancel();
}
