package com.sankuai.model;

import java.io.IOException;

/**
 * A request of the model library for data of type T, loaded from the local store or the network.
 */
public interface Request<T> {

    /**
     * Where a load takes its data from.
     */
    enum Origin {
        LOCAL, NET
    }

    /** Loads the data from the given origin. */
    T d(Origin origin) throws IOException;

    /** Whether the local store holds data for this request, so a load needs no network. */
    boolean m();
}
