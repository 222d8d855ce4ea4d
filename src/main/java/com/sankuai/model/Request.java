package com.sankuai.model;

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
}
