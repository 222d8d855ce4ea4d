package com.sankuai.xm.base.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * The answer to a batch query: the results found and the keys that found none.
 */
public class BatchQueryRes<T, K> {
    private final List<T> results = new ArrayList<>();
    private final List<K> failedKeys = new ArrayList<>();

    public List<T> getResults() {
        return results;
    }

    public List<K> getFailedKeys() {
        return failedKeys;
    }
}
